/*
 * Lists saved store templates and lets the user delete one after confirming. onCreate loads the
 * templates through a MultiRoleHolder, wraps them in a StoreTemplateAdapter and points the list at
 * an empty view for when nothing is saved. A tap on a store logo reads the template from that
 * view's tag and opens a confirm dialog whose positive action is a StoreTemplateRemover for that
 * template.
 */
package com.garrato.af_pub.activity;

import androidx.core.view.ViewCompat;

import app.plans.MultiRoleHolder;

import app.callbacks.MultiTypeHandler;
import app.callbacks.StoreTemplateRemover;

import app.adapters.StoreTemplateAdapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.garrato.af_pub.R;
import com.garrato.af_pub.utils.StoreTempManager;

import base.BaseActivity;

import app.common.AppUtils;

import java.util.List;

public class StoreTempActivity extends BaseActivity implements View.OnClickListener {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public StoreTemplateAdapter storeAdapter;
    public List<StoreTempManager.StoreTemplate> storeTemplates;
    public ListView storeListView;
    /**
     * Instance created with new in onCreate and used to load the list; storeRepository below is
     * the shared getInstance object.
     */
    public MultiRoleHolder storeManager;
    public MultiRoleHolder storeRepository;

    /**
     * Only taps on storeLogo are handled; the view's tag must hold its StoreTemplate, or the cast
     * fails and the remover gets the wrong item.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.storeLogo) {
            StoreTempManager.StoreTemplate template = (StoreTempManager.StoreTemplate) v.getTag();
            // Cancelling passes no listener, so the dialog just closes and nothing is deleted.
            AppUtils.showSimpleDialog(this,
                    "提示",
                    "确定要删除该店铺信息吗？",
                    "确定",
                    "取消",
                    new StoreTemplateRemover(this, template, 0),
                    null);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lib_store);
        View root = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(root, new MultiTypeHandler(13));
        storeListView = findViewById(R.id.store_selector_list);
        storeManager = new MultiRoleHolder(this);
        storeTemplates = storeManager.loadTemplates();
        storeAdapter = new StoreTemplateAdapter(this, storeTemplates);
        storeListView.setAdapter(storeAdapter);
        EmptyView emptyView = findViewById(R.id.empty_view);
        // The list shows emptyView instead of rows whenever the adapter is empty.
        storeListView.setEmptyView(emptyView);
        storeRepository = MultiRoleHolder.getInstance(this);
    }
}
