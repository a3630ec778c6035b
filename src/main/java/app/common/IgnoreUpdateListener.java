/*
 * Handles one dialog button in the update flow. The mode chooses what extra state to drop before
 * manager.dialog is cleared.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 更新弹窗取消按钮的回调。
 *
 * 点击"暂不更新"后保存忽略时间戳到 SharedPreferences，
 * 24 小时内 checkUpdate 在非手动检查时不再弹窗。
 *
 * @see UpgradeManager#checkUpdate(android.app.Activity, boolean) 检查 upgrade_pref.ignore_time 判断是否跳过自动检查
 */
public final class IgnoreUpdateListener implements ActionCallback {
    public final int mode;
    public final UpgradeManager manager;

    /** mode 0：记录忽略时间；1：清除待安装文件记录；其他：仅清除弹窗引用 */
    public IgnoreUpdateListener(UpgradeManager manager, int mode) {
        this.mode = mode;
        this.manager = manager;
    }

    @Override public final void onAction() {
        switch (this.mode) {
            case 0: {
                UpgradeManager manager = this.manager;
                long currentTimeMillis = System.currentTimeMillis();
                SharedPreferences sharedPreferences = manager.context.getSharedPreferences("upgrade_pref", Context.MODE_PRIVATE);
                // checkUpdate compares this timestamp with the current time, so non-manual checks
                // within the next 86,400,000 ms are skipped.
                sharedPreferences.edit().putLong("ignore_time", currentTimeMillis).apply();
                manager.dialog = null;
                break;
            }

            case 1: {
                UpgradeManager manager2 = this.manager;
                // Removing pending_apk makes resumePendingInstall return false, so the next
                // checkUpdate queries the server instead of resuming the install.
                manager2.clearPendingApk();
                manager2.dialog = null;
                break;
            }

            default: {
                // Every mode ends by nulling dialog, which releases checkUpdate's guard against
                // overlapping dialogs.
                this.manager.dialog = null;
                break;
            }
        }
    }
}
