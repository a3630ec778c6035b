/*
 * Click listener that dismisses the AlertDialog it was built with. The constructors only choose
 * the stored mode, and every branch of onClick calls dismiss on that same dialog.
 */
package app.callbacks;

import android.app.AlertDialog;
import android.view.View;

/**
 * 点击关闭弹窗的事件监听器。
 * 点击按钮后直接关闭指定的 Dialog。
 */
public final class DismissDialogClickListener implements View.OnClickListener {
    public final int actionType;
    public final AlertDialog dialog;

    /**
     * The mode is stored as given. onClick dismisses the dialog for any value, including ones
     * outside 0 to 3.
     */
    public DismissDialogClickListener(AlertDialog dialog, int actionType) {
        this.actionType = actionType;
        this.dialog = dialog;
    }

    /**
     * Fixes the mode at 3. The callback argument is not stored.
     */
    public DismissDialogClickListener(AlertDialog dialog, IndexCallback dialogEventCallback) {
        actionType = 3;
        this.dialog = dialog;
    }

    /** Mode 0, as the one-argument callers build it. */
    public DismissDialogClickListener(AlertDialog dialog) {
        this(dialog, 0);
    }

    @Override
    public final void onClick(View v) {
        // A null dialog would throw here for every mode.
        AlertDialog dialog = this.dialog;
        switch (actionType) {
            case 0: {
                dialog.dismiss();
                break;
            }

            case 1: {
                dialog.dismiss();
                break;
            }

            case 2: {
                dialog.dismiss();
                break;
            }

            case 3: {
                dialog.dismiss();
                break;
            }

            default: {
                dialog.dismiss();
                break;
            }
        }
    }
}
