/*
 * Builds the detection model's float input. The image is optionally swapped from BGR to RGB and
 * resized by ImageUtils.resizeToMultipleOf32. Each channel is then scaled by 1/255, has its mean
 * subtracted and is divided by its std, and the planes are copied out one after another. The
 * result carries the flat array, the shape {1, 3, H, W} and the height and width read before
 * resizing.
 */
package com.brirerex.ocr.preprocess;

import android.graphics.Bitmap;

import com.brirerex.ocr.util.BitmapUtils;
import com.brirerex.ocr.util.ImageUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import org.opencv.core.CvType;
import org.opencv.core.Scalar;

/**
 * DB 检测模型输入预处理
 *
 * 流程: (imgMode 为 RGB 时 BGR → RGB) → resize 到 32 的倍数 → /255 → 按 mean/std 归一化 → CHW float 数组
 */
public final class DetPreprocessor {

    private static final double scale = 1.0 / 255.0;
    public static final DetPreprocessor INSTANCE = new DetPreprocessor();
    /**
     * Index c matches the Mat's channel order, so index 0 applies to R when imgMode is RGB and to
     * B otherwise.
     */
    private static final double[] mean = {0.485, 0.456, 0.406};
    private static final double[] std = {0.229, 0.224, 0.225};

    private DetPreprocessor() {}

    public final DetPreprocessResult preprocess(
            Bitmap bitmap,
            int limitSideLen,
            String limitType,
            int maxSideLenBeforeClamp,
            String imgMode) {
        Mat srcMat = BitmapUtils.INSTANCE.bitmapToBGRMat(bitmap);
        try {
            // The BGR Mat made from the Bitmap is released in finally, even if preprocessing
            // throws.
            return preprocess(srcMat, limitSideLen, limitType, maxSideLenBeforeClamp, imgMode);
        } finally {
            srcMat.release();
        }
    }

    public final DetPreprocessResult preprocess(
            Mat src,
            int limitSideLen,
            String limitType,
            int maxSideLenBeforeClamp,
            String imgMode) {
        int originHeight = src.rows();
        int originWidth = src.cols();

        Mat rgbMat = src;
        // The mode check ignores case; any other value keeps OpenCV's BGR order.
        if (imgMode.toUpperCase(Locale.ROOT).equals("RGB")) {
            rgbMat = new Mat();
            // 4 = COLOR_BGR2RGB
            Imgproc.cvtColor(src, rgbMat, 4);
        }

        Mat resized = ImageUtils.INSTANCE.resizeToMultipleOf32(
                rgbMat,
                limitSideLen,
                limitType,
                maxSideLenBeforeClamp);
        // Only the converted copy is released, never the caller's src.
        if (rgbMat != src) rgbMat.release();

        int resizedHeight = resized.rows();
        int resizedWidth = resized.cols();

        // 转 float Mat，分通道算 (x/255 - mean)/std，走 OpenCV 向量化（c/f/a）
        Mat resizedFloat = new Mat(resizedHeight, resizedWidth, CvType.CV_32FC3);
        // 5 = CV_32F
        resized.convertTo(resizedFloat, 5);

        ArrayList<Mat> planes = new ArrayList<>();
        Core.split(resizedFloat, planes);
        for (int c = 0; c < 3; c++) {
            // Example for channel 0: 255 becomes 1.0, then (1.0 - 0.485) / 0.229 ≈ 2.249, while 0
            // ends near -2.118.
            Core.multiply(planes.get(c), new Scalar(scale), planes.get(c));
            Core.subtract(planes.get(c), new Scalar(mean[c]), planes.get(c));
            Core.divide(planes.get(c), new Scalar(std[c]), planes.get(c));
        }
        resized.release();
        resizedFloat.release();

        // Channel c fills floatArray[c*hw, (c+1)*hw); for a 64×96 image, hw is 6144 and the array
        // holds 18432 floats.
        int hw = resizedHeight * resizedWidth;
        float[] floatArray = new float[hw * 3];
        for (int c = 0; c < 3; c++) {
            Mat plane = planes.get(c);
            float[] srcArr = new float[hw];
            plane.get(0, 0, srcArr);
            System.arraycopy(srcArr, 0, floatArray, c * hw, hw);
            plane.release();
        }

        return new DetPreprocessResult(
                floatArray,
                new long[]{1L, 3L, resizedHeight, resizedWidth},
                originHeight,
                originWidth);
    }
}
