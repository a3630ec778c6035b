/*
 * Sends a recorded audio file to the speech-recognition endpoint. While the upload runs it shows a
 * progress dialog the user cannot dismiss, and a RecognitionCallback receives the helper, the
 * start time and that dialog.
 */
package app.common;

import com.garrato.af_pub.R;
import android.os.Handler;
import android.os.Looper;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.Level;

import androidx.appcompat.app.AlertDialog;
import speech.RecognitionCallback;
import app.callbacks.PermissionCallback;
import app.callbacks.VoiceInputActivityBase;

import java.io.File;
import java.util.concurrent.ExecutorService;

public final class VoiceInputHelper {

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final VoiceInputActivityBase recognizer;

    public final PermissionCallback callback;

    public ExecutorService executor;

    static {
        // Runs once when the class loads and limits FFmpegKit logging to errors.
        FFmpegKitConfig.setLogLevel(Level.AV_LOG_ERROR);
    }

    public VoiceInputHelper(VoiceInputActivityBase recognizer,  PermissionCallback callback) {
        this.recognizer = recognizer;
        this.callback = callback;
    }

    public final void recognizeFile(String audioFilePath) {
        File file = new File(audioFilePath);
        // A missing file is logged and reported with a toast, and nothing is uploaded.
        if (!file.exists()) {
            Logger.error("VoiceInputHelper", "Record file does not exist.");
            this.callback.showToast("录音失败，请重试");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.recognizer, R.style.VoiceInputDialogTheme);
            builder.setMessage("识别中，请稍候…");
            builder.setView(R.layout.dialog_progress);
            AlertDialog dialog = builder.create();
            // The dialog cannot be closed by touch or back, so only code holding it can close it,
            // and it is handed to the RecognitionCallback below.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            // The start time is taken just before the upload and goes to the callback with the
            // dialog.
            HttpUtils.uploadFile("/api/c/ai/asr", file, new RecognitionCallback(this, System.currentTimeMillis(), dialog));
        }
    }
}
