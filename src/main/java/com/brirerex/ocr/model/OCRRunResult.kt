package com.brirerex.ocr.model

/**
 * The result of one recognize call: the lines in reading order and the timings of each stage.
 */
data class OCRRunResult(
    val results: List<OCRBox>,
    val detectionTimeMs: Long,
    val recognitionTimeMs: Long,
    val totalTimeMs: Long,
    val lineCount: Int,
    val detPreprocessMs: Long,
    val detInferenceMs: Long,
    val detPostprocessMs: Long,
    val recPreprocessMs: Long,
    val recInferenceMs: Long,
    val recPostprocessMs: Long,
    val pipelineOverheadMs: Long,
    val coldLoadTimeMs: Long,
    val detInputShape: LongArray,
    val recInputShapes: List<LongArray>,
    val perLineRecMs: List<Long>
)
