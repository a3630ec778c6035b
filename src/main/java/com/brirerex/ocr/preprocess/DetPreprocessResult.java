package com.brirerex.ocr.preprocess;

/**
 * The detection model input (CHW floats and its NCHW shape) and the size of the image it came from.
 */
public final class DetPreprocessResult {
    public final float[] data;
    public final long[] shape;
    public final int originHeight;
    public final int originWidth;

    public DetPreprocessResult(float[] data, long[] shape, int originHeight, int originWidth) {
        this.data = data;
        this.shape = shape;
        this.originHeight = originHeight;
        this.originWidth = originWidth;
    }
}
