/*
 * Confirms a permission warning. It first tells the plan callback runPlan(false), then opens the
 * screen that matches the request code: the overlay permission, notification permission or
 * settings, or accessibility settings. When requested, it also stores a new SessionHolder on the
 * helper.
 */
package app.callbacks;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import app.callbacks.SessionHolder;

import app.common.ActionCallback;
import com.garrato.af_pub.plans.PlanDetails;

/**
 * 跳转系统权限设置
 */
public final class PermissionSettingsAction implements ActionCallback {
    public final RunWarningHelper helper;
    public final ExecutePlanCallback callback;
    public final int requestCode;
    public final boolean createSession;
    public final PlanDetails plan;

    public PermissionSettingsAction(RunWarningHelper helper, ExecutePlanCallback callback, int requestCode, boolean createSession, PlanDetails plan) {
        this.helper = helper;
        this.callback = callback;
        this.requestCode = requestCode;
        this.createSession = createSession;
        this.plan = plan;
    }

    @Override
    public void onAction() {
        RunWarningHelper h = helper;
        ExecutePlanCallback cb = callback;
        // The plan callback gets runPlan(false) before any screen is opened, whatever the request
        // code.
        cb.runPlan(false);
        int rc = requestCode;
        // Code 6 opens this app's overlay permission page, and its result comes back with request
        // code 2.
        if (rc == 6) {
            Activity act = h.activity;
            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + act.getPackageName()));
            act.startActivityForResult(intent, 2);
        } else if (rc == 7) {
            Activity act = h.activity;
            // From API 33 notifications need the runtime POST_NOTIFICATIONS grant (request code
            // 1). Older versions open the app's notification settings and fall back to the main
            // settings screen when no activity handles that action.
            if (Build.VERSION.SDK_INT >= 33) {
                androidx.core.app.ActivityCompat.requestPermissions(act, new String[]{"android.permission.POST_NOTIFICATIONS"}, 1);
            } else {
                Intent intent = new Intent();
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", act.getPackageName());
                try {
                    act.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent fallback = new Intent("android.settings.SETTINGS");
                    act.startActivity(fallback);
                }
            }
        } else if (rc == 8) {
            Context ctx = h.activity;
            Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
            // 268435456 is FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(268435456);
            ctx.startActivity(intent);
        }
        // This applies for any request code, including ones that open no screen, and replaces any
        // session already on the helper.
        if (createSession) {
            h.mediaSession = new SessionHolder(plan, 6, cb);
        }
    }
}
