/*
 * Handles the confirmation dialog result for segment generation. It records the "don't show again"
 * choice and then starts the same background segment download that generateSegments runs when no
 * dialog is needed.
 */
package app.common;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;

public final class GenerateAudioCallback implements BooleanCallback {

    public final AudioGenerationManager manager;

    /**
     * preferServer is stored in flag and passed on as DownloadSegmentsRunnable's trial argument.
     * activeId becomes the request id.
     */
    public GenerateAudioCallback(int activeId, AudioListener listener, AudioGenerationManager manager, ArrayList audios, boolean preferServer, File[] files, String[] identifiers) {
        this.manager = manager;
        this.segmentNames = identifiers;
        this.segmentFiles = files;
        this.pending = audios;
        this.requestId = activeId;
        this.flag = preferServer;
        this.listener = listener;
    }

    public final String[] segmentNames;

    public final File[] segmentFiles;

    public final ArrayList pending;

    public final int requestId;

    public final boolean flag;

    public final AudioListener listener;

    @Override
    public final void onResult(boolean dontShowAgain) {
        AudioGenerationManager manager = this.manager;
        manager.setWarningDismissed(dontShowAgain);
        String[] names = this.segmentNames;
        File[] arr = this.segmentFiles;
        ArrayList list = this.pending;
        AudioListener listener = this.listener;
        // The executor is created here as well, because this dialog can be the first thing to need
        // it.
        if (manager.executor == null) {
            manager.executor = Executors.newSingleThreadExecutor();
        }
        AppUtils.showLoadingDialog(manager.context, "正在生成语音...");
        // The request id and listener are passed through so that the later playback and failure
        // reports go to the caller of generateSegments.
        manager.executor.execute(new DownloadSegmentsRunnable(this.requestId, listener, manager, list, this.flag, arr, names));
    }
}
