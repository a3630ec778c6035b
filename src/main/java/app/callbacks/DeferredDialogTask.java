/*
 * A Runnable that holds everything needed for a two-button dialog and shows it on the owner's
 * activity when run. Confirming goes to a PermissionSettingsAction built from the same owner,
 * callback, position, enabled flag and plan details. Cancelling goes to DialogCancelAction kind 0
 * with the same callback.
 */
package app.callbacks;

import android.app.Activity;

import com.garrato.af_pub.plans.PlanDetails;

import app.common.AppUtils;

/**
 * 显示确认对话框的任务
 *
 * @see RunWarningHelper
 */
public final class DeferredDialogTask implements Runnable {

    public final RunWarningHelper owner;
    public final String title;
    public final String message;
    public final String confirmLabel;
    public final String cancelLabel;
    public final ExecutePlanCallback callback;
    public final int position;
    public final boolean enabled;
    public final PlanDetails details;

    public DeferredDialogTask(RunWarningHelper owner, String title, String message,
                              String confirmLabel, String cancelLabel,
                              ExecutePlanCallback callback, int position,
                              boolean enabled, PlanDetails details) {
        this.owner = owner;
        this.title = title;
        this.message = message;
        this.confirmLabel = confirmLabel;
        this.cancelLabel = cancelLabel;
        this.callback = callback;
        this.position = position;
        this.enabled = enabled;
        this.details = details;
    }

    @Override
    public void run() {
        // The activity is read from owner when the task runs, not when it is built.
        Activity activity = owner.activity;
        AppUtils.showSimpleDialog(
                activity,
                title,
                message,
                confirmLabel,
                cancelLabel,
                new PermissionSettingsAction(
                        owner,
                        callback,
                        position,
                        enabled,
                        details
                ),
                new DialogCancelAction(0, callback)
        );
    }
}
