package com.garrato.af_pub.activity;

import androidx.core.view.ViewCompat;
import app.text.StringUtils;

import app.callbacks.MultiTypeHandler;
import app.callbacks.LoginFocusTask;
import app.callbacks.AgreementSpan;
import app.callbacks.LoginResponseHandler;
import app.callbacks.ActivityCountdownTimer;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.google.gson.JsonObject;
import com.garrato.af_pub.R;

import base.BaseActivity;

import app.common.HttpUtils;
import app.common.AppUtils;

import androidx.core.content.ContextCompat;

/**
 * 登录页面 Activity
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 发送验证码按钮.
     */
    public TextView sendCodeButton;
    
    /**
     * 手机号输入框.
     */
    public EditText phoneEdit;
    
    /**
     * 验证码输入框.
     */
    public EditText codeEdit;

    /**
     * 同意协议选择框.
     */
    public AppCompatRadioButton agreeCheckBox;

    /**
     * 验证码倒计时计数器.
     */
    public ActivityCountdownTimer countDownTimer;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_layout), new MultiTypeHandler(1));

        // True for this screen's lifetime and reset to false in onDestroy.
        HttpUtils.loggingOut = true;

        // 初始化控件
        phoneEdit = findViewById(R.id.edit_phone);
        codeEdit = findViewById(R.id.edit_code);
        sendCodeButton = findViewById(R.id.btn_send_code);
        sendCodeButton.setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);

        agreeCheckBox = findViewById(R.id.cb_agree);

        // 延迟执行焦点任务
        new Handler().postDelayed(new LoginFocusTask(this, 0), 200);

        final int textLinkColor = ContextCompat.getColor(this, R.color.text_clickable);
        // The indices are fixed to the literal below: "我已经阅读并同意" is 8 chars, so 《用户协议》 is 8..14
        // (end exclusive), 和 is at 14, and 《隐私政策》 is 15..21, the full length. Editing the text
        // means updating these.
        final int termsStart = 8;
        final int termsEnd = 14;
        final int privacyStart = 15;
        final int privacyEnd = 21;

        SpannableString spannableString = new SpannableString("我已经阅读并同意《用户协议》和《隐私政策》");
        TextView privacyText = findViewById(R.id.tv_privacy_policy);
        // Keeps tapped links from leaving a coloured highlight; LinkMovementMethod below passes
        // taps to the spans.
        privacyText.setHighlightColor(Color.TRANSPARENT);

        // 创建 ClickableSpan
        AgreementSpan termsLinkSpan = new AgreementSpan(this, textLinkColor, 0);
        AgreementSpan privacyLinkSpan = new AgreementSpan(this, textLinkColor, 1);

        spannableString.setSpan(termsLinkSpan, termsStart, termsEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacyLinkSpan, privacyStart, privacyEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        privacyText.setText(spannableString);
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // 停止计时器
        if (countDownTimer != null) {
            // Cancelled so it stops ticking once the activity is gone; the reference is cleared
            // too.
            countDownTimer.cancel();
            countDownTimer = null;
        }

        HttpUtils.loggingOut = false;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_login) {
            String phone = StringUtils.getText(phoneEdit);
            String code = StringUtils.getText(codeEdit);

            // 验证手机号
            if (phone.length() != 11 || !phone.matches("^1[3-9]\\d{9}$")) {
                Toast.makeText(LoginActivity.this, "请输入有效的手机号", Toast.LENGTH_SHORT).show();
                return;
            }

            // 验证验证码
            if (code.length() < 6) {
                Toast.makeText(LoginActivity.this, "请输入6位有效验证码", Toast.LENGTH_SHORT).show();
                codeEdit.setError("请输入6位有效验证码");
                return;
            }

            // 检查是否同意协议
            if (!agreeCheckBox.isChecked()) {
                Toast.makeText(LoginActivity.this, "请先阅读并同意用户协议和隐私政策", Toast.LENGTH_SHORT).show();
                return;
            }

            // 发起网络请求
            JsonObject json = new JsonObject();
            json.addProperty("phone", phone);
            json.addProperty("code", code);
            json.addProperty("clientType", 2);
            json.addProperty("channel", "official");
            json.addProperty("deviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            json.addProperty("deviceModel", Build.MODEL);
            json.addProperty("osVersion", Build.VERSION.RELEASE);
            json.addProperty("appVersion", AppUtils.getAppVersionName(this));

            HttpUtils.postJson("/api/c/auth/login", json.toString(), new LoginResponseHandler(this, 0));
        } else if (viewId == R.id.btn_send_code){
            String phone = StringUtils.getText(phoneEdit);

            // 检查手机号是否有效
            if (phone.length() != 11 || !phone.matches("^1[3-9]\\d{9}$")) {
                Toast.makeText(LoginActivity.this, "请输入有效的手机号", Toast.LENGTH_SHORT).show();
                return;
            }

            JsonObject json = new JsonObject();
            json.addProperty("phone", phone);
            json.addProperty("type", "login");

            HttpUtils.postJson("/api/c/auth/sms/send", json.toString(), new LoginResponseHandler(this, 1));
        } else if (viewId == R.id.btn_close){
            finish();
        }
    }

    public static final int DEFAULT_FLAGS = 0;
}
