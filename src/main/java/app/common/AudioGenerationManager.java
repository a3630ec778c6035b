/*
 * Generates speech audio for text, as one file or as sentence segments, plays it, and reports
 * progress through an AudioListener. Missing audio is downloaded on a single-thread executor that
 * is created on first use. Results come back through mainHandler. A confirmation dialog comes
 * first unless the request is a trial or the warning was turned off in preferences. activeId and
 * listener describe the current request. requestCounter acts as a token: each cancel and each
 * playback start bumps it, so DelayedResetRunnable ignores a completion that carries an older
 * value.
 */
package app.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.audio.scripts.ScriptsAudioHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AudioGenerationManager {

    public final Context context;

    public ScriptsAudioHelper recognizerClient;

    /**
     * Id of the request now playing, or -1 when none is.
     */
    public int activeId = -1;

    public int requestCounter = 0;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AudioListener listener;

    public ExecutorService executor;

    public AudioGenerationManager(Context context, ScriptsAudioHelper recognizerClient) {
        this.context = context;
        this.recognizerClient = recognizerClient;
    }

    /**
     * Stops whatever is current. It is also run first by generate and release, so at most one
     * request is ever live.
     */
    public void cancelCurrent() {
        if (this.recognizerClient != null) {
            this.recognizerClient.release();
        }
        // The id and listener are read before the fields are cleared, so onCancelled runs with the
        // manager already idle. The counter bump turns any pending completion for the old request
        // stale.
        int cancelled = this.activeId;
        AudioListener listener = this.listener;
        this.activeId = -1;
        this.listener = null;
        this.requestCounter++;
        if (cancelled != -1 && listener != null) {
            listener.onCancelled(cancelled);
        }
    }

    /**
     * Single-file path with request id -1, so DownloadAudioRunnable only calls onFileReady and
     * starts no playback.
     */
    public void generate(String text, boolean trial, AudioListener listener) {
        cancelCurrent();
        File file = this.recognizerClient.audioFile(text, true);
        CallbackAdapter callback = new CallbackAdapter(this, text, file, trial, listener);
        if (!shouldShowWarning() || trial) {
            generateFile(text, file, -1, trial, listener);
        } else {
            AppUtils.showConfirmDialog(this.context, "提示", "生成语音将消耗语音点数，是否继续？", "继续", "取消", callback);
        }
    }

    public void generateSegments(String text, int requestId, boolean trial, AudioListener listener) {
        int previousId = this.activeId;
        // Asking again for the id that is already active stops it instead of restarting it.
        if (previousId == requestId) {
            cancelCurrent();
            return;
        }
        AudioListener old = this.listener;
        if (this.recognizerClient != null) {
            this.recognizerClient.release();
        }
        this.activeId = -1;
        this.requestCounter++;
        this.listener = null;
        if (previousId != -1 && old != null) {
            old.onCancelled(previousId);
        }
        // The new listener is set only after the old one has been notified, so only the old one
        // gets onCancelled.
        this.listener = listener;
        this.recognizerClient.getClass();
        String[] segmentNames = AppUtils.splitSentences(text);
        File[] segmentFiles = new File[segmentNames.length];
        ArrayList pending = new ArrayList<>();
        // Only segments whose file is not on disk are queued. For example, three sentences with
        // files for 0 and 2 already cached give pending = [1].
        for (int i = 0; i < segmentNames.length; i++) {
            segmentFiles[i] = this.recognizerClient.audioFile(segmentNames[i], true);
            if (!segmentFiles[i].exists()) {
                pending.add(Integer.valueOf(i));
            }
        }
        if (!pending.isEmpty()) {
            if (shouldShowWarning() && !trial) {
                GenerateAudioCallback callback = new GenerateAudioCallback(requestId, listener, this, pending, trial, segmentFiles, segmentNames);
                AppUtils.showConfirmDialog(this.context, "提示", "生成语音将消耗语音点数，是否继续？", "继续", "取消", callback);
                return;
            }
            if (this.executor == null) {
                this.executor = Executors.newSingleThreadExecutor();
            }
            AppUtils.showLoadingDialog(this.context, "正在生成语音...");
            this.executor.execute(new DownloadSegmentsRunnable(requestId, listener, this, pending, trial, segmentFiles, segmentNames));
            return;
        }
        // Every segment is cached, so playback starts at once under a fresh token that
        // ResultPoster carries to the completion check.
        int token = ++this.requestCounter;
        this.activeId = requestId;
        listener.onStarted(requestId);
        this.recognizerClient.playAudios(segmentFiles, new ResultPoster(this, token, requestId, 0));
    }

    public void generateFile(String text, File file, int requestId, boolean trial, AudioListener listener) {
        if (this.executor == null) {
            this.executor = Executors.newSingleThreadExecutor();
        }
        AppUtils.showLoadingDialog(this.context, "正在生成语音...");
        this.executor.execute(new DownloadFileRunnable(this, trial, text, file, requestId, listener));
    }

    /**
     * Plays one downloaded file under a new token and closes the loading dialog that generateFile
     * opened.
     */
    public void downloadFile(File file, int requestId, AudioListener listener) {
        int token = ++this.requestCounter;
        this.activeId = requestId;
        listener.onStarted(requestId);
        this.recognizerClient.playAudios(new File[]{file}, new ResultPoster(this, token, requestId, 1));
        AppUtils.dismissCurrentDialog();
    }

    public void setWarningDismissed(boolean dismissed) {
        this.context.getSharedPreferences("AudioScriptsPrefs", Context.MODE_PRIVATE).edit().putBoolean("dont_show_audio_warning", dismissed).apply();
    }

    public void release() {
        cancelCurrent();
        if (this.executor != null) {
            // shutdownNow interrupts a running download. Clearing mainHandler drops results and
            // resets that have not yet been delivered.
            this.executor.shutdownNow();
        }
        this.mainHandler.removeCallbacksAndMessages((Object) null);
    }

    public boolean shouldShowWarning() {
        // The stored flag defaults to false, so the warning shows until the user opts out.
        return !this.context.getSharedPreferences("AudioScriptsPrefs", Context.MODE_PRIVATE).getBoolean("dont_show_audio_warning", false);
    }
}
