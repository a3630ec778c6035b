package ui;

import android.content.Intent;
import android.view.View;

import com.garrato.af_pub.activity.OcrImageSelectionActivity;
import com.garrato.af_pub.activity.QuickCreatePlanActivity;

/**
 * Buttons of the quick-create screen's input assist row. Kind 0: voice input into the product
 * description. Kind 1: photo recognition; the recognised lines come back to ActivityCallback
 * kind 0.
 */
public final class InputAssistClickListener implements View.OnClickListener {
    public final QuickCreatePlanActivity activity;
    public final int kind;

    public InputAssistClickListener(QuickCreatePlanActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        if (kind == 0) {
            activity.startVoiceInput(activity.productDescEdit);
        } else {
            activity.resultLauncher.launch(new Intent(activity, OcrImageSelectionActivity.class));
        }
    }
}
