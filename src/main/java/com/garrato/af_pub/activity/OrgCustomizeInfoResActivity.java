package com.garrato.af_pub.activity;

import app.media.seek.DispatchingCallback;

import dispatch.CallDispatcher;

import androidx.core.view.ViewCompat;
import app.text.StringUtils;

import app.callbacks.MultiTypeHandler;

import app.common.AppUtils;
import app.common.TemplateStore;

import listeners.TipsClickListener;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.garrato.af_pub.R;

import base.BaseActivity;

import java.util.List;

/**
 * Shows the "polishedContent" and "description" extras in two editable fields. The action button
 * submits both texts, as edited, for a sensitive-text check.
 */
public class OrgCustomizeInfoResActivity extends BaseActivity implements View.OnClickListener {
    public static final int defaultCode = 0;
    public TemplateStore tracker;

    public String polishedContent;
    public String description;
    public EditText polishedEditText;

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.action_btn) {
            Log.d("OrgCustomizeInfoResActivity", "onClick: 保存");
            // 用户在用编辑框编辑后，要帮他保存
            EditText descEditText = findViewById(R.id.org_customer_description);
            String inputBrief = StringUtils.getText(polishedEditText);
            String inputDescription = StringUtils.getText(descEditText);
            // Submission needs both fields non-empty. If either is empty, the click does nothing
            // and shows no message.
            if (!TextUtils.isEmpty(inputBrief) && !TextUtils.isEmpty(inputDescription)) {
                // Both texts are joined with one space so a single check covers them, e.g. "ab"
                // and "cd" give "ab cd".
                String inputText = inputBrief + " " + inputDescription;
                // The two fields go to the dispatcher along with the joined text.
                List<EditText> inputViews = List.of(polishedEditText, descEditText);
                DispatchingCallback callback = new DispatchingCallback(13, this);
                AppUtils.checkSensitiveText(inputText, new CallDispatcher(this, inputText, callback, inputViews, 11));
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInB) {
        super.onCreate(savedInB);
        setContentView(R.layout.activity_customer_info_res);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.navigate_root), new MultiTypeHandler(3));
        // 获取客户营销内容信息
        Intent intent = getIntent();
        // A missing extra gives null, and setText(null) leaves that field empty.
        polishedContent = intent.getStringExtra("polishedContent");
        description = intent.getStringExtra("description");
        polishedEditText = findViewById(R.id.org_customer_polished_content);
        EditText descEditText = findViewById(R.id.org_customer_description);
        polishedEditText.setText(polishedContent);
        descEditText.setText(description);
        findViewById(R.id.action_btn).setOnClickListener(this);
        findViewById(R.id.negative_btn).setOnClickListener(new TipsClickListener(7, this));
        tracker = TemplateStore.getInstance(this);
    }
}
