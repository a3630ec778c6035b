/*
 * Loads OpenCV's native library and records success in a static flag, so later calls return true
 * at once. A failed load is logged and returns false, and the next call tries again.
 */
package com.brirerex.ocr.util;

import android.content.Context;
import android.util.Log;

public final class OpenCVUtils {

    private static boolean initialized;
    public static final OpenCVUtils INSTANCE = new OpenCVUtils();

    private OpenCVUtils() {}

    /**
     * 初始化 OpenCV (加载 opencv_java4 原生库)
     */
    public final boolean init(Context context) {
        if (initialized) {
            return true;
        }

        try {
            nu.pattern.OpenCV.loadLocally();
            initialized = true;
        } catch (UnsatisfiedLinkError | RuntimeException e) {
            Log.e("OpenCVUtils", "Failed to initialize OpenCV: " + e.getMessage());
        }
        return initialized;
    }
}
