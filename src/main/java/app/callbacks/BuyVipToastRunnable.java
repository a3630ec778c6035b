/*
 * Shows one of three plan-loading error toasts on the activity held by a DispatchWrapper: mode 0
 * for no plans to buy, mode 1 for a failed load, and any other mode for a network error.
 */
package app.callbacks;

import android.widget.Toast;

import com.garrato.af_pub.activity.BuyVipActivity;

import app.util.DispatchWrapper;

public final class BuyVipToastRunnable implements Runnable {
    public final int mode;
    public final DispatchWrapper holder;

    public BuyVipToastRunnable(DispatchWrapper holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // holder.target must be a BuyVipActivity, or the cast throws ClassCastException.
                Toast.makeText((BuyVipActivity) holder.target, "暂无可购买的套餐", Toast.LENGTH_SHORT).show();
            }
            break;
            case 1: {
                Toast.makeText((BuyVipActivity) holder.target, "加载套餐失败，请重试", Toast.LENGTH_SHORT).show();
            }
            break;
            default: {
                Toast.makeText((BuyVipActivity) holder.target, "网络错误，加载套餐失败", Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }
}
