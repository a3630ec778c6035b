/*
 * Shows one of three fixed error toasts on the points purchase screen, chosen by messageType: 0
 * for a network failure, 1 when no plans are available, and a generic failure for any other value.
 */
package app.callbacks;

import android.widget.Toast;

import com.garrato.af_pub.activity.BuyPointsActivity;

import app.util.DispatchWrapper;

/**
 * 显示套餐加载状态的 Toast 提示任务。
 */
public final class PlanLoadToastTask implements Runnable {
    public final int messageType;
    public final DispatchWrapper holder;

    public PlanLoadToastTask(DispatchWrapper holder, int messageType) {
        this.messageType = messageType;
        this.holder = holder;
    }

    @Override
    public final void run() {
        // holder.target is cast to BuyPointsActivity, so a wrapper pointing at any other object
        // throws ClassCastException before a toast is shown.
        BuyPointsActivity activity = (BuyPointsActivity) holder.target;
        switch (messageType) {
            case 0: {
                Toast.makeText(activity, "网络错误，加载套餐失败", Toast.LENGTH_SHORT).show();
                break;
            }
            case 1: {
                Toast.makeText(activity, "暂无可购买的套餐", Toast.LENGTH_SHORT).show();
                break;
            }
            default: {
                Toast.makeText(activity, "加载套餐失败，请重试", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }
}
