/*
 * Cuts one detected box out of an image as an upright rectangle. The box polygon is fitted with
 * the smallest rotated rectangle, and its corners are ordered by QuadGeometry. A perspective warp
 * then maps those corners onto a width-by-height image, and a crop at least 1.5 times taller than
 * wide is turned 90 degrees counterclockwise. Each intermediate OpenCV Mat is released right after
 * use, and the caller owns the returned Mat.
 */
package com.brirerex.ocr.postprocess;

import android.graphics.PointF;

import com.brirerex.ocr.model.OCRBox;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import kotlin.collections.CollectionsKt;

import org.opencv.core.CvType;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.RotatedRect;
import org.opencv.core.Size;

/**
 * DBNet 输出 (DET) 的 quad 文本行区域裁剪
 *
 * 步骤: minAreaRect (可旋转) → 透视变换框成矩形 → 若高 >= 宽*1.5 则整张旋转
 */
public final class QuadTextCrop {

    /**
     * Height-to-width ratio at or above which the crop is rotated.
     */
    private static final double VERTICAL_CROP_RATIO = 1.5;
    public static final QuadTextCrop INSTANCE = new QuadTextCrop();

    private QuadTextCrop() {}

    public final Mat crop(Mat src, OCRBox box) {
        List<PointF> points = box.getPoints();
        ArrayList<Point> srcPoints = new ArrayList<>(points.size());
        for (PointF point : points) {
            srcPoints.add(new Point(point.x, point.y));
        }
        MatOfPoint2f matOfPoint2f = new MatOfPoint2f();
        matOfPoint2f.fromArray(srcPoints.toArray(new Point[0]));
        // Fitting a rotated rectangle gives four right-angled corners to warp from, even when the
        // box polygon is skewed.
        RotatedRect rotatedRect = Imgproc.minAreaRect(matOfPoint2f);
        matOfPoint2f.release();

        Point[] rawCorners = new Point[4];
        for (int i = 0; i < 4; i++) {
            rawCorners[i] = new Point();
        }
        rotatedRect.points(rawCorners);
        List<Point> ordered = QuadGeometry.INSTANCE.orderMinAreaRectPoints(rawCorners);

        // 宽 = top/bottom 边的长度, 高 = left/right 边的长度 (TL, TR, BR, BL)
        double imgCropWidth = Math.hypot(ordered.get(0).x - ordered.get(1).x, ordered.get(0).y - ordered.get(1).y);
        double altImgCropWidth = Math.hypot(ordered.get(2).x - ordered.get(3).x, ordered.get(2).y - ordered.get(3).y);
        double leftHeight = Math.hypot(ordered.get(0).x - ordered.get(3).x, ordered.get(0).y - ordered.get(3).y);
        double rightHeight = Math.hypot(ordered.get(1).x - ordered.get(2).x, ordered.get(1).y - ordered.get(2).y);

        // Width is the longer horizontal edge truncated to int, and height is the longer vertical
        // edge; both are clamped to 1 so the output size is never zero. For example, edges 99.7
        // and 100.2 give 100.
        int rawCropWidth = (int) Math.max(imgCropWidth, altImgCropWidth);
        if (rawCropWidth < 1) {
            rawCropWidth = 1;
        }
        int rawCropHeight = (int) Math.max(leftHeight, rightHeight);
        if (rawCropHeight < 1) {
            rawCropHeight = 1;
        }

        MatOfPoint2f srcQuadMat = new MatOfPoint2f();
        srcQuadMat.fromArray(ordered.toArray(new Point[0]));
        MatOfPoint2f dstPoints = new MatOfPoint2f();
        double width = rawCropWidth;
        double height = rawCropHeight;
        // The destination corners follow the same TL, TR, BR, BL order as the source, so each
        // source corner lands on the matching corner of the output.
        List<Point> dstList = CollectionsKt.listOf(new Point[]{
                new Point(0.0, 0.0),
                new Point(width, 0.0),
                new Point(width, height),
                new Point(0.0, height),
        });
        dstPoints.fromArray(dstList.toArray(new Point[0]));

        Mat transform = Imgproc.getPerspectiveTransform(srcQuadMat, dstPoints);
        srcQuadMat.release();
        dstPoints.release();

        Mat cropped = new Mat(rawCropHeight, rawCropWidth, CvType.CV_8UC3);
        Imgproc.warpPerspective(
                src,
                cropped,
                transform,
                new Size(width, height));
        transform.release();

        int cropHeight = cropped.rows();
        int cropWidth = cropped.cols();
        double ratio = (double) cropHeight / cropWidth;
        // Example: a crop 20 wide and 40 high has ratio 2.0, so it becomes a Mat 40 wide and 20
        // high, and the unrotated crop is released.
        if (ratio >= VERTICAL_CROP_RATIO) {
            Mat rotated = new Mat();
            Core.rotate(cropped, rotated, Core.ROTATE_90_COUNTERCLOCKWISE);
            cropped.release();
            return rotated;
        }
        return cropped;
    }
}
