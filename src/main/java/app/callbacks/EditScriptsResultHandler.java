package app.callbacks;

import android.app.Activity;
import android.content.Intent;

import app.common.CompletionCallback;
import com.garrato.af_pub.activity.EditScriptsActivity;

import java.io.Serializable;

/**
 * 按视口尺寸挑选可用的格式，或把编辑结果返回给上一页。
 */
public final class EditScriptsResultHandler implements CompletionCallback {
    /**
     * These fields are Object because each interface method casts them differently. chooseLayout
     * reads activity as LayoutConfig, productName as int[], tag as Point or null, and script as
     * String. onComplete reads activity as EditScriptsActivity and the rest as String. Passing the
     * wrong types throws ClassCastException in the matching method.
     */
    public final Object activity;
    public final Serializable script;
    public final Object productName;
    public final Object tag;

    public EditScriptsResultHandler(Object activity,
                                    Serializable script,
                                    Object productName,
                                    Object tag) {
        this.activity = activity;
        this.script = script;
        this.productName = productName;
        this.tag = tag;
    }

    /* Out of the build: media3 track selection internals
    @Override
    public EmptyTrackSet chooseLayout(int trackType, FormatGroup trackGroup, int[] formatSupport) {
        int layoutTrackType = ((int[]) this.productName)[trackType];
        LayoutConfig layoutConfig = (LayoutConfig) this.activity;
        Point viewportDimensions = (Point) this.tag;
        // A null viewport falls back to the config's default size.
        int desiredWidth = viewportDimensions != null
                ? viewportDimensions.x
                : layoutConfig.defaultWidth;
        int desiredHeight = viewportDimensions != null
                ? viewportDimensions.y
                : layoutConfig.defaultHeight;
        boolean orientationSwap = layoutConfig.swapAxes;
        int maxFormatSize = Integer.MAX_VALUE;
        // Integer.MAX_VALUE in either dimension means no size limit. maxFormatSize then stays
        // MAX_VALUE and every format is selected.
        if (desiredWidth != Integer.MAX_VALUE && desiredHeight != Integer.MAX_VALUE) {
            for (int i = 0; i < trackGroup.count; i++) {
                MediaFormat2 format = trackGroup.formats[i];
                int formatWidth = format.formatWidth;
                if (formatWidth > 0) {
                    int formatHeight = format.formatHeight;
                    if (formatHeight > 0) {
                        int targetWidth = desiredWidth;
                        int targetHeight = desiredHeight;
                        // With swapAxes set, the target is rotated to match the format's
                        // orientation before fitting.
                        if (orientationSwap) {
                            boolean formatLandscape = formatWidth > formatHeight;
                            boolean viewportLandscape = desiredWidth > desiredHeight;
                            if (formatLandscape != viewportLandscape) {
                                targetWidth = targetHeight;
                                targetHeight = desiredWidth;
                            }
                        }
                        // Cross products compare aspect ratios without division. Example: fitting
                        // 1920x1080 into 1280x1280 gives 2457600 >= 1382400. The width is pinned
                        // to 1280 and the height comes from DrmUtils.divide(1382400, 1920).
                        int xProduct = formatWidth * targetHeight;
                        int yProduct = formatHeight * targetWidth;
                        Point scaledSize = xProduct >= yProduct
                                ? new Point(targetWidth, DrmUtils.divide(yProduct, formatWidth))
                                : new Point(DrmUtils.divide(xProduct, formatHeight), targetHeight);
                        int fmtWidth = format.formatWidth;
                        int area = fmtWidth * formatHeight;
                        // A format qualifies if it covers at least 98% of the fitted size on both
                        // axes. Among qualifying formats, the smallest area is kept.
                        if (fmtWidth >= (int) (scaledSize.x * 0.98F)
                                && formatHeight >= (int) (scaledSize.y * 0.98F)
                                && area < maxFormatSize) {
                            maxFormatSize = area;
                        }
                    }
                }
            }
        }
        TrackListBuilder trackBuilder = MediaSourceFactory.create();
        for (int j = 0; j < trackGroup.count; j++) {
            int formatTrackType = trackGroup.formats[j].getMaxArea();
            // If no format qualified, all are selected. Otherwise a format is selected only if
            // getMaxArea is not -1 and does not exceed the smallest qualifying area.
            boolean isSelected = maxFormatSize == Integer.MAX_VALUE || formatTrackType != -1 && formatTrackType <= maxFormatSize;
            trackBuilder.add(new LayoutTask(trackType, trackGroup, j, layoutConfig, formatSupport[j], (String) script, layoutTrackType, isSelected));
        }
        return trackBuilder.build();
    }

    */
    /**
     * Returns the edited fields and editPosition with RESULT_OK, then closes the page.
     */
    @Override
    public void onComplete() {
        EditScriptsActivity activity = (EditScriptsActivity) this.activity;
        Intent resultIntent = new Intent();
        resultIntent.putExtra("script", ((String) this.script));
        resultIntent.putExtra("productName", ((String) this.productName));
        resultIntent.putExtra("tag", ((String) this.tag));
        resultIntent.putExtra("editPosition", activity.editPosition);
        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();
    }
}
