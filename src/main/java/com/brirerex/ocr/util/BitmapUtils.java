package com.brirerex.ocr.util;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public final class BitmapUtils {
    public static final BitmapUtils INSTANCE = new BitmapUtils();

    private BitmapUtils() {}

    /**
     * 把 Bitmap 的 ARGB 像素转成 8 位三通道 BGR Mat (丢弃 alpha)
     */
    public final Mat bitmapToBGRMat(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] bgr = new byte[pixels.length * 3];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            bgr[i * 3] = (byte) p;
            bgr[i * 3 + 1] = (byte) (p >> 8);
            bgr[i * 3 + 2] = (byte) (p >> 16);
        }
        Mat mat = new Mat(height, width, CvType.CV_8UC3);
        mat.put(0, 0, bgr);
        return mat;
    }
}
