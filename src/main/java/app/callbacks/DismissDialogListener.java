package app.callbacks;

import android.view.View;

/**
 * Every mode just dismisses the dialog. mode only tells instances apart.
 */
public final class DismissDialogListener implements View.OnClickListener {
    public final int mode;
    public final f.e_2 dialog;

    public DismissDialogListener(f.e_2 dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        f.e_2 dialog = this.dialog;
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
