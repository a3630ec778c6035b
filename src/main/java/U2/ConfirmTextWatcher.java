package U2;

import android.text.Editable;
import android.text.TextWatcher;

import com.garrato.af_pub.activity.ConfirmProductSellingPointsActivity;

/**
 * Keeps the selling-points screen's confirm button in step with its input. Kind 2 is the only kind
 * the screen uses.
 */
public final class ConfirmTextWatcher implements TextWatcher {
    public final ConfirmProductSellingPointsActivity activity;
    public final int kind;

    public ConfirmTextWatcher(ConfirmProductSellingPointsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.updateConfirmButton(s);
    }
}
