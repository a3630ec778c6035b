package com.brirerex.ocr.engine;

import com.brirerex.ocr.model.OCRBox;

import java.util.List;

/**
 * What one engine run gives: the recognized lines in reading order and the time of each stage, in ms.
 */
public final class OCREngineResult {
    public final List<OCRBox> results;
    public final long detectionTimeMs;
    public final long recognitionTimeMs;
    public final long totalTimeMs;
    public final int lineCount;
    public final long detPreprocessMs;
    public final long detInferenceMs;
    public final long detPostprocessMs;
    public final long recPreprocessMs;
    public final long recInferenceMs;
    public final long recPostprocessMs;
    public final long pipelineOverheadMs;
    public final long coldLoadTimeMs;
    public final long[] detInputShape;
    public final List<long[]> recInputShapes;
    public final List<Long> perLineRecMs;

    OCREngineResult(List<OCRBox> results, long totalTimeMs, long detPreprocessMs, long detInferenceMs,
                    long detPostprocessMs, long recPreprocessMs, long recInferenceMs, long recPostprocessMs,
                    long coldLoadTimeMs, long[] detInputShape, List<long[]> recInputShapes, List<Long> perLineRecMs) {
        this.results = results;
        this.lineCount = results.size();
        this.detPreprocessMs = detPreprocessMs;
        this.detInferenceMs = detInferenceMs;
        this.detPostprocessMs = detPostprocessMs;
        this.detectionTimeMs = detPreprocessMs + detInferenceMs + detPostprocessMs;
        this.recPreprocessMs = recPreprocessMs;
        this.recInferenceMs = recInferenceMs;
        this.recPostprocessMs = recPostprocessMs;
        this.recognitionTimeMs = recPreprocessMs + recInferenceMs + recPostprocessMs;
        this.totalTimeMs = totalTimeMs;
        // Whatever the stages don't account for: decoding, sorting, cropping.
        this.pipelineOverheadMs = Math.max(0, totalTimeMs - detectionTimeMs - recognitionTimeMs);
        this.coldLoadTimeMs = coldLoadTimeMs;
        this.detInputShape = detInputShape;
        this.recInputShapes = recInputShapes;
        this.perLineRecMs = perLineRecMs;
    }
}
