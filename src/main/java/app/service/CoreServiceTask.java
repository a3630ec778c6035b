/*
 * Carries out one of three CoreService jobs picked by mode. Mode 0 tears down the running plan: it
 * stops and releases the music, intro and script players, drops handlers, receivers and the
 * floating window, and stops the countdown scheduler. It then broadcasts plan_stopped, which
 * CoreServiceReceiver mode 1 turns into a cleared selection, and stops the service. Mode 1 reacts
 * to the first streaming-start report by starting the players and the countdown reporting. Any
 * other mode re-queues worker message 2 every three seconds while the service is serving and not
 * stopping.
 */
package app.service;

import android.content.Context;
import app.audio.EnvVolumePlayer;
import app.audio.MusicPlayer;
import app.audio.VoicePlayer;
import app.audio.scripts.ScriptBlock;
import app.audio.scripts.ScriptsLoader;
import app.audio.scripts.ScriptsPlayer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.common.CoreHolder;
import app.common.Logger;
import app.floating.FloatingWindow;
import androidx.media3.exoplayer.ExoPlayer;
import app.scripts.ActivityRunnable;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.garrato.af_pub.core.CoreService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

// mode 0: delayed clean-up, mode 1: streaming started, otherwise: re-post message 2
public final class CoreServiceTask implements Runnable {
    public final int mode;
    public final CoreService service;

    public CoreServiceTask(CoreService service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                // Clean-up dereferences interactionThread, floatingWindow and plan without null
                // checks and then nulls them, so it can run only once per started plan; a second
                // run throws NullPointerException.
                CoreService service = this.service;
                // Clearing the main handler first keeps queued work from running against the
                // fields nulled below.
                service.mainHandler.removeCallbacksAndMessages(null);
                service.workerHandler = null;
                // quit() ends the interaction looper and discards any messages still queued.
                service.interactionThread.quit();
                service.interactionThread = null;
                service.creditManager = null;
                if (service.sessionLock != null) {
                    service.sessionLock = null;
                }
                LocalBroadcastManager broadcastManager = service.broadcastManager;
                if (broadcastManager != null) {
                    broadcastManager.unregisterReceiver(service.playbackReceiver);
                    service.broadcastManager = null;
                }

                // Pending items and queued tracks are dropped before the players are released.
                service.pendingItems.clear();
                MusicPlayer musicPlayer = service.musicPlayer;
                if (musicPlayer != null) {
                    ExoPlayer player = musicPlayer.player;
                    // Stops only a player that reports state 3 with play-when-ready set and no
                    // playback suppression (reason 0).
                    if (player != null && player.getPlaybackState() == 3 && player.getPlayWhenReady()) {
                        if (player.getPlaybackSuppressionReason() == 0) {
                            musicPlayer.player.stop();
                        }
                    }
                    musicPlayer.pendingTracks.clear();
                    // The music player's volume receiver is unregistered; the player is then
                    // released and nulled so that no later call reaches the released instance.
                    LocalBroadcastManager.getInstance(musicPlayer.context).unregisterReceiver(musicPlayer.volumeReceiver);
                    ExoPlayer current = musicPlayer.player;
                    if (current != null) {
                        current.release();
                        musicPlayer.player = null;
                    }
                    service.musicPlayer = null;
                }

                EnvVolumePlayer envPlayer = service.introPlayer;
                if (envPlayer != null) {
                    // The intro player is dereferenced without a null check: it is paused, its
                    // pending volume callback and receiver are removed, and then it is stopped and
                    // released.
                    envPlayer.player.setPlayWhenReady(false);
                    envPlayer.mainHandler.removeCallbacks(envPlayer.volumeListener);
                    LocalBroadcastManager.getInstance(envPlayer.context).unregisterReceiver(envPlayer.volumeObserver);
                    ExoPlayer player = envPlayer.player;
                    player.stop();
                    player.release();
                    service.introPlayer = null;
                }

                ScriptsPlayer scriptsPlayer = service.scriptPlayer;
                if (scriptsPlayer != null) {
                    scriptsPlayer.stop();
                    LocalBroadcastManager.getInstance(scriptsPlayer.context).unregisterReceiver(scriptsPlayer.volumeReceiver);
                    ScriptsLoader loader = scriptsPlayer.loader;
                    ArrayList blocks = loader.blocks;
                    // Each block is reset before the list is cleared; the loader stays usable
                    // with no blocks.
                    for (ScriptBlock block : (ArrayList<ScriptBlock>) blocks) {
                        block.resetRemaining();
                    }
                    blocks.clear();
                    loader.productBlock = null;
                    VoicePlayer voicePlayer = scriptsPlayer.voicePlayer;
                    // Audio is stopped before the main and secondary ExoPlayers are released.
                    voicePlayer.stopAudio();
                    voicePlayer.mainPlayer.release();
                    ExoPlayer secondary = voicePlayer.secondaryPlayer;
                    if (secondary != null) {
                        secondary.release();
                        voicePlayer.secondaryPlayer = null;
                    }
                    // The session teardown order is callback handler, then callback, and release
                    // last.
                    int sdkInt = Build.VERSION.SDK_INT;
                    MediaSession mediaSession = voicePlayer.mediaSession;
                    // On API level 27 only, the MediaSession's private mCallback field is read by
                    // reflection and its Handler's pending messages are cleared; any failure is
                    // logged and teardown continues.
                    if (sdkInt == 27) {
                        try {
                            Field declaredField = mediaSession.getClass().getDeclaredField("mCallback");
                            declaredField.setAccessible(true);
                            Handler handler = (Handler) declaredField.get(mediaSession);
                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                            }
                        } catch (Exception e) {
                            Log.w("MediaSessionCompat",
                                    "Exception happened while accessing MediaSession.mCallback.", e);
                        }
                    }
                    mediaSession.setCallback(null);
                    mediaSession.release();
                    // Audio focus is given up with the same request object the voice player holds.
                    voicePlayer.audioManager.abandonAudioFocusRequest(voicePlayer.focusRequest);
                    service.scriptPlayer = null;
                }

                // Flags return to their idle values; serving set to false stops the default mode
                // from re-posting message 2.
                service.demonstration = false;
                service.initialized = false;
                service.serving = false;
                service.stopping = false;
                FloatingWindow floatingWindow = service.floatingWindow;
                View rootView = floatingWindow.rootView;
                // removeView runs only while the window view is still attached.
                if (rootView.getParent() != null) {
                    floatingWindow.windowManager.removeView(rootView);
                }

                service.floatingWindow = null;
                CoreHolder timer = service.countdownTimer;
                if (timer != null) {
                    // The reporting task is cancelled with interruption and its scheduler shut
                    // down, so this timer cannot schedule again.
                    Future future = (ScheduledFuture)timer.holder;
                    if (future != null) {
                        future.cancel(true);
                        timer.holder = null;
                    }

                    timer.started = false;
                    ((ScheduledExecutorService)timer.scheduler).shutdown();
                }

                // The plan id is read before plan is nulled, and setPackage limits delivery to
                // this app's receivers.
                Intent intent = new Intent("com.garrato.af_pub.plan_stopped");
                intent.putExtra("plan_id", service.plan.getId());
                intent.setPackage(service.getPackageName());
                service.sendBroadcast(intent);
                service.plan = null;
                // stopForeground(true) also removes the ongoing notification before stopSelf ends
                // the service.
                service.stopForeground(true);
                service.stopSelf();
                Logger.debug("CoreService", "Delayed clean-up done.");
                break;
            }
            case 1: {
                CoreService service = this.service;
                // A start report that arrives during clean-up is only logged.
                if (service.stopping) {
                    String msg = "THIS SHOULD BE RARE: Received streaming state update durating cleaning up: " + "STREAMING_STATE_START";
                    Logger.warn("CoreService", msg);
                } else if (1 != service.serviceState) {
                    service.serviceState = 1;
                    Logger.debug("CoreService", "Streaming started.");
                    MusicPlayer musicPlayer = service.musicPlayer;
                    if (musicPlayer != null) {
                        Uri[] tracks = musicPlayer.tracks;
                        // showConfirm is reached only when tracks exist; a null or empty array is
                        // logged as an error.
                        if (tracks != null && tracks.length > 0) {
                            musicPlayer.showConfirm();
                        } else {
                            Logger.error("MusicPlayer", "No music to play.");
                        }
                    }

                    EnvVolumePlayer envPlayer = service.introPlayer;
                    if (envPlayer != null) {
                        ExoPlayer player = envPlayer.player;
                        // Intro playback starts if it is paused; the volume listener is removed
                        // before it is reposted, so only one runs, 15000 ms later.
                        if (!player.getPlayWhenReady()) {
                            player.setPlayWhenReady(true);
                        }

                        Handler handler = envPlayer.mainHandler;
                        Runnable volumeListener = envPlayer.volumeListener;
                        handler.removeCallbacks(volumeListener);
                        handler.postDelayed(volumeListener, 15000L);
                    }

                    ScriptsPlayer scriptsPlayer = service.scriptPlayer;
                    if (scriptsPlayer != null) {
                        // streaming is set in every case, but playNext runs only if some block has
                        // at least one item.
                        scriptsPlayer.streaming = true;
                        boolean hasText = false;
                        Iterator iterator = scriptsPlayer.loader.blocks.iterator();
                        while (iterator.hasNext()) {
                            Object[] items = ((ScriptBlock) iterator.next()).items;
                            if ((items == null ? 0 : items.length) > 0) {
                                hasText = true;
                                break;
                            }
                        }

                        if (hasText) {
                            scriptsPlayer.playNext();
                        }
                    }

                    // workerHandler must exist by now, because message 9 is sent without a null
                    // check.
                    service.workerHandler.sendEmptyMessage(9);
                    CoreHolder timer = service.countdownTimer;
                    // countdownTimer must be non-null here, and it starts only once. lastTime is
                    // set to now, and retryCount is the stored Unreported_Live_duration in seconds
                    // (5 gives 300). The ActivityRunnable first runs after 3 s, and then 60 s
                    // after each run ends.
                    if (!timer.started) {
                        timer.started = true;
                        timer.lastTime = System.currentTimeMillis();
                        SharedPreferences preferences = ((CoreService) timer.context).getSharedPreferences("account_info", Context.MODE_PRIVATE);
                        timer.retryCount = preferences.getInt("Unreported_Live_duration", 0) * 60;
                        Runnable runnable = new ActivityRunnable(26, timer);
                        TimeUnit timeUnit = TimeUnit.SECONDS;
                        timer.holder = ((ScheduledExecutorService)timer.scheduler).scheduleWithFixedDelay(runnable, 3L, 60L, timeUnit);
                    }
                }
                break;
            }
            default: {
                CoreService service1 = this.service;
                // Removing before resending keeps at most one message 2 queued; the 3000 ms repost
                // happens only while the service is serving and not stopping.
                service1.workerHandler.removeMessages(2);
                if (service1.serving && !service1.stopping) {
                    service1.workerHandler.sendEmptyMessageDelayed(2, 3000L);
                }
            }
        }
    }
}
