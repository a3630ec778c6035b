/*
 * Drives the VIP purchase confirmation as a chain of steps on one activity. Step 0 polls the
 * activity's isOrderPaid every 2 seconds for up to 30 seconds, then posts step 1 to the UI thread
 * if paid, or step 3 if not. Step 1 waits 500 ms and posts step 2. Step 2, like any step other
 * than 0, 1 or 3, dismisses the waiting dialog, shows success, sets RESULT_OK and finishes. Step 3
 * dismisses the dialog and asks the user to retry.
 */
package app.callbacks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.common.AppUtils;
import app.common.Logger;

import com.garrato.af_pub.activity.BuyVipActivity;

public final class BuyVipRunnable implements Runnable {
    public final int step;
    public final BuyVipActivity activity;

    public BuyVipRunnable(BuyVipActivity activity, int step) {
        this.step = step;
        this.activity = activity;
    }

    @Override
    public final void run() {
        BuyVipActivity activity = this.activity;
        switch (step) {
            case 0: {
                // 在后台线程轮询订单状态
                final long startTime = System.currentTimeMillis();
                final long timeout = 30000; // 30秒超时
                final long interval = 2000; // 2秒检查一次
                boolean paid = false;
                // With a quick isOrderPaid, checks land at about 0, 2, ... 28 s, so there are at
                // most about 15 checks before the timeout.
                while (System.currentTimeMillis() - startTime < timeout) {
                    try {
                        paid = activity.isOrderPaid();
                        if (paid) {
                            break;
                        }
                        AppUtils.sleepInBackground(interval);
                    } catch (Exception e) {
                        Logger.error("BuyVipActivity", "轮询订单状态异常: " + e.getMessage());
                        break;
                    }
                }
                // 回到主线程处理结果
                activity.runOnUiThread(new BuyVipRunnable(activity, paid ? 1 : 3));
                break;
            }
            case 1: {
                // 已在主线程，延迟500ms后处理
                new Handler(Looper.getMainLooper()).postDelayed(new BuyVipRunnable(activity, 2), 500);
                break;
            }
            case 3: {
                // 未确认支付：关闭等待弹窗并提示
                AppUtils.dismissCurrentDialog();
                Toast.makeText(activity, "未查询到支付结果，请稍后重试", Toast.LENGTH_SHORT).show();
                break;
            }
            default: {
                // 关闭等待弹窗
                AppUtils.dismissCurrentDialog();
                Toast.makeText(activity, "会员开通成功", Toast.LENGTH_SHORT).show();
                // 设置结果并关闭
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                break;
            }
        }
    }
}
