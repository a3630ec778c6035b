package com.brirerex.ocr.util;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public final class ImageUtils {
    public static final ImageUtils INSTANCE = new ImageUtils();

    private ImageUtils() {}

    /**
     * 按 limitType 缩放 ("max": 长边超过 limitSideLen 时缩小; "min": 短边不足 limitSideLen 时放大), 长边再限制在
     * maxSideLenBeforeClamp 以内, 最后宽高各取 32 的倍数 (至少 32)。总是返回新的 Mat。
     */
    public final Mat resizeToMultipleOf32(Mat src, int limitSideLen, String limitType, int maxSideLenBeforeClamp) {
        int h = src.rows();
        int w = src.cols();
        double ratio = 1.0;
        if ("min".equalsIgnoreCase(limitType)) {
            if (Math.min(h, w) < limitSideLen) ratio = (double) limitSideLen / Math.min(h, w);
        } else if (Math.max(h, w) > limitSideLen) {
            ratio = (double) limitSideLen / Math.max(h, w);
        }
        double resizeH = h * ratio;
        double resizeW = w * ratio;
        if (maxSideLenBeforeClamp > 0 && Math.max(resizeH, resizeW) > maxSideLenBeforeClamp) {
            double clamp = maxSideLenBeforeClamp / Math.max(resizeH, resizeW);
            resizeH *= clamp;
            resizeW *= clamp;
        }
        int outH = Math.max((int) Math.round(resizeH / 32) * 32, 32);
        int outW = Math.max((int) Math.round(resizeW / 32) * 32, 32);
        Mat dst = new Mat();
        Imgproc.resize(src, dst, new Size(outW, outH));
        return dst;
    }
}
