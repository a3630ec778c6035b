/*
 * Deferred task whose kind is fixed by the constructor. Kind 0 shows a two-button dialog with the
 * stored title and message. Its "仍然继续" button runs a ChainedCallback that calls
 * helper.showWarning(requestCode, callback), and its "取消" button runs a DialogCancelAction that
 * calls callback.runPlan(false). The kind 1 constructor only stores its arguments.
 */
package app.callbacks;

import android.app.Activity;
import android.util.Pair;

import app.common.AppUtils;

/**
 * 延迟任务：显示运行警告弹窗，或转发媒体加载事件
 */
public final class DeferredDialogRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final int arg;
    public final Object fourth;

    public DeferredDialogRunnable(RunWarningHelper helper, String title, String message, int requestCode, ExecutePlanCallback callback) {
        kind = 0;
        this.first = helper;
        this.second = title;
        this.third = message;
        this.arg = requestCode;
        this.fourth = callback;
    }

    /**
     * run() takes no action for objects built here, because only kind 0 has a branch.
     */
    public DeferredDialogRunnable(Object helper, Pair<Integer, Object> pair, Object nextSpec, Object meta, int index) {
        kind = 1;
        this.first = helper;
        this.second = pair;
        this.third = nextSpec;
        this.fourth = meta;
        this.arg = index;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                RunWarningHelper h = (RunWarningHelper) first;
                Activity act = h.activity;
                ExecutePlanCallback cb = (ExecutePlanCallback) fourth;
                // Passing arg on as the warning code keeps the continue path tied to the request
                // that raised this dialog.
                ChainedCallback proceed = new ChainedCallback(h, arg, cb);
                // Both DialogCancelAction kinds call runPlan(false), so the 1 here does not change
                // the cancel result.
                DialogCancelAction cancel = new DialogCancelAction(1, cb);
                AppUtils.showSimpleDialog(act, (String) second, (String) third, "仍然继续", "取消", proceed, cancel);
                break;
            default:
                // The forwarded media-loading event belongs to the player library's internals,
                // which no public API reaches; nothing in the app builds this kind.
                break;
        }
    }
}
