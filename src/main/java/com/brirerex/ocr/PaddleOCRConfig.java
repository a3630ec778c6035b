package com.brirerex.ocr;

/**
 * Pipeline settings of PP-OCR: detection input size, DB post-process thresholds and the recognition
 * input size. The defaults are PaddleOCR's.
 */
public final class PaddleOCRConfig {
    /** Detection input: the limited side, "max" or "min", the cap after scaling, and the channel order. */
    public int detLimitSideLen = 960;
    public String detLimitType = "max";
    public int detMaxSideLen = 4000;
    public String imgMode = "BGR";
    /** DB post-process: pixel threshold, box score threshold, unclip ratio and the contour cap. */
    public float detThresh = 0.3f;
    public float detBoxThresh = 0.6f;
    public float detUnclipRatio = 1.5f;
    public int detMaxCandidates = 1000;
    /** Recognition input height and minimum width; lines scoring below dropScore are dropped. */
    public int recImageHeight = 48;
    public int recImageWidth = 320;
    public float dropScore = 0.5f;
}
