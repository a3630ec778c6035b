package ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.garrato.af_pub.activity.QuickCreatePlanActivity;

import java.util.ArrayList;

import app.common.CompletionCallback;

/**
 * Callbacks of the quick-create screen, chosen by kind. Kind 0: result of photo recognition, whose
 * lines are added to the product description. Kind 5: the sensitive-text check passed (or the user
 * chose to go on), so the plan is created and its scripts generated.
 */
public final class ActivityCallback implements ActivityResultCallback<ActivityResult>, CompletionCallback {
    /** Extra of the recognised lines, as OcrImageSelectionActivity returns them. */
    public static final String EXTRA_LINES = "ocr_lines";

    public final QuickCreatePlanActivity activity;
    public final int kind;

    public ActivityCallback(QuickCreatePlanActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        Intent data = result.getData();
        if (result.getResultCode() != Activity.RESULT_OK || data == null) {
            return;
        }
        ArrayList<String> lines = data.getStringArrayListExtra(EXTRA_LINES);
        if (lines == null || lines.isEmpty()) {
            return;
        }
        String recognised = TextUtils.join("\n", lines);
        String current = QuickCreatePlanActivity.getTextString(activity.productDescEdit);
        activity.productDescEdit.setText(TextUtils.isEmpty(current) ? recognised : current + "\n" + recognised);
    }

    @Override
    public final void onComplete() {
        // A second submit while the first is still running is ignored.
        if (activity.isGenerating) {
            return;
        }
        activity.isGenerating = true;
        activity.createPlan(true);
    }
}
