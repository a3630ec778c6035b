/*
 * Screen for entering a custom info item's name and description and sending them on for saving.
 * onCreate binds the inputs, the character counter, the tips button and the save button. A save
 * click validates the two fields, then hands the joined text to AppUtils.checkSensitiveText
 * together with a CallDispatcher that carries the save callback. onActivityResult passes a
 * returned newInfoId back to this screen's caller and closes the screen, and polishScript posts a
 * script to the server behind a loading dialog.
 */
package com.garrato.af_pub.activity;

import app.callbacks.MultiTypeHandler;

import dispatch.CallDispatcher;

import androidx.core.view.ViewCompat;
import compat.ViewStateCache;
import app.text.StringUtils;

import app.callbacks.CharCounterWatcher;
import app.callbacks.CustomizeInfoCallback;
import app.callbacks.VoiceInputActivityBase;

import listeners.TipsClickListener;

import android.content.Intent;
import android.os.Bundle;
import app.callbacks.SessionCallback;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.garrato.af_pub.R;

import app.common.HttpUtils;
import app.common.AppUtils;
import app.common.TemplateStore;

import java.util.List;
import java.util.WeakHashMap;

public class CreateCustomizeInfoActivity extends VoiceInputActivityBase implements View.OnClickListener {
    /**
     * Set in onCreate from TemplateStore.getInstance.
     */
    public TemplateStore infoManager;
    public EditText nameInput;
    public EditText descInput;
    public static final int defaultCode = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_customize_info);

        View rootView = findViewById(R.id.activity_root_view);
        MultiTypeHandler insetsListener = new MultiTypeHandler(22);
        // 读取静态字段以触发类初始化
        WeakHashMap<?, ?> viewMap = ViewStateCache.viewMap;
        ViewCompat.setOnApplyWindowInsetsListener(rootView, insetsListener);

        EditText nameInput = findViewById(R.id.et_info_name);
        EditText descInput = findViewById(R.id.et_info_desc);
        TextView charCount = findViewById(R.id.char_count);
        CommonBtn btnSave = findViewById(R.id.btn_save);

        // Stored on fields because onClick reads the inputs later, after onCreate's locals are
        // gone.
        this.nameInput = nameInput;
        this.descInput = descInput;

        // Counts the name input's characters into the char_count view.
        nameInput.addTextChangedListener(new CharCounterWatcher(charCount, 0));

        View infoTips = findViewById(R.id.ibtn_info_tips);
        infoTips.setOnClickListener(new TipsClickListener(3, this));

        View btnSetting = findViewById(R.id.btn_setting);
        // This screen hides the shared settings button.
        btnSetting.setVisibility(View.GONE);



        btnSave.setOnClickListener( this);
        infoManager = TemplateStore.getInstance(this);
    }

    @Override
    public void onClick(View v) {
        String name,desc;
        final int id = v.getId();
        if (id == R.id.btn_save) {
            name = StringUtils.textOf(nameInput);
            desc = StringUtils.textOf(descInput);

            // Both fields are required; if either is empty, a toast is shown and the method
            // returns before any check or save.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(desc)) {
                Toast.makeText(this, "信息内容和信息描述不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // 敏感词检查
            String content =  name + " " + desc;

            List<EditText> views = List.of(nameInput, descInput);

            AppUtils.checkSensitiveText(content, new CallDispatcher(this, content,
                    new CustomizeInfoCallback(this, name, desc, 0), views, 11));
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 0 with RESULT_OK is forwarded; a missing extra is passed on as -1.
        if (requestCode == defaultCode && resultCode == RESULT_OK) {
            // 将新ID传回调用方
            int newInfoId = data.getIntExtra("newInfoId", -1);

            // 设置结果并关闭
            Intent resultIntent = new Intent();
            resultIntent.putExtra("newInfoId", newInfoId);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    public final void polishScript(String script, String type) {
        AppUtils.showLoadingDialog(this, getString(R.string.polishing_progress_message));

        // The request body is a JSON object with the script under "content"; the response goes to
        // a SessionCallback built with the given type.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("content", script);
        String requestJson = jsonObject.toString();

        HttpUtils.postJson("/api/c/script/polish", requestJson,
                new SessionCallback(this, type, 5));
    }
}
