/*
 * Click listener that closes the AlertDialog it was built with. The one-argument constructor fixes
 * the mode at 0, and the dialog must be non-null when the click arrives.
 */
package app.callbacks;

import android.view.View;

public final class DismissDialogListener implements View.OnClickListener {
    public final int mode;
    public final androidx.appcompat.app.AlertDialog dialog;

    public DismissDialogListener(androidx.appcompat.app.AlertDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    /** Mode 0, as the one-argument callers build it. */
    public DismissDialogListener(androidx.appcompat.app.AlertDialog dialog) {
        this(dialog, 0);
    }

    @Override
    public final void onClick(View view) {
        androidx.appcompat.app.AlertDialog dialog = this.dialog;
        // Every mode takes the same action and dismisses the dialog, so the mode value changes
        // nothing about a click.
        switch (mode) {
            case 0: {
                dialog.dismiss();
            }
            break;
            case 1: {
                dialog.dismiss();
            }
            break;
            default: {
                dialog.dismiss();
            }
            break;
        }
    }
}
