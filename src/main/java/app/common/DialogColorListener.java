/*
 * Recolors an AlertDialog's buttons once it is shown: the positive button gets R.color.m3_primary
 * and the negative button R.color.status_error, both resolved from the VoiceInputHelper's
 * recognizer activity. Mode 0 and every other mode run identical code, so the mode does not change
 * the result.
 */
package app.common;

import android.content.DialogInterface;
import android.widget.TextView;

import base.BaseActivity;
import androidx.appcompat.app.AlertDialog;
import com.garrato.af_pub.R;

public final class DialogColorListener implements DialogInterface.OnShowListener {
    public final int mode;
    public final VoiceInputHelper manager;
    public final AlertDialog dialog;

    public DialogColorListener(VoiceInputHelper manager, AlertDialog dialog, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.dialog = dialog;
    }

    /**
     * This runs as the dialog's show listener because AlertDialog.getButton only returns the
     * buttons after the dialog has been shown; before that it returns null.
     */
    @Override public final void onShow(DialogInterface unused) {
        switch (this.mode) {
            case 0: {
                VoiceInputHelper manager = this.manager;
                AlertDialog dialog = this.dialog;
                TextView positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // The activity is used only as the source of resources for the two color lookups.
                BaseActivity activity = manager.recognizer;
                int colorM3 = activity.getResources().getColor(R.color.m3_primary);
                positiveButton.setTextColor(colorM3);
                TextView negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                int colorError = activity.getResources().getColor(R.color.status_error);
                negativeButton.setTextColor(colorError);
                break;
            }

            // Same steps as mode 0, applied to this listener's dialog.
            default: {
                VoiceInputHelper manager2 = this.manager;
                AlertDialog dialog2 = this.dialog;
                TextView positiveButton2 = dialog2.getButton(DialogInterface.BUTTON_POSITIVE);
                BaseActivity activity2 = manager2.recognizer;
                int colorM3Primary = activity2.getResources().getColor(R.color.m3_primary);
                positiveButton2.setTextColor(colorM3Primary);
                TextView negativeButton2 = dialog2.getButton(DialogInterface.BUTTON_NEGATIVE);
                int colorError2 = activity2.getResources().getColor(R.color.status_error);
                negativeButton2.setTextColor(colorError2);
                break;
            }
        }
    }
}
