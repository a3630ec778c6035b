/*
 * Handles the confirmation dialog result for a single file that has a request id. It saves the
 * "don't show again" choice, then calls generateFile with that id so the file plays once it is
 * downloaded.
 */
package app.common;

import app.scripts.MultiTaskHandler;

import java.io.File;

public final class GenerateSingleCallback implements BooleanCallback {

    public final AudioGenerationManager manager;

    public final String text;

    public final File file;

    public final int requestId;

    public final boolean trial;

    /**
     * Passed to generateFile as its AudioListener, so MultiTaskHandler has to be an AudioListener
     * subtype.
     */
    public final MultiTaskHandler listener;

    public GenerateSingleCallback(AudioGenerationManager manager, String text, File file, int requestId, boolean trial, MultiTaskHandler listener) {
        this.manager = manager;
        this.text = text;
        this.file = file;
        this.requestId = requestId;
        this.trial = trial;
        this.listener = listener;
    }

    @Override
    public final void onResult(boolean dontShowAgain) {
        AudioGenerationManager audioGenerationManager = this.manager;
        audioGenerationManager.setWarningDismissed(dontShowAgain);
        File file = this.file;
        MultiTaskHandler audioListener = this.listener;
        // Unlike CallbackAdapter, which always passes -1, this keeps requestId, so
        // DownloadAudioRunnable goes on to downloadFile and plays the file.
        audioGenerationManager.generateFile(this.text, file, this.requestId, this.trial, audioListener);
    }
}
