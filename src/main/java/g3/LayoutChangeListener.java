package g3;

import android.view.View;
import android.view.ViewGroup;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.OcrImageSelectionActivity;

/**
 * Layout changes of the photo OCR screen: kind 0, the info block, whose bottom the masked blur
 * background follows; kind 1, the image grid, whose tiles are rebuilt when its width changes.
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    private final OcrImageSelectionActivity activity;
    private final int kind;

    public LayoutChangeListener(OcrImageSelectionActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (kind == 0) {
            View blur = activity.findViewById(R.id.ocr_background_masked_blur);
            ViewGroup.LayoutParams params = blur.getLayoutParams();
            if (params.height == bottom) return;
            params.height = bottom;
            // Posted, since a layout pass must not request another.
            blur.post(() -> blur.setLayoutParams(params));
            return;
        }
        int width = right - left;
        if (width == activity.lastLayoutWidth) return;
        activity.lastLayoutWidth = width;
        if (activity.layoutPending) return;
        activity.layoutPending = true;
        v.post(() -> {
            activity.layoutPending = false;
            activity.refreshThumbnails();
        });
    }
}
