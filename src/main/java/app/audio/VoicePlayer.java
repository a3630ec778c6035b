/*
 * Plays queued voice clips, beeps and clipped silences through one ExoPlayer, keeping the `tasks`
 * list index-for-index in step with the player's playlist so that a media item index also looks up
 * its request. `insertAudioTask` inserts into both lists, may add a rate-limited beep first, and
 * starts an idle player. Starting playback also starts a random speed and volume variation when
 * dynamic mode is on. `scheduleSecondaryVoice` posts work on the main-looper handler, timed from
 * the current item's duration. `stopAudio` empties both lists and cancels every posted callback.
 */
package app.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.media.session.MediaSession;

import app.common.Logger;
import app.dispatch.MessageTask;
import app.media.seek.DispatchingCallback;
import app.text.StringUtils;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.exoplayer.ExoPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public final class VoicePlayer {
    private static final String TAG = "VoicePlayer";

    public final Context context;

    public final Handler handler;
    public final ExoPlayer mainPlayer;
    public final MediaSession mediaSession;
    public final AudioManager audioManager;
    public final AudioFocusRequest focusRequest;

    public ExoPlayer secondaryPlayer;

    // dynamic mode properties
    public final boolean dynamicMode;
    /**
     * When true, `insertAudioTask` does not start an idle player and `dynamicallyPlay` changes
     * nothing.
     */
    public boolean suppressed = false;
    public float volume;

    /**
     * Holds one entry per playlist item in the same order, so every insert here must be mirrored
     * by an insert at the same index in `mainPlayer`.
     */
    public final ArrayList<DownloadRequest> tasks = new ArrayList<>();
    /**
     * -1 means no beep has been queued yet; otherwise the wall-clock time of the last queued beep.
     */
    public long lastBeepTime = -1;

    public final HashMap<String, String[]> cache = new HashMap<>();
    public long scheduledTime = -1;

    public final DispatchingCallback listener;
    public final String label;

    public VoicePlayer(Context context, String label, boolean dynamic, DispatchingCallback listener) {
        this.context = context;
        this.label = label;
        this.dynamicMode = dynamic;
        this.listener = listener;

        // Falls back to full volume (1) when no setting is stored; `dynamicallyPlay` varies around
        // this value.
        this.volume = context.getSharedPreferences("common_settings", Context.MODE_PRIVATE)
                .getFloat("vocal_volume", 1f);
        this.mainPlayer = new ExoPlayer.Builder(context).build();
        // 0 is ExoPlayer's repeat-off mode, so the playlist plays through once.
        mainPlayer.setRepeatMode(0);
        mainPlayer.addListener(new VoicePlayerListener(this, label));

        this.mediaSession = new MediaSession(context, TAG);
        MediaSession.Callback sessionCallback = new MediaSession.Callback() { };
        mediaSession.setCallback(sessionCallback, new Handler());
        mediaSession.setActive(true);
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        final AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        this.focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(audioAttributes)
                .setAcceptsDelayedFocusGain(false)
                .setOnAudioFocusChangeListener(new NoOpAudioFocusListener())
                .build();
        // Focus is requested once, at construction, with a listener that ignores focus changes.
        audioManager.requestAudioFocus(focusRequest);

        this.handler = new Handler(Looper.getMainLooper());
    }

    public final void stopAudio() {
        tasks.clear();
        mainPlayer.stop();
        mainPlayer.clearMediaItems();
        // State 1 is ExoPlayer's idle state, so an idle secondary player is left alone.
        if (secondaryPlayer != null
                && secondaryPlayer.getPlaybackState() != 1
        ) {
            secondaryPlayer.stop();
            secondaryPlayer.clearMediaItems();
        }
        // Cancels all pending handler work, including the secondary-voice timers and the dynamic
        // variation loop.
        handler.removeCallbacksAndMessages(null);
    }

    public final void playBeepAlert(boolean immediately) {
        long highTime = System.currentTimeMillis();
        // The very first call always queues the double beep at the front, whatever `immediately`
        // is.
        if (lastBeepTime < 0) {
            insertBeep(0, "asset:///audios/beep_double.aac");
            lastBeepTime = highTime;
        } else if (highTime - lastBeepTime >= 60000L) {
            int insertIndex = tasks.size();
            if (immediately) {
                insertIndex = 0;
                insertBeep(insertIndex, "asset:///audios/beep_single.aac");
                // After inserting at the front, jumping to item 0 at its default position makes
                // the beep play now instead of after the current item.
                mainPlayer.seekTo(0, -9223372036854775807L);
            } else {
                insertBeep(insertIndex, "asset:///audios/beep_single.aac");
            }
            lastBeepTime = highTime;
        }
    }

    /**
     * 在 tasks 里添加一个音频提醒
     */
    public final void insertBeep(int index, String url) {
        Uri uri = Uri.parse(url);
        MediaItem item = MediaItem.fromUri(uri);
        // Type 9 marks the entry as a beep, which `hasNextPlayable` skips.
        tasks.add(index, new DownloadRequest(
                url,
                9,
                0,
                -1
        ));
        mainPlayer.addMediaItem(
                index,
                item
        );
        Logger.verbose(TAG, "Play Beep: " + url);
    }

    /**
     * Whether a task other than silence or a beep follows the current one.
     */
    public final boolean hasNextPlayable() {
        int index = mainPlayer.getCurrentMediaItemIndex() + 1;
        boolean has = false;

        while (index < tasks.size()) {
            if (tasks.get(index).type == 8
                    || tasks.get(index).type == 9) {
                index++;
            } else {
                has = true;
                break;
            }
        }
        return has;
    }

    public final void insertAudioTask(DownloadRequest downloadRequest) {
        MediaItem.ClippingConfiguration clipping = MediaItem.ClippingConfiguration.UNSET;
        Uri uri;
        if (downloadRequest.type != 8) {
            // Any beep is appended before `index` is computed below, so the task lands after the
            // beep.
            playBeepAlert(false);
            uri = Uri.parse(downloadRequest.url);
        } else {
            // Silence: play only the last part of a 15s silent clip
            uri = Uri.parse("asset:///audios/silence_15s.mp3");
            MediaItem.ClippingConfiguration.Builder silenceClipping = new MediaItem.ClippingConfiguration.Builder();
            // Example: a 4000 ms silence starts the clip at 15000 - 4000 = 11000 ms.
            long start = 15000 - downloadRequest.durationMs;
            silenceClipping.setStartPositionMs(start);
            clipping = silenceClipping.build();
        }
        Logger.verbose(TAG, "Play Audio task: " + downloadRequest);
        MediaItem item = new MediaItem.Builder().setUri(uri).setClippingConfiguration(clipping).build();
        ArrayList<DownloadRequest> items = tasks;
        int index = items.size();
        // Type 7 requests go just before the first later entry that is neither type 7 nor
        // repeating; e.g. with current index 2 and tasks [a, b, c, t7, x], index becomes 4. If no
        // such entry exists, they are appended.
        if (downloadRequest.type == 7) {
            int currentIndex = mainPlayer.getCurrentMediaItemIndex();
            if (currentIndex >= 0 && currentIndex < items.size()) {
                for (int i = currentIndex + 1; i < items.size(); i++) {
                    DownloadRequest currentItem = items.get(i);
                    if (currentItem.type == 7
                            || currentItem.repeatCount > 0) {
                        continue;
                    }
                    index = i;
                    break;
                }
            }
        }
        Logger.verbose(TAG, String.format("Insert audio task at %d, currentIndex %d, play list count %d, task list size %d",
                index,
                mainPlayer.getCurrentMediaItemIndex(),
                mainPlayer.getCurrentTimeline().getWindowCount(),
                items.size()
        ));
        items.add(index, downloadRequest);
        mainPlayer.addMediaItem(
                index,
                item
        );

        // Only an idle player is started, and stale posted callbacks are cleared first so that old
        // timers do not run against the new playback.
        if (!suppressed && mainPlayer.getPlaybackState() == 1) {
            Logger.debug(TAG, "Start main player.");
            handler.removeCallbacksAndMessages(null);
            mainPlayer.prepare();
            mainPlayer.setPlayWhenReady(true);
            dynamicallyPlay();
        }
    }

    public final void scheduleSecondaryVoice() {
        // Guards against a playlist that is ahead of or out of step with `tasks`.
        if (mainPlayer.getCurrentMediaItemIndex() >= tasks.size()) {
            return;
        }
        final DownloadRequest downloadRequest =
                tasks.get(mainPlayer.getCurrentMediaItemIndex());
        switch (downloadRequest.type) {
            case 1:
            case 2:
            case 3:
            case 4:
                // ExoPlayer returns its unset-time constant until the item's duration is known.
                long duration = mainPlayer.getDuration();
                if (duration != -9223372036854775807L) {
                    // Fires 200 ms before the current item ends, e.g. 3000 ms gives 2800 ms, and
                    // is clamped to 0 for clips shorter than 200 ms.
                    long delayMillis = Math.max(duration - 200L, 0L);
                    Logger.verbose(TAG,
                            String.format("Schedule secondary voice in %dms", delayMillis));
                    handler.postDelayed(new MessageTask(
                                    this,
                                    27,
                                    downloadRequest
                            ),
                            delayMillis
                    );
                } else {
                    Logger.debug(TAG, "Main Player not ready, try rescheduling secondary voice soon.");
                    // Per the log, this retries the scheduling 100 ms later, once the duration may
                    // be known.
                    handler.postDelayed(new DeferredAction(this, 1), 100);
                }
                break;
        }
    }

    public final void dynamicallyPlay() {
        if (!dynamicMode || suppressed) {
            return;
        }
        Random random = new Random();
        // Speed and pitch vary within ±3%, e.g. `nextFloat()` 0.75 gives 1 + 0.5 × 0.03 = 1.015.
        float speed = 1 + (random.nextFloat() * 2 - 1) * 0.03f;
        // Volume varies within ±10% around the stored volume, using a second random draw.
        float volume = this.volume * (1 + (random.nextFloat() * 2 - 1) * 0.1f);
        mainPlayer.setPlaybackParameters(new PlaybackParameters(speed, speed));
        mainPlayer.setVolume(volume);
        Logger.verbose(TAG,
                String.format("dynamicallyPlay, speed&pitch: %f, volume: %f", speed, volume));
        // The next step is posted 5000–7999 ms later.
        int duration = 5000 + random.nextInt(3000);
        handler.postDelayed(new DeferredAction(this, 0), duration);
    }
}
