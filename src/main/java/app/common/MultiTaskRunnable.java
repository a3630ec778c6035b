/*
 * A Runnable whose kind picks one of three jobs and fixes how its four untyped fields are cast.
 * Kinds 0 and 1 check text for sensitive words before a save: with none found the
 * CompletionCallback goes ahead, otherwise the matches are highlighted and a confirmation dialog
 * is shown. Any other kind frees an AudioTrack, optionally reports that on a handler, and drops
 * one reference from AudioPlayerPool.
 */
package app.common;

import android.content.Context;
import android.media.AudioTrack;
import android.os.Handler;
import android.widget.EditText;

import app.scripts.ActivityRunnable;
import app.sync.MetricsTask;
import base.BaseActivity;
import playback.AudioPlayerPool;
import playback.AudioTrackHolder;
import app.callbacks.MultiTypeCallback;

import java.util.Iterator;
import java.util.List;

public final class MultiTaskRunnable implements Runnable {

    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * For kind 0: context, text, CompletionCallback, EditText. Kind 1: BaseActivity, text,
     * CompletionCallback, List of EditText. Others: AudioTrack, MultiTypeCallback or null,
     * Handler, AudioTrackHolder.
     */
    public MultiTaskRunnable(Object a, Object b, Object c, Object d, int kind) {
        this.kind = kind;
        this.first = a;
        this.second = b;
        this.third = c;
        this.fourth = d;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    Context context = (Context) this.first;
                    String text = (String) this.second;
                    String[] sensitiveWords = AppUtils.findSensitiveWords(context, text);
                    // An empty result means nothing to flag, so the save continues at once without
                    // a dialog.
                    if (sensitiveWords.length == 0) {
                        ((CompletionCallback) this.third).onComplete();
                        return;
                    } else {
                        AppUtils.highlightKeywords(context, (EditText) this.fourth, sensitiveWords);
                        // The CompletionCallback is wrapped in an ActivityRunnable of kind 22 and
                        // handed to the dialog, so the save is left to the dialog's outcome.
                        AppUtils.showSaveConfirmDialog(context, sensitiveWords, new ActivityRunnable(22, (CompletionCallback) this.third));
                        return;
                    }
                }
            case 1:
                {
                    BaseActivity context2 = (BaseActivity) this.first;
                    String text2 = (String) this.second;
                    String[] sensitiveWords2 = AppUtils.findSensitiveWords(context2, text2);
                    if (sensitiveWords2.length == 0) {
                        ((CompletionCallback) this.third).onComplete();
                        return;
                    }
                    // Same as kind 0, but every EditText in the list is highlighted with the same
                    // words.
                    Iterator it = ((List) this.fourth).iterator();
                    while (it.hasNext()) {
                        AppUtils.highlightKeywords(context2, (EditText) it.next(), sensitiveWords2);
                    }
                    AppUtils.showSaveConfirmDialog(context2, sensitiveWords2, new ActivityRunnable(22, (CompletionCallback) this.third));
                    return;
                }
            default:
                AudioTrack audioTrack = (AudioTrack) this.first;
                MultiTypeCallback multiTypeCallback = (MultiTypeCallback) this.second;
                Handler handler = (Handler) this.third;
                AudioTrackHolder audioTrackHolder = (AudioTrackHolder) this.fourth;
                try {
                    audioTrack.flush();
                    audioTrack.release();
                } finally {
                    // Posting to a handler whose looper thread has ended would do nothing, so the
                    // callback is skipped in that case.
                    if (multiTypeCallback != null && handler.getLooper().getThread().isAlive()) {
                        handler.post(new MetricsTask(multiTypeCallback, 17, audioTrackHolder));
                    }
                    // The shared count is changed under the pool lock. With refCount 2, the first
                    // release drops it to 1 and the second to 0, which shuts the pool executor
                    // down and clears it, ready to be created again.
                    synchronized (AudioPlayerPool.lock) {
                        int i = AudioPlayerPool.refCount - 1;
                        AudioPlayerPool.refCount = i;
                        if (i == 0) {
                            AudioPlayerPool.executor.shutdown();
                            AudioPlayerPool.executor = null;
                        }
                    }
                }
                return;
        }
    }
}
