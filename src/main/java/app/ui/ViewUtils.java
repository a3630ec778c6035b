package app.ui;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * View helpers: widens a small view's touch area by the given margins (in dp).
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Widens the view's touch area on its parent by left/top/right/bottom dp, once it is laid out.
     */
    public static void expandTouchArea(final View view, final int left, final int top, final int right, final int bottom) {
        final View parent = (View) view.getParent();
        if (parent == null) {
            return;
        }
        parent.post(() -> {
            float density = view.getResources().getDisplayMetrics().density;
            Rect rect = new Rect();
            view.getHitRect(rect);
            rect.left -= (int) (left * density);
            rect.top -= (int) (top * density);
            rect.right += (int) (right * density);
            rect.bottom += (int) (bottom * density);
            parent.setTouchDelegate(new TouchDelegate(rect, view));
        });
    }

    /** Same as {@link #expandTouchArea}. */
    public static void adjustBounds(View view, int left, int top, int right, int bottom) {
        expandTouchArea(view, left, top, right, bottom);
    }
}
