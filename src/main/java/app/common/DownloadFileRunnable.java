/*
 * Runs on the manager's executor to fetch the audio for one text into the target file, then hands
 * the result to DownloadAudioRunnable on the main thread.
 */
package app.common;

import app.audio.scripts.AudioResult;
import app.audio.scripts.ScriptsAudioHelper;

import java.io.File;

public final class DownloadFileRunnable implements Runnable {

    public final AudioGenerationManager manager;

    public final boolean trial;

    public final String text;

    public final File file;

    public final int requestId;

    public final AudioListener listener;

    public DownloadFileRunnable(AudioGenerationManager manager, boolean trial, String text, File file, int requestId, AudioListener listener) {
        this.manager = manager;
        this.trial = trial;
        this.text = text;
        this.file = file;
        this.requestId = requestId;
        this.listener = listener;
    }

    @Override
    public final void run() {
        AudioGenerationManager manager;
        File file = this.file;
        AudioResult audio;
        // Trial requests use the static trial download. Others use the client's script download.
        if (this.trial) {
            manager = this.manager;
            String text = this.text;
            // getClass() only forces a NullPointerException if recognizerClient is null, since the
            // static call itself does not need the instance.
            manager.recognizerClient.getClass();
            audio = ScriptsAudioHelper.downloadTrialAudio(text, file);
        } else {
            manager = this.manager;
            audio = manager.recognizerClient.downloadScriptAudio(this.text, file, true);
        }
        // The result is posted instead of handled here because listener callbacks and dialogs
        // belong on the main thread.
        manager.mainHandler.post(new DownloadAudioRunnable(this.manager, audio, this.text, this.file, this.requestId, this.listener));
    }
}
