/*
 * Wraps an OCREngine behind suspend functions that move engine work onto the IO dispatcher.
 * Instances come only from the companion create overloads, which build the engine off the caller's
 * thread from the application context and the given configs. Each recognize call validates its
 * input, runs the engine through recognizeResult and copies the engine's timings, shapes and
 * results into an OCRRunResult. release also runs engine teardown on IO.
 */
package com.brirerex.ocr

import android.content.Context
import android.graphics.Bitmap
import com.brirerex.ocr.engine.OCREngine
import com.brirerex.ocr.engine.OCREngineResult
import com.brirerex.ocr.model.OCRError
import com.brirerex.ocr.model.OCRRunResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PaddleOCR private constructor(private val engine: OCREngine) {

    suspend fun recognize(bitmap: Bitmap): OCRRunResult {
        // A bitmap with zero width or height throws InvalidImage before the engine is touched.
        if (bitmap.width == 0 || bitmap.height == 0) throw OCRError.InvalidImage()
        return recognizeResult { engine.run(bitmap) }
    }

    suspend fun recognize(bytes: ByteArray): OCRRunResult {
        // Only emptiness is checked here; any other malformed byte content reaches the engine as
        // is.
        if (bytes.isEmpty()) throw OCRError.InvalidImage()
        return recognizeResult { engine.run(bytes) }
    }

    /**
     * The block runs synchronously inside withContext, so the blocking engine call occupies an IO
     * thread instead of the caller's thread.
     */
    private suspend fun recognizeResult(block: () -> OCREngineResult): OCRRunResult {
        return withContext(Dispatchers.IO) {
            val engineResult = block()
            OCRRunResult(
                results = engineResult.results,
                detectionTimeMs = engineResult.detectionTimeMs,
                recognitionTimeMs = engineResult.recognitionTimeMs,
                totalTimeMs = engineResult.totalTimeMs,
                lineCount = engineResult.lineCount,
                detPreprocessMs = engineResult.detPreprocessMs,
                detInferenceMs = engineResult.detInferenceMs,
                detPostprocessMs = engineResult.detPostprocessMs,
                recPreprocessMs = engineResult.recPreprocessMs,
                recInferenceMs = engineResult.recInferenceMs,
                recPostprocessMs = engineResult.recPostprocessMs,
                pipelineOverheadMs = engineResult.pipelineOverheadMs,
                coldLoadTimeMs = engineResult.coldLoadTimeMs,
                detInputShape = engineResult.detInputShape,
                recInputShapes = engineResult.recInputShapes,
                perLineRecMs = engineResult.perLineRecMs
            )
        }
    }

    /**
     * Reads the engine's value on every access without switching dispatchers.
     */
    val coldLoadTimeMs: Long
        get() = engine.coldLoadTimeMs

    suspend fun release() {
        withContext(Dispatchers.IO) {
            engine.release()
        }
    }

    companion object {
        suspend fun create(context: Context): PaddleOCR {
            // The application context is taken before the switch, so the engine holds it instead
            // of the passed context.
            val appContext = context.applicationContext
            return withContext(Dispatchers.IO) {
                // Uses a default PaddleOCRConfig and EngineConfig, which means four threads.
                val engine = OCREngine(appContext, PaddleOCRConfig(), EngineConfig())
                PaddleOCR(engine)
            }
        }

        suspend fun create(
            context: Context,
            config: PaddleOCRConfig,
            engineConfig: EngineConfig = EngineConfig()
        ): PaddleOCR {
            val appContext = context.applicationContext
            return withContext(Dispatchers.IO) {
                val engine = OCREngine(appContext, config, engineConfig)
                PaddleOCR(engine)
            }
        }

        /**
         * The three nullable asset paths go to OCREngine exactly as given, with no checks here.
         */
        suspend fun create(
            context: Context,
            config: PaddleOCRConfig,
            engineConfig: EngineConfig,
            detModelAssetPath: String?,
            recModelAssetPath: String?,
            recConfigAssetPath: String?
        ): PaddleOCR {
            val appContext = context.applicationContext
            return withContext(Dispatchers.IO) {
                val engine = OCREngine(
                    appContext,
                    config,
                    engineConfig,
                    detModelAssetPath,
                    recModelAssetPath,
                    recConfigAssetPath
                )
                PaddleOCR(engine)
            }
        }
    }
}
