/*
 * Polls a purchase order's payment state and then closes the purchase screen, as a chain of
 * instances of this same Runnable that differ only in step. Step 0 blocks in a check-and-sleep
 * loop, then posts step 1 with runOnUiThread. Step 1 posts the final step to the main looper after
 * a delay. The final step dismisses the dialog, shows the success toast, sets RESULT_OK and
 * finishes the activity.
 */
package app.callbacks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.garrato.af_pub.activity.BuyPointsActivity;

import app.common.AppUtils;
import app.common.Logger;

/**
 * 轮询任务，检查订单支付状态。
 * <p>
 * 每 2 秒检查一次订单是否已支付，最多 30 秒；检测到已支付或检查出错时立即停止。
 * 轮询结束后在主线程延迟提示“购买成功”并关闭页面。
 */
public final class BuyPointsPollTask implements Runnable {
    public final int step;
    public final BuyPointsActivity activity;

    public BuyPointsPollTask(BuyPointsActivity activity, int step) {
        this.step = step;
        this.activity = activity;
    }

    @Override
    public final void run() {
        BuyPointsActivity activity = this.activity;
        switch (step) {
            case 0: {
                long start = System.currentTimeMillis();
                // The 30 s deadline is only checked at the top of each pass, so with 2 s sleeps
                // there are roughly 15 checks, and the last sleep can run slightly past 30 s.
                while (System.currentTimeMillis() - start < 30000L) {
                    try {
                        // An unpaid order sleeps and loops. A paid order, or an exception from the
                        // check, falls through to the break below.
                        if (!activity.isOrderPaid()) {
                            AppUtils.sleepInBackground(2000L);
                            continue;
                        }
                    } catch (Exception e) {
                        Logger.error("BuyVipActivity", "轮询订单状态异常: " + e.getMessage());
                    }
                    break;
                }
                // Reached after payment, an error or a timeout alike, so the same closing steps
                // follow in all three cases.
                activity.runOnUiThread(new BuyPointsPollTask(activity, 1));
                break;
            }
            case 1: {
                // Waits 500 ms on the main looper before the final step.
                new Handler(Looper.getMainLooper()).postDelayed(new BuyPointsPollTask(activity, 2), 500L);
                break;
            }
            default: {
                AppUtils.dismissCurrentDialog();
                Toast.makeText(activity, "购买成功", Toast.LENGTH_SHORT).show();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                break;
            }
        }
    }
}
