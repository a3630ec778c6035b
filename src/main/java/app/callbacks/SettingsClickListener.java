/*
 * Handles two settings buttons, chosen by mode. Mode 0 checks for an app update, creating the
 * activity's UpgradeManager on first use, and shows any message it returns as a toast. Any other
 * mode asks for confirmation before logging out, with SettingsLogoutHandler mode 0 on the confirm
 * button.
 */
package app.callbacks;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.common.AppUtils;
import app.common.UpgradeManager;
import com.garrato.af_pub.activity.SettingsActivity;

public final class SettingsClickListener implements View.OnClickListener {

    public final int mode;
    public final SettingsActivity activity;

    public SettingsClickListener(SettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                final SettingsActivity downloadActivity = activity;
                // Created lazily and kept on the activity, so repeated clicks reuse one manager.
                if (downloadActivity.upgradeInstaller == null) {
                    downloadActivity.upgradeInstaller = new UpgradeManager(downloadActivity);
                }

                final String message = downloadActivity.upgradeInstaller.checkUpdate(downloadActivity, true);

                // An empty or null message means there is nothing to show.
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(downloadActivity, message, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                final SettingsActivity logoutActivity = activity;
                AppUtils.showSimpleDialog(logoutActivity, "提示", "您确定要退出登录吗？", "确定", "取消",
                        new SettingsLogoutHandler(logoutActivity, 0), null);
        }
    }
}
