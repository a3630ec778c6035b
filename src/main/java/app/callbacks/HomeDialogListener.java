/*
 * Handles the home screen's consent dialogs, with kind choosing the behavior. In onAction, kind 1
 * opens a second confirm dialog whose two buttons get new listeners of kinds 2 and 3; every other
 * kind closes the app. In onConfirm, kind 0 records agreement and continues startup; every other
 * kind reopens the privacy dialog.
 */
package app.callbacks;

import android.os.Process;

import com.garrato.af_pub.activity.HomeActivity;
import app.common.ActionCallback;
import app.common.AppUtils;
import app.common.ConfirmCallback;
import app.scripts.ActivityRunnable;
import app.text.StringUtils;

public final class HomeDialogListener implements ActionCallback, ConfirmCallback {
    public final int kind;
    public final HomeActivity activity;

    public HomeDialogListener(HomeActivity homeActivity, int n) {
        this.kind = n;
        this.activity = homeActivity;
    }

    @Override
    public void onAction() {
        int ZERO;
        switch (this.kind) {
            default:
                ZERO = HomeActivity.ZERO;
                // The activity is finished before the process is killed, and System.exit(0)
                // follows, so declining leaves nothing of the app running.
                this.activity.finish();
                Process.killProcess(Process.myPid());
                System.exit(0);
                return;
            case 1:
                ZERO = HomeActivity.ZERO;
                HomeActivity homeActivity = this.activity;
                AppUtils.showConfirmDialog(homeActivity, "用户协议和隐私政策", StringUtils.concat("根据政策要求，", AppUtils.getAppName(homeActivity), "的正常服务需要获得您的授权，您同意后可以继续使用，我们会保护您的信息安全；若您拒绝将直接退出，很遗憾我们将无法为您提供服务。"), "下一步", "退出应用", new HomeDialogListener(homeActivity, 2), new HomeDialogListener(homeActivity, 3));
        }
    }

    @Override
    public void onConfirm() {
        int ZERO = HomeActivity.ZERO;
        HomeActivity homeActivity = this.activity;
        switch (this.kind) {
            default:
                homeActivity.showPrivacyDialog();
                return;
            case 0:
                // The guide flag is cleared first, then the welcome tips are shown and
                // ActivityRunnable kind 7 is queued on the activity's executor.
                AppUtils.disableGuideStatus(homeActivity, "guide_share_pre_agree_privacy");
                homeActivity.showWelcomeTips();
                homeActivity.executor.execute(new ActivityRunnable(7, homeActivity));
        }
    }
}
