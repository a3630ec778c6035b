package com.garrato.af_pub.activity;

import app.callbacks.MultiTypeHandler;

import app.util.DispatchWrapper;

import app.scripts.ActivityRunnable;

import androidx.core.splashscreen.SplashScreen;

import androidx.core.view.ViewCompat;

import app.callbacks.HomeDialogListener;
import app.callbacks.ActionDispatcher;
import app.callbacks.AgreementLinkSpan;
import app.callbacks.BackPressCallback;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garrato.af_pub.R;
import com.garrato.af_pub.view.SimpleParagraphTipsView;

import base.BaseActivity;

import app.audio.scripts.AudioResult;

import app.common.HttpUtils;
import app.common.Logger;
import app.common.AppUtils;
import app.common.UpgradeManager;

import listeners.TipsClickListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.core.content.ContextCompat;

/**
 * 首页 Activity.
 */
public class HomeActivity extends BaseActivity {

    public UpgradeManager launchChecker;
    /**
     * One thread, so queued background tasks run one at a time; shut down in onDestroy.
     */
    public ExecutorService executor;

    public long startTime = 0;

    /**
     * 是否正在显示引导类提示.
     */
    public boolean showingGuide;

    /**
     * The splash or dispatch install runs before super.onCreate: SplashInstaller on API 31 and up,
     * DispatchWrapper below.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // 在setContentView之前调用
        SplashScreen.installSplashScreen(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        // A launcher start into a task rooted elsewhere finishes this duplicate. The return skips
        // all setup, and Android then goes straight to onDestroy, which is why the executor is
        // null-checked there.
        if (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            finish();
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_layout), new MultiTypeHandler(29));
        launchChecker = new UpgradeManager(this);
        findViewById(R.id.start_task_button).setOnClickListener(new TipsClickListener(6, this));

        // 注册返回键回调
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, 1));

        // 实例化线程池
        executor = Executors.newSingleThreadExecutor();

        // 显示弹框信息
        showingGuide = showPrivacyDialog();

        // 显示运行结束的信息弹框
        showRuntimeExpiredDialog();

        if (!showingGuide) {  // 如果没有显示引导类提示框就在后台执行任务
            executor.execute(new ActivityRunnable(7, this));
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // shutdown lets queued tasks finish but accepts no new ones.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }

    /**
     * setIntent is what lets showRuntimeExpiredDialog read the new extras; without it getIntent
     * keeps returning the first launch intent.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 更新当前Intent为新Intent
        setIntent(intent);

        // 显示运行结束的信息弹框
        showRuntimeExpiredDialog();
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (!showingGuide) {  // 只有在没有显示引导类信息弹框时才检查版本更新
            launchChecker.checkUpdate(this, false);
        }
    }

    /**
     * 显示用户隐私协议弹框.
     */
    public final boolean showPrivacyDialog() {
        // A missing key counts as not yet agreed, so a fresh install shows the dialog.
        String key = "guide_share_pre_agree_privacy";
        SharedPreferences guideSharedPref = AppUtils.getGuidePrefs(this);
        boolean shouldShow = guideSharedPref.getBoolean(key, true);
        if (shouldShow) {
            String appName = AppUtils.getAppName(this);
            String message = "感谢您使用" + appName + "，" +
                    "我们非常重视对您的个人信息保护，" +
                    "在您开始使用" + appName + "之前，" +
                    "请您仔细阅读《用户协议》和《隐私政策》。" +
                    "请您务必充分阅读和理解协议的全部内容，" +
                    "若您同意，请点击下方按钮开始接受我们的服务。";

            SpannableString spannableString = new SpannableString(message);
            int textLinkColor = ContextCompat.getColor(this, R.color.text_clickable);
            // Each span is set only when its title is found (index not -1); the end index is used
            // only in that case.
            int termsStart = message.indexOf("《用户协议》");  // 起始位置
            int termsEnd = termsStart + "《用户协议》".length();  // 结束位置
            int privacyStart = message.indexOf("《隐私政策》");  // 起始位置
            int privacyEnd = privacyStart + "《隐私政策》".length();  // 结束位置

            AgreementLinkSpan termsLinkSpan = new AgreementLinkSpan(this, textLinkColor, 0);
            AgreementLinkSpan privacyLinkSpan = new AgreementLinkSpan(this, textLinkColor, 1);

            // "《用户协议》" 样式
            if (termsStart != -1) {
                spannableString.setSpan(new ForegroundColorSpan(textLinkColor), termsStart, termsEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(termsLinkSpan, termsStart, termsEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // "《隐私政策》" 样式
            if (privacyStart != -1) {
                spannableString.setSpan(new ForegroundColorSpan(textLinkColor), privacyStart, privacyEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(privacyLinkSpan, privacyStart, privacyEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            HomeDialogListener listener = new HomeDialogListener(this, 0);
            HomeDialogListener noAgreeListener = new HomeDialogListener(this, 1);
            AppUtils.showSimpleDialog(this, "用户协议和隐私政策", spannableString, "同意并继续", "不同意", listener, noAgreeListener);
            // True means a guide prompt is up. Welcome tips are checked only when this dialog is
            // not shown, so at most one guide shows.
            return true;
        } else {
            return showWelcomeTips();
        }
    }

    /**
     * 可用运行时长用完时显示信息弹框提示用户.
     */
    public final void showRuntimeExpiredDialog() {
        Intent intent = getIntent();
        // Defaults to false, so the dialog shows only when the caller sets the extra to true.
        boolean runtimeRunsOut = intent.getBooleanExtra("runtime_runs_out", false);
        if (runtimeRunsOut) {
            String title = "运行已停止";
            String message = "当前可用运行时长已用完，系统已自动停止正在运行的方案。" +
                    "\n可补充运行时长后再次运行。";
            String okText = getString(R.string.ok);
            AppUtils.showSimpleDialog(this, title, message, okText, "", null, null);
        }
    }

    /**
     * 显示首页欢迎信息提示.
     * @return 如果显示了则返回true，否则false
     */
    public final boolean showWelcomeTips() {
        // Same rule as the privacy key: a missing key means show the tips.
        String key = "guide_share_pre_home_welcome";
        SharedPreferences guideSharedPref = AppUtils.getGuidePrefs(this);
        boolean shouldShow = guideSharedPref.getBoolean(key, true);
        if (shouldShow) {
            SimpleParagraphTipsView infoView = findViewById(R.id.view_welcome_info);
            infoView.setVisibility(View.VISIBLE);
            infoView.setOnConfirmClickListener(new ActionDispatcher(this, 16, infoView));
            return true;
        } else {
            return false;
        }
    }

    /**
     * 查询敏感词库<br>
     * 响应 JSON 的 data 结构 {'version': '', 'words': []}
     */
    public final void syncSensitiveWords() {
        // Sends the stored version, "0" when none is stored. The call returns only after the
        // response arrives, so run it off the main thread.
        AudioResult audioResult = HttpUtils.postJsonSync("/api/c/user/words?version=" + getSharedPreferences("common_settings", MODE_PRIVATE).getString("sensitive_words_version", "0"), "");
        boolean success = audioResult.success;
        String resData = audioResult.body;
        if (success) {
            try {
                JsonElement resJson = JsonParser.parseString(resData);
                JsonObject dataJson = resJson.getAsJsonObject().getAsJsonObject("data");
                JsonArray arr = dataJson.get("words").getAsJsonArray();
                String version = dataJson.get("version").getAsString();
                // An empty word list leaves both version and words unchanged, so the next request
                // sends the old version again. Version and words are written by two separate apply
                // calls to the same file.
                if (!arr.isEmpty()) {
                    // 保存版本号
                    SharedPreferences commonPref = getSharedPreferences("common_settings", MODE_PRIVATE);
                    SharedPreferences.Editor editor = commonPref.edit();
                    editor.putString("sensitive_words_version", version);
                    editor.apply();

                    // 保存敏感词
                    String sensitiveWords = arr.toString();
                    SharedPreferences appCommonPref = getSharedPreferences("common_settings", MODE_PRIVATE);
                    SharedPreferences.Editor appCommonEditor = appCommonPref.edit();
                    appCommonEditor.putString("sensitive_words", sensitiveWords);
                    appCommonEditor.apply();
                }
            } catch (Exception e) {
                Logger.error("HomeActivity", String.format("\"%s\" 解析响应数据失败. message: %s;", "/api/c/user/words", e));
            }
        } else {
            Logger.error("HomeActivity", "request \"" + "/api/c/user/words" + "\" onFailure. code: " + audioResult.code + ", message: " + resData + ";");
        }
    }

    /**
     * 请求临时令牌.
     */
    public final void requestTempToken() {
        JsonObject json = new JsonObject();
        json.addProperty("deviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        AudioResult audioResult = HttpUtils.postJsonSync("/api/c/temp/token", json.toString());
        boolean success = audioResult.success;
        String resData = audioResult.body;
        if (success) {
            try {
                JsonElement resJson = JsonParser.parseString(resData);
                JsonObject dataJson = resJson.getAsJsonObject().getAsJsonObject("data");
                // A missing tempToken throws into the catch below, so nothing is stored.
                String tempToken = dataJson.get("tempToken").getAsString();
                Logger.info("HomeActivity", "tempToken received");
                SharedPreferences accountPreferences = getSharedPreferences("account_info", MODE_PRIVATE);
                SharedPreferences.Editor editor = accountPreferences.edit();
                editor.putString("temp_token", tempToken);
                editor.apply();
            } catch (Exception e) {
                Logger.error("HomeActivity", String.format("\"%s\" 解析响应数据失败. message: %s;", "/api/c/temp/token", e));
            }
        } else {
            Logger.error("HomeActivity", "request \"" + "/api/c/temp/token" + "\" onFailure. code: " + audioResult.code + ", message: " + resData + ";");
        }
    }

    /**
     * 同步网络会话.
     */
    public static void initNetworkSession(HomeActivity context) {
        // With no token, a temp token is fetched only if none is stored, then account info is
        // cleared. With a token, account info is synced. An exception in any step is logged and
        // skips the steps after it, including the word sync.
        try {
            if (AppUtils.getToken(context).isEmpty()) {
                SharedPreferences accountPreferences = context.getSharedPreferences("account_info", MODE_PRIVATE);
                String tempToken = accountPreferences.getString("temp_token", "");
                if (tempToken.isEmpty()) {
                    context.requestTempToken();
                }
                AppUtils.clearAccountInfo(context);
            } else {
                AppUtils.syncAccountInfo(context);
            }

            // 同步敏感词
            context.syncSensitiveWords();
        } catch (Exception e) {
            Logger.errorWithThrowable("HomeActivity", "网络请求执行失败", e);
        }
    }

    public static final int ZERO = 0;
}
