/*
 * Runs on the main thread with the result of a single-file download. It closes the loading dialog,
 * then either reports the file as ready (and plays it when a real request id was given) or reports
 * an empty or failed result.
 */
package app.common;

import android.text.TextUtils;

import app.audio.scripts.AudioResult;

import java.io.File;

public final class DownloadAudioRunnable implements Runnable {

    public final AudioGenerationManager manager;

    public final AudioResult result;

    public final String text;

    public final File file;

    public final int requestId;

    public final AudioListener listener;

    public DownloadAudioRunnable(AudioGenerationManager manager, AudioResult result, String text, File file, int requestId, AudioListener listener) {
        this.manager = manager;
        this.result = result;
        this.text = text;
        this.file = file;
        this.requestId = requestId;
        this.listener = listener;
    }

    @Override
    public final void run() {
        AudioGenerationManager manager = this.manager;
        manager.getClass();
        AppUtils.dismissCurrentDialog();
        AudioResult result = this.result;
        // A non-empty body counts as success whatever the success flag says.
        if (!TextUtils.isEmpty(result.body)) {
            AudioListener listener = this.listener;
            File file = this.file;
            listener.onFileReady(this.text);
            // -1 comes from generate, which only wants the file. GenerateSingleCallback passes a
            // real id, so downloadFile starts playback.
            if (this.requestId != -1) {
                manager.downloadFile(file, this.requestId, this.listener);
                return;
            }
            return;
        }
        boolean success = result.success;
        AudioListener listener2 = this.listener;
        // With no body, success decides between onEmpty and onError.
        if (success) {
            listener2.onEmpty();
        } else {
            listener2.onError();
        }
    }
}
