/*
 * Holds the update flow's state and its check and install steps. checkUpdate stops at the first
 * blocking condition (recent skip, open dialog, queued download, pending package) or posts the
 * current versionCode. CheckUpdateCallback hands the reply's data to showUpdateIfAvailable, which
 * posts ShowUpdateDialogTask. The dialog's actions set downloadId or clear dialog. installApk
 * later builds a content URI for the file and starts the installer, first asking once for install
 * permission. State is split between fields and the upgrade_pref preferences.
 */
package app.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import app.callbacks.PromptCallback;
import app.callbacks.TaskRunnable;
import app.compat.FileProviderInfo;
import com.garrato.af_pub.R;
import app.service.CoreServiceReceiver;
import app.text.StringUtils;

/**
 * 自动更新管理器。
 *
 * 整体流程：检查版本 → 弹窗提示 → 下载 APK → 安装。
 */
public final class UpgradeManager {
    static final String TAG = "UpgradeManager";

    static final String UPDATE_FILE_NAME = "app_update.apk";
    private static final String PREFS_KEY = "upgrade_pref";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, the window in which a skipped update suppresses
     * automatic checks.
     */
    private static final long IGNORE_DURATION_MS = 24 * 60 * 60 * 1000L;

    public final Context context;

    /** 广播接收器，用于监听下载完成事件 */
    public final CoreServiceReceiver receiver;

    /**
     * -1 means no download is queued; DownloadAction stores the enqueue id, and checkUpdate treats
     * any other value as a running download.
     */
    public long downloadId = -1;
    public boolean readyToInstall = false;
    /**
     * Makes installApk open the permission settings at most once; cleanupDownload resets it.
     */
    public boolean permissionRequested = false;
    /**
     * Non-null while an update dialog is shown; DownloadAction and IgnoreUpdateListener set it
     * back to null.
     */
    public Dialog dialog;
    public UpgradeManager(Context context) {
        this.receiver = new CoreServiceReceiver(7, this);
        this.context = context.getApplicationContext();
    }

    /**
     * Returns false only when downloadUrl is absent or JSON null; otherwise it posts the dialog
     * and returns true.
     */
    public static boolean showUpdateIfAvailable(UpgradeManager manager, Activity activity, JsonObject data) {
        JsonElement dl = data.get("downloadUrl");
        if (dl == null || dl.isJsonNull()) {
            Logger.debug(TAG, "当前已是最新版本");
            return false;
        }

        // 读取最新 APK 更新信息
        String url = dl.getAsString();
        // These four members must be present once downloadUrl is. A missing one throws, and
        // CheckUpdateCallback catches that and reports it as a parse error.
        boolean force = data.get("forceUpdate").getAsBoolean();
        String verName = data.get("latestVersionName").getAsString();
        String verCode = data.get("latestVersionCode").getAsString();
        String message = data.get("updateMessage").getAsString();

        Logger.debug(TAG, "发现新版本:\n" 
            + verCode + "\n"
            + verName + "\n"
            + url + "\n"
            + force + "\n"
            + message
        );
        
        SharedPreferences p = manager.context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        // The flag defaults to true, so the manual-download button appears only after a false
        // value was stored, as cleanupDownload(false) does when the file is missing at install
        // time.
        boolean currentTimeMillis = p.getBoolean("file_download_succeeded", true);

        // 如果下载出错，追加"手动下载"按钮
        PromptCallback alternativeCallback = null;
        String alternativeText = "";
        if (!currentTimeMillis) {
            alternativeCallback = new PromptCallback(manager, activity, url);
            alternativeText = "手动下载";
        }

        // 非强制更新，追加"暂不更新"按钮
        String cancelText = "";
        IgnoreUpdateListener manager2 = null;
        // Forced updates get no skip button, so no ignore timestamp can be recorded for them.
        if (!force) {
            manager2 = new IgnoreUpdateListener(manager, 0);
            cancelText = "暂不更新";
        }

        activity.runOnUiThread(new ShowUpdateDialogTask(manager, activity, message, cancelText, alternativeText, url, manager2, alternativeCallback));
        return true;
    }

    /**
     * 从 SharedPreferences 读取待安装的 APK 文件路径，存在时返回 true。
     */
    public boolean resumePendingInstall(Activity activity) {
        // Returns true whenever a pending_apk string is stored, even if the file is gone;
        // installApk checks for the file itself.
        SharedPreferences p = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
		String pending = p.getString("pending_apk", null);
        Uri pendingUri = pending != null ? Uri.parse(pending) : null;
        if (pendingUri == null) {
            return false;
        } else if (this.readyToInstall) {
            installApk(pendingUri);
        } else {
            // 在 UI 线程处理待安装文件
            activity.runOnUiThread(new TaskRunnable(this, activity, pendingUri, 6));
        }
        return true;
    }

    /** checkUpdate 入口方法，返回值为状态消息字符串 */
    public String checkUpdate(Activity activity, boolean showProgress) {
        Context context = this.context;
        SharedPreferences p = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        long ignoreTime = p.getLong("ignore_time", -1L);
        long currentTimeMillis = System.currentTimeMillis();
        // With no stored ignore_time, the default -1 makes diff exceed the window. Example: a skip
        // 10 hours ago gives diff 36,000,000 < 86,400,000, so an automatic check stops here, while
        // a manual one (showProgress true) goes on to the next guard.
        long diff = currentTimeMillis - ignoreTime;
        // The guards run in order and the first match wins; only the running-download guard sets a
        // non-empty message.
        String msg = "";

        // 1. 前次 24 小时内点击过取消按钮
        if (!showProgress && diff < IGNORE_DURATION_MS) {
            Logger.debug(TAG, "距离上次忽略更新不足24小时。");
        }

        // 2. 更新弹窗显示中
        else if (this.dialog != null) {
            Logger.debug(TAG, "更新提示显示中，忽略本次更新检查。");
        }

        // 3. 系统更新正在下载中
        else if (this.downloadId != -1L) {
            Logger.debug(TAG, "更新已在下载中。");
            msg = "更新已在下载中。";
        }

        // 4. 存在待安装文件
        else if (resumePendingInstall(activity)) {
            Logger.debug(TAG, "发现本地待安装文件。");
        }
        
        // 5. 无阻断情况，发送版本检测请求
        else {
            // 标记开始时间
            long now = System.currentTimeMillis();
            // 拿到当前版本名与版本代码
            String verName = AppUtils.getAppVersionName(context);
            int verCode = 0;
            try {
                PackageManager pm = context.getPackageManager();
                verCode = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
            Logger.debug(TAG, "当前版本：" + verName + "，code：" + verCode);

            JsonObject body = new JsonObject();
            body.addProperty("versionCode", verCode);
            // The callback receives now as startTime, so its minimum-loading padding counts from
            // just before the request.
            HttpUtils.postJson(
                "/api/consumer/check-update", body.toString(),
                new CheckUpdateCallback(this, showProgress, now, activity)
            );
            if (showProgress) {
                AppUtils.showLoadingDialog(activity, activity.getString(R.string.checking_update));
            }
            return "";
        }
        return msg;
    }

    /** 清理 SharedPreferences 中记录的待安装 APK 路径。 */
    public void clearPendingApk() {
        context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE).edit().remove("pending_apk").apply();
    }

    /**
     * 清理下载的安装包和记录，重置授权请求标志并将下载结果持久化到 SharedPreferences。
     */
    public void cleanupDownload(boolean succeeded) {
        Context context = this.context;
        SharedPreferences p = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        // The stored flag decides whether the next update dialog offers the manual-download
        // button.
        p.edit().putBoolean("file_download_succeeded", succeeded).apply();
        
        File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (externalFilesDir != null) {
            File f = new File(externalFilesDir, UPDATE_FILE_NAME);
            if (f.exists()) {
                f.delete();
            }
        }
        this.clearPendingApk();
        this.permissionRequested = false;
    }

    /** 安装已下载的 APK */
    public final void installApk(Uri uri) {
        Context context = this.context;
        // Without install permission nothing is installed: the first call opens the settings page,
        // and a later call abandons this update.
        if (!context.getPackageManager().canRequestPackageInstalls()) {
            // 引导用户开启权限
            if (!this.permissionRequested) {
                Logger.debug(TAG, "跳转授权安装页面");
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    Logger.errorWithThrowable(TAG, "Request Install permission error.", e);
                }
                this.permissionRequested = true;
            }
            // 已请求过授权但仍未获得安装权限，清空本次更新状态
            else {
                Logger.debug(TAG, "未赋予安装权限，清空本次更新状态");
                // Passing true means the next dialog offers no manual download, while the file and
                // the pending record are still removed.
                this.cleanupDownload(true);
            }
            return;
        }

        this.clearPendingApk();
        // Only the path of the stored URI is used to find the file; if it is missing,
        // cleanupDownload(false) records a failure.
        File file = new File(uri.getPath());
        if (!file.exists()) {
            this.cleanupDownload(false);
            return;
        }

        FileProviderInfo fileProviderInfo = new FileProviderInfo(context, context.getPackageName() + ".fileprovider");

        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        
        // Picks the root with the longest path that prefixes the canonical path, so a nested root
        // wins over its parent.
        Map.Entry bestMatch = null;
        for (Map.Entry rootEntry : (Set<Map.Entry>) fileProviderInfo.roots.entrySet()) {
            String rootPath = ((File) rootEntry.getValue()).getPath();
            if (canonicalPath.startsWith(rootPath)) {
                if (bestMatch == null || rootPath.length() > ((File) bestMatch.getValue()).getPath().length()) {
                    bestMatch = rootEntry;
                }
            }
        }
        if (bestMatch == null) {
            throw new IllegalArgumentException(StringUtils.concat("Failed to find configured root that contains ", canonicalPath));
        }

        String rootPath = ((File) bestMatch.getValue()).getPath();
        String relativePath;
        if (rootPath.endsWith("/")) {
            relativePath = canonicalPath.substring(rootPath.length());
        } else {
            relativePath = canonicalPath.substring(rootPath.length() + 1);
        }
        
        String encodedPath = Uri.encode((String) bestMatch.getKey()) + '/' + Uri.encode(relativePath, "/");
        Uri contentUri = new Uri.Builder().scheme("content").authority(fileProviderInfo.authority).encodedPath(encodedPath).build();
        
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; NEW_TASK is needed because the
        // activity is started from the application context.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        
        SharedPreferences p3 = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        // Reaching the installer counts as a successful download, so the manual-download button is
        // dropped from later dialogs.
        p3.edit().putBoolean("file_download_succeeded", true).apply();
    }
}
