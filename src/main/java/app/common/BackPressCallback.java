/*
 * Intercepts back presses and hands the activity and stored mode to AppUtils.showReturnConfirm.
 */
package app.common;

import androidx.activity.OnBackPressedCallback;

import base.BaseActivity;

/** 返回键拦截，交由 AppUtils.showReturnConfirm 处理 */
public final class BackPressCallback extends OnBackPressedCallback {
    public final BaseActivity activity;
    public final int mode;
    
    public BackPressCallback(BaseActivity activity, int mode) {
        // Passing true enables the callback at once, so back presses are intercepted as soon as it
        // is registered.
        super(true);
        this.activity = activity;
        this.mode = mode;
    }

    @Override public final void handleOnBackPressed() {
        AppUtils.showReturnConfirm(this.activity, this.mode);
    }
}
