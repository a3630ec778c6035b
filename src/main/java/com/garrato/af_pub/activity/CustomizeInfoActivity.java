/*
 * Lists the info items from the shared TemplateStore in a ListView through a ReferenceInfoAdapter.
 * It also registers an EmptyView that the ListView shows in place of the list whenever the adapter
 * has no items.
 */
package com.garrato.af_pub.activity;

import app.callbacks.MultiTypeHandler;

import androidx.core.view.ViewCompat;
import compat.ViewStateCache;

import app.adapters.ReferenceInfoAdapter;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import base.BaseActivity;

import com.garrato.af_pub.R;

import app.common.TemplateStore;

import java.util.List;
import java.util.WeakHashMap;

public class CustomizeInfoActivity extends BaseActivity {
    public static final int defaultCode = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize_info_setting);

        View rootView = findViewById(R.id.activity_root_view);
        MultiTypeHandler insetsListener = new MultiTypeHandler(24);
        // 读取静态字段以触发类初始化
        WeakHashMap<?, ?> viewMap = ViewStateCache.viewMap;
        ViewCompat.setOnApplyWindowInsetsListener(rootView, insetsListener);

        ListView listView = findViewById(R.id.lv_customize_info_pool);

        TemplateStore infoManager = TemplateStore.getInstance(this);
        // Read once in onCreate and handed directly to the adapter.
        List templateInfoNames = infoManager.getInfoItems();

        ReferenceInfoAdapter adapter = new ReferenceInfoAdapter(
                this, templateInfoNames);
        listView.setAdapter(adapter);

        EmptyView emptyViewLayout = findViewById(R.id.empty_view_layout);
        // setEmptyView makes the ListView switch visibility between itself and this view as the
        // adapter's item count becomes zero or non-zero.
        listView.setEmptyView(emptyViewLayout);
    }

}
