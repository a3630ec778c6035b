package W1

import android.content.Context
import app.common.Logger
import com.brirerex.ocr.PaddleOCR
import g3.OcrViewModel
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs PP-OCR over the selected images, one after another, and reports progress, the recognized lines
 * (all images, in reading order) or the error through the view model's state.
 */
class RecognitionTask(private val context: Context, private val model: OcrViewModel) {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun start(files: List<File>) {
        scope.launch {
            var ocr: PaddleOCR? = null
            try {
                model.state.value = OcrViewModel.State(true, "正在加载识别模型", null, null)
                ocr = PaddleOCR.create(context)
                val lines = ArrayList<String>()
                files.forEachIndexed { index, file ->
                    model.state.value = OcrViewModel.State(true, "正在识别第${index + 1}/${files.size}张图片", null, null)
                    val bytes = withContext(Dispatchers.IO) { file.readBytes() }
                    ocr.recognize(bytes).results.mapTo(lines) { it.text }
                }
                model.state.value = OcrViewModel.State(false, "", lines, null)
            } catch (e: CancellationException) {
                // The screen went away; a new one starts idle.
                model.state.value = OcrViewModel.IDLE
                throw e
            } catch (e: Exception) {
                Logger.errorWithThrowable("PhotoOCR", "Recognition failed", e)
                model.state.value = OcrViewModel.State(false, "", null, "识别失败，请重试")
            } finally {
                withContext(NonCancellable) { ocr?.release() }
            }
        }
    }

    fun cancel() {
        scope.cancel()
    }
}
