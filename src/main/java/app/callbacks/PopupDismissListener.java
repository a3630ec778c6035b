/*
 * Click handler that closes the popup it was given. The kind value picks a branch, but both
 * branches end by calling dismiss on the same popup, so every click closes it whatever kind holds.
 */
package app.callbacks;

import android.view.View;
import android.widget.PopupWindow;

import com.garrato.af_pub.activity.CreateProductInfo;
import com.garrato.af_pub.activity.FeedbackActivity;

public final class PopupDismissListener implements View.OnClickListener {

    public final PopupWindow popup;
    public final int kind;

    public PopupDismissListener(PopupWindow popup, int kind) {
        this.kind = kind;
        this.popup = popup;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                int DEFAULT_AUDIO_ID = CreateProductInfo.defaultCode;
                popup.dismiss();
                break;
            }
            default: {
                int LENGTH_SHORT = FeedbackActivity.DEFAULT_FLAGS;
                popup.dismiss();
                break;
            }
        }
    }
}
