/*
 * Carries engine settings for OCREngine; the thread count defaults to four.
 */
package com.brirerex.ocr

data class EngineConfig(val numThreads: Int = 4)
