package app.ui;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import app.common.AppUtils;

/**
 * Widens a small view's touch area by the given dp on each side through its parent's
 * TouchDelegate.
 */
public final class TouchExpander {
    private TouchExpander() {
    }

    public static void expand(View view, int left, int top, int right, int bottom) {
        View parent = (View) view.getParent();
        if (parent == null) {
            return;
        }
        parent.post(() -> {
            Rect rect = new Rect();
            view.getHitRect(rect);
            rect.left -= AppUtils.dpToPx(view.getContext(), left);
            rect.top -= AppUtils.dpToPx(view.getContext(), top);
            rect.right += AppUtils.dpToPx(view.getContext(), right);
            rect.bottom += AppUtils.dpToPx(view.getContext(), bottom);
            parent.setTouchDelegate(new TouchDelegate(rect, view));
        });
    }
}
