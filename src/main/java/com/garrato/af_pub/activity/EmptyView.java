package com.garrato.af_pub.activity;

import app.migration.MigrationStep;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrato.af_pub.R;

public class EmptyView extends LinearLayout {

    public final TextView emptyTextView;

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated views become children of this layout and
        // findViewById can find tv_empty.
        inflater.inflate(R.layout.layout_empty_view, this, true);
        emptyTextView = findViewById(R.id.tv_empty);

        // 可选：支持从XML属性传入提示文本
        TypedArray a = context.obtainStyledAttributes(attrs, MigrationStep.EMPTY_VIEW_ATTRS);
        // Reads index 0 of EMPTY_VIEW_ATTRS. An unset attribute gives null and the layout's own
        // text stays.
        String customText = a.getString(0);
        a.recycle();
        if (customText != null) {
            emptyTextView.setText(customText);
        }
    }

    // 对外提供设置提示文本的方法
    public void setEmptyText(String text) {
        if (emptyTextView != null) {
            emptyTextView.setText(text);
        }
    }
}
