/*
 * Runs on the manager's executor and downloads each missing sentence segment, in the order of the
 * pending indices, into its file. It stops at the first empty result and posts a MetricsTask with
 * that result and the listener. Otherwise it posts a ScriptGenerationRunnable with all the files,
 * the request id and the listener to the main thread.
 */
package app.common;

import android.text.TextUtils;
import android.util.Log;

import app.audio.scripts.AudioResult;
import app.audio.scripts.ScriptsAudioHelper;
import app.callbacks.ScriptGenerationRunnable;
import app.sync.MetricsTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class DownloadSegmentsRunnable implements Runnable {

    public final AudioGenerationManager manager;

    /**
     * Indices into files and segmentNames of the segments with no file on disk.
     */
    public final ArrayList pending;

    public final String[] segmentNames;

    public final boolean trial;

    public final File[] files;

    public final AudioListener listener;

    public final int requestId;

    public DownloadSegmentsRunnable(int requestId, AudioListener listener, AudioGenerationManager manager, ArrayList pending, boolean trial, File[] files, String[] segmentNames) {
        this.manager = manager;
        this.pending = pending;
        this.segmentNames = segmentNames;
        this.trial = trial;
        this.files = files;
        this.listener = listener;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        AudioGenerationManager manager = this.manager;
        manager.getClass();
        // Segments are fetched one at a time. With pending = [1, 3], if 1 succeeds and 3 comes
        // back empty, the file for 1 stays on disk and no playback is posted.
        Iterator it = this.pending.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            int index = ((Integer) it.next()).intValue();
            Log.d("AudioPlayerManager", "downloadMultiSegmentAudios: 去下载：" + this.segmentNames[index]);
            // trial picks the static trial download. Otherwise the client's script download is
            // used.
            AudioResult audio = this.trial ? ScriptsAudioHelper.downloadTrialAudio(this.segmentNames[index], this.files[index]) : manager.recognizerClient.downloadScriptAudio(this.segmentNames[index], this.files[index], true);
            // A segment without a body ends the download and reports the failure.
            if (TextUtils.isEmpty(audio.body)) {
                manager.mainHandler.post(new MetricsTask(audio, 3, this.listener));
                return;
            }
        }
        // This is reached only when every pending segment returned a body.
        manager.mainHandler.post(new ScriptGenerationRunnable(manager, this.files, this.requestId, this.listener, 2));
    }
}
