/*
 * Closes a dialog on click: every branch of onClick, whatever the action value, ends in
 * dialog.dismiss(), so action picks which branch runs but never changes the outcome.
 */
package app.callbacks;

import android.app.Dialog;
import android.view.View;

import com.garrato.af_pub.activity.AddScriptActivity;
import com.garrato.af_pub.activity.AiAfterSaleScriptsActivity;
import com.garrato.af_pub.activity.AiCustomizeScriptsActivity;
import com.garrato.af_pub.activity.AiPromotionScriptsActivity;
import com.garrato.af_pub.activity.AiTransitionScriptsActivity;
import com.garrato.af_pub.activity.EditScriptsActivity;
import com.garrato.af_pub.activity.TranscriptScriptActivity;

public final class DismissDialogListener2 implements View.OnClickListener {
    public final int action;
    public final Dialog dialog;

    /**
     * action may be any int; values without a case take the default branch, which likewise only
     * dismisses the dialog.
     */
    public DismissDialogListener2(Dialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Dialog dialog = this.dialog;
        switch (this.action) {
            case 0:
                int defaultType = AddScriptActivity.DEFAULT_TYPE;
                dialog.dismiss();
                return;
            case 1:
                int afterSaleFlag = AiAfterSaleScriptsActivity.DEFAULT_FLAG;
                dialog.dismiss();
                return;
            case 2:
                dialog.dismiss();
                return;
            case 3:
                int promotionIndex = AiPromotionScriptsActivity.DEFAULT_INDEX;
                dialog.dismiss();
                return;
            case 4:
                int transitionIndex = AiTransitionScriptsActivity.DEFAULT_INDEX;
                dialog.dismiss();
                return;
            case 5:
                String[] circledNumbers = EditScriptsActivity.CIRCLED_NUMBERS;
                dialog.dismiss();
                return;
            default:
                dialog.dismiss();
                return;
        }
    }
}
