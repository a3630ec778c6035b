/*
 * Builds the update dialog on the UI thread and stores it in manager.dialog; checkUpdate skips
 * checks while that field is set. The body puts a fixed heading before the update message, and the
 * fixed 立即更新 button is wired to start the download.
 */
package app.common;

import android.app.Activity;

import app.callbacks.PromptCallback;

public final class ShowUpdateDialogTask implements Runnable {
    public final Activity activity;
    public final String message;
    public final String downloadUrl;
    public final String positiveText;
    public final String negativeText;
    public final IgnoreUpdateListener positiveCallback;
    public final PromptCallback negativeCallback;
    public final UpgradeManager manager;

    /**
     * As called from showUpdateIfAvailable, positiveText and positiveCallback carry the skip label
     * and IgnoreUpdateListener. negativeText and negativeCallback carry the manual-download label
     * and PromptCallback. Each pair is empty text and null when that button is not offered.
     */
    public ShowUpdateDialogTask(
        UpgradeManager manager, Activity activity,
        String message, String positiveText, String negativeText, String downloadUrl,
        IgnoreUpdateListener positiveCallback, PromptCallback negativeCallback
    ) {
        this.manager = manager;
        this.activity = activity;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.downloadUrl = downloadUrl;
        this.positiveCallback = positiveCallback;
        this.negativeCallback = negativeCallback;
    }

    @Override public final void run() {
        StringBuilder sb = new StringBuilder();
        sb.append("本次更新内容：\n");
        sb.append(this.message);
        String stringBuilder = sb.toString();

        // 用户点击"立即更新"后的回调，开始下载安装包。
        IgnoreUpdateListener positiveCallback = this.positiveCallback;
        ActionCallback downloadDelay = new DownloadAction(manager, this.downloadUrl, 0);
        UpgradeManager manager = this.manager;
        Activity activity = this.activity;
        // The download runs through the dismiss listener: DismissCallback mode 1 calls
        // DownloadAction mode 0 when createCustomDialog reports a dismissal.
        DismissCallback dismiss = new DismissCallback(downloadDelay, 1);
        manager.dialog = AppUtils.createCustomDialog(activity, "发现新版本", stringBuilder, "立即更新", this.positiveText, this.negativeText, false, dismiss, positiveCallback, this.negativeCallback);
    }
}
