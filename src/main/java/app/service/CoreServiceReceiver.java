/*
 * Dispatches each broadcast to one of six handlers chosen by the mode fixed at construction, and
 * casts target to the type that handler needs. A target of another type therefore fails with
 * ClassCastException on the first broadcast, and any mode other than 0, 1, 3, 4, 6 and 7 ignores
 * every broadcast. Mode 0 drives CoreService's script player for the mute, product-change and
 * time-report actions. Mode 1 mirrors plan activation into HomeFragmentPlan and its list adapter.
 * Modes 3, 4 and 6 apply a new volume to their player and persist it in common_settings, and mode
 * 7 checks a finished download for UpgradeManager and then starts or defers the APK install.
 */
package app.service;

import app.adapters.PlanListAdapter;
import app.audio.DownloadRequest;
import app.audio.EnvVolumePlayer;
import app.audio.MusicPlayer;
import app.audio.VoicePlayer;
import app.audio.scripts.ProductDescBlock;
import app.audio.scripts.ProductDescScriptInfo;
import app.audio.scripts.ScriptItem;
import app.audio.scripts.ScriptsPlayer;
import app.common.Logger;
import app.common.UpgradeManager;
import app.lifecycle.ForegroundTracker;
import app.media.seek.DispatchingCallback;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import androidx.media3.exoplayer.ExoPlayer;

import com.garrato.af_pub.R;
import com.garrato.af_pub.core.CoreService;
import com.garrato.af_pub.fragment.HomeFragmentPlan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * One receiver type whose behaviour depends on mode. The type of target depends on mode too: 0
 * CoreService, 1 HomeFragmentPlan, 3 EnvVolumePlayer, 4 MusicPlayer, 6 ScriptsPlayer and 7
 * UpgradeManager.
 */
public final class CoreServiceReceiver extends BroadcastReceiver {
    /**
     * Selects the branch in onReceive; the same value must be used with a matching target type.
     */
    public final int mode;
    /**
     * Cast in each branch to the type that branch expects, without a prior type check.
     */
    public final Object target;

    public CoreServiceReceiver(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Each branch reads its extras, compares them with the current state and acts only on a
     * change, except mode 6, which writes its preference on every broadcast.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        switch (mode) {
            case 0: {
                String action = intent.getAction();
                if ("mute_scripts_player".equals(action)) {
                    // A missing mute extra reads as false, which is handled as an unmute request.
                    boolean mute = intent.getBooleanExtra("mute", false);
                    Logger.debug("CoreService", "Receive mute command: " + mute);
                    CoreService service = (CoreService) target;
                    // This branch uses service.initialized as the stored mute flag, so a command
                    // equal to the current flag is ignored.
                    if (mute != service.initialized) {
                        service.initialized = mute;
                        // UI and player changes need a script player; without one, only the flag
                        // is stored.
                        if (service.scriptPlayer != null) {
                            // Muting shows the voice_muted hint; unmuting passes a null hint here,
                            // and the product name is restored further down.
                            service.floatingWindow.updateScriptHint(mute ? service.getString(R.string.voice_muted) : null, !mute);
                            CoreService service2 = (CoreService) target;
                            service2.floatingWindow.setTitle(service2.getString(mute ? R.string.voice_off : R.string.voice_on));
                            ScriptsPlayer player = ((CoreService) target).scriptPlayer;
                            VoicePlayer voicePlayer = player.voicePlayer;
                            // VoicePlayer.suppressed is tracked separately, so the player side
                            // runs only when it is out of step with the request.
                            if (mute != voicePlayer.suppressed) {
                                voicePlayer.suppressed = mute;
                                ArrayList tasks = voicePlayer.tasks;
                                ExoPlayer mainPlayer = voicePlayer.mainPlayer;
                                // Muting pauses playback, drops the item now playing from both the
                                // task list and the ExoPlayer playlist, stops and clears the
                                // secondary player, and clears pending handler work.
                                if (mute) {
                                    int currentIndex = mainPlayer.getCurrentMediaItemIndex();
                                    int playListCount = mainPlayer.getCurrentTimeline().getWindowCount();
                                    int taskListSize = tasks.size();
                                    Logger.verbose("VoicePlayer", String.format("handleMute currentIndex %d, play list count %d, task list size %d", currentIndex, playListCount, taskListSize));
                                    // tasks and the playlist are expected to stay index-aligned; a
                                    // mismatch is only logged, and the bounds check below keeps
                                    // the removals in range (for example, index 2 with 2 tasks
                                    // skips removal).
                                    if (currentIndex < 0 || playListCount != taskListSize) {
                                        Logger.error("VoicePlayer", "Unexpected status.");
                                    }

                                    mainPlayer.setPlayWhenReady(false);
                                    if(currentIndex >= 0 && currentIndex < taskListSize) {
                                        tasks.remove(currentIndex);
                                        mainPlayer.removeMediaItems(currentIndex, currentIndex + 1);
                                    }

                                    ExoPlayer secondary = voicePlayer.secondaryPlayer;
                                    if(secondary != null) {
                                        secondary.stop();
                                        voicePlayer.secondaryPlayer.clearMediaItems();
                                    }

                                    // A null token removes every pending callback and message on
                                    // the voice handler.
                                    voicePlayer.handler.removeCallbacksAndMessages(null);
                                } else {
                                    int playListCount = mainPlayer.getCurrentTimeline().getWindowCount();
                                    int taskListSize = tasks.size();
                                    // On unmute, tasks of type 9 are purged only while the
                                    // playlist and the task list still line up; after a mismatch
                                    // is logged, nothing is removed.
                                    if (playListCount != taskListSize) {
                                        Logger.error("VoicePlayer", "Unexpected status.");
                                    } else if(taskListSize > 0) {
                                        // Iterating from the end keeps the indexes of entries not
                                        // yet visited valid after each removal; removing index 2
                                        // of 3 leaves indexes 0 and 1 unchanged.
                                        for (int i = taskListSize - 1; i >= 0; i--) {
                                            DownloadRequest task = (DownloadRequest) tasks.get(i);
                                            if (9 == task.type) {
                                                mainPlayer.removeMediaItems(i, i + 1);
                                                tasks.remove(i);
                                            }
                                        }
                                    }

                                    voicePlayer.lastBeepTime = System.currentTimeMillis() - 60000L;
                                    voicePlayer.playBeepAlert(true);
                                    // Playback resumes and dynamicallyPlay runs; if nothing
                                    // playable is left, the listener's ScriptsPlayer is asked for
                                    // the next script directly.
                                    mainPlayer.setPlayWhenReady(true);
                                    voicePlayer.dynamicallyPlay();
                                    if (!voicePlayer.hasNextPlayable()) {
                                        DispatchingCallback callback = voicePlayer.listener;
                                        if (callback != null) {
                                            ((ScriptsPlayer)callback.target).playNext();
                                        }
                                    }
                                }
                            }

                            // After an unmute, the floating-window hint returns to the current
                            // product name, or to null when no product block is loaded.
                            if (!mute) {
                                CoreService playerService = player.service;
                                if (playerService != null) {
                                    ProductDescBlock productBlock = player.loader.productBlock;
                                    ProductDescScriptInfo scriptInfo = productBlock == null ? null : productBlock.info;
                                    // This reads initialized on the player's own service, so the
                                    // hint is skipped while that service still counts as muted.
                                    if (!playerService.initialized) {
                                        playerService.floatingWindow.updateScriptHint(scriptInfo == null ? null : scriptInfo.productName, true);
                                    }
                                }
                            }
                        }
                    }
                } else if ("promotion_mode_changed".equals(action)) {
                    CoreService.throwWrongCall();
                    throw null;
                } else if ("send_batch_comments".equals(action)) {
                    CoreService.throwWrongCall();
                    throw null;
                } else if ("intro_products_changed".equals(action)) {
                    String[] productIds = intent.getStringArrayExtra("products");
                    Logger.debug("CoreService", "语音讲解商品发生变化:" + Arrays.toString(productIds));
                    // A product change resets the script player in order: stop audio, swap the
                    // product block, clear history, restart the timing reference and the finished
                    // flag, then play the next script. Without a script player, nothing happens.
                    ScriptsPlayer scriptsPlayer = ((CoreService) target).scriptPlayer;
                    if (scriptsPlayer != null) {
                        scriptsPlayer.voicePlayer.stopAudio();
                        scriptsPlayer.loader.replaceProductBlock(productIds);
                        scriptsPlayer.history.clear();
                        scriptsPlayer.resetTime = System.nanoTime();
                        scriptsPlayer.finished = false;
                        scriptsPlayer.playNext();
                    }
                } else if ("reload_interactor".equals(action)) {
                    CoreService.throwWrongCall();
                    throw null;
                } else if ("report_time".equals(action)) {
                    Logger.error("CoreService", "收到报时需求");
                    ScriptsPlayer scriptsPlayer = ((CoreService) target).scriptPlayer;
                    if (scriptsPlayer != null) {
                        // nextInt(1) always returns 0, so the first reportTimeTexts entry is used;
                        // the expanded item is enqueued as a one-element batch.
                        ScriptItem item = new ScriptItem(7, ScriptsPlayer.reportTimeTexts[(new Random()).nextInt(1)], false);
                        scriptsPlayer.enqueue(new ScriptItem[]{ScriptsPlayer.expand(item)});
                    }
                }
                break;
            }
            case 1: {
                // plan_id is read for both actions, but for plan_stopped it is only logged.
                String planId = intent.getStringExtra("plan_id");
                if("com.garrato.af_pub.plan_activated".equals(intent.getAction())) {
                    HomeFragmentPlan frag = (HomeFragmentPlan) target;
                    // The fragment and the adapter keep separate selectedId copies; both are set
                    // before notifyDataSetChanged so the list redraws with the new selection.
                    frag.selectedId = planId;
                    PlanListAdapter adapter = frag.planAdapter;
                    adapter.selectedId = planId;
                    adapter.notifyDataSetChanged();
                    Logger.debug("HomeFragmentPlan", "Plan activated: " + frag.selectedId);
                } else if("com.garrato.af_pub.plan_stopped".equals(intent.getAction())) {
                    // CoreServiceTask's clean-up sends plan_stopped; the selection is cleared to
                    // an empty string without comparing it with plan_id.
                    HomeFragmentPlan frag = (HomeFragmentPlan) target;
                    frag.selectedId = "";
                    PlanListAdapter adapter = frag.planAdapter;
                    adapter.selectedId = "";
                    adapter.notifyDataSetChanged();
                    Logger.debug("HomeFragmentPlan", "Plan stopped: " + planId);
                }
                break;
            }
            case 3: {
                EnvVolumePlayer envPlayer = (EnvVolumePlayer) target;
                // The current volume is the default for the extra, so an intent without new_volume
                // changes nothing.
                float newVolume = intent.getFloatExtra("new_volume", envPlayer.volume);
                if (newVolume != envPlayer.volume) {
                    ExoPlayer player = envPlayer.player;
                    if (player != null) {
                        // The intro player plays at 8% of the stored level: a value of 0.5 gives
                        // an ExoPlayer volume of 0.04, while 0.5 itself is kept in the field and
                        // in env_volume.
                        player.setVolume(0.08F * newVolume);
                    }

                    // The field and the preference are updated even when no player exists yet.
                    envPlayer.volume = newVolume;
                    SharedPreferences.Editor editor = context.getSharedPreferences("common_settings", Context.MODE_PRIVATE).edit();
                    editor.putFloat("env_volume", newVolume);
                    editor.apply();
                }
                break;
            }
            case 4: {
                MusicPlayer musicPlayer = (MusicPlayer) target;
                // Same pattern as mode 3 but unscaled: the value goes straight to ExoPlayer and to
                // music_volume.
                float newVolume = intent.getFloatExtra("new_volume", musicPlayer.volume);
                if (newVolume != musicPlayer.volume) {
                    ExoPlayer player = musicPlayer.player;
                    if (player != null) {
                        player.setVolume(newVolume);
                    }

                    musicPlayer.volume = newVolume;
                    SharedPreferences.Editor editor = context.getSharedPreferences("common_settings", Context.MODE_PRIVATE).edit();
                    editor.putFloat("music_volume", newVolume);
                    editor.apply();
                }
                break;
            }
            case 6: {
                ScriptsPlayer scriptsPlayer = (ScriptsPlayer) target;
                // Unlike modes 3 and 4, the default is 1.0, so an intent without new_volume sets
                // full volume; vocal_volume is written whether or not the value changed.
                float commentVolume = intent.getFloatExtra("new_volume", 1.0F);
                SharedPreferences.Editor editor = context.getSharedPreferences("common_settings", Context.MODE_PRIVATE).edit();
                editor.putFloat("vocal_volume", commentVolume);
                editor.apply();
                VoicePlayer voicePlayer = scriptsPlayer.voicePlayer;
                // The main voice player takes the value as it is; the secondary player, when
                // present, gets 80% of it, so 0.5 gives 0.4.
                if (voicePlayer.volume != commentVolume) {
                    voicePlayer.volume = commentVolume;
                    voicePlayer.mainPlayer.setVolume(commentVolume);
                    ExoPlayer secondary = voicePlayer.secondaryPlayer;
                    if(secondary != null) {
                        float secVolume = voicePlayer.volume * 0.8F;
                        secondary.setVolume(secVolume);
                    }

                }
                break;
            }
            case 7: {
                // A missing extra_download_id reads as -1.
                long downloadId = intent.getLongExtra("extra_download_id", -1L);
                UpgradeManager manager = (UpgradeManager) target;
                Object[] args = new Object[]{manager.downloadId, downloadId};
                Logger.info("UpgradeManager", String.format("下载完成：等待中id - %d, 当前id - %d", args));
                // Only the download this manager is waiting for is handled; any other id is logged
                // and ignored.
                if(downloadId == manager.downloadId) {
                    // The receiver unregisters itself at the first match, so it handles one
                    // completion per registration.
                    context.unregisterReceiver(this);
                    Context ctx = manager.context;
                    // Looks up the awaited id in DownloadManager; a null cursor or an empty result
                    // is treated as a failure and goes to cleanupDownload(false).
                    DownloadManager dm = (DownloadManager) ctx.getSystemService("download");
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(new long[]{manager.downloadId});
                    Cursor cursor = dm.query(query);
                    if(cursor == null) {
                        manager.cleanupDownload(false);
                    } else {
                        try {
                            if(!cursor.moveToFirst()) {
                                manager.cleanupDownload(false);
                            } else {
                                int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                                // 8 is DownloadManager.STATUS_SUCCESSFUL; any other status also
                                // goes to cleanupDownload(false).
                                if(8 == status) {
                                    String localUri = cursor.getString(cursor.getColumnIndexOrThrow("local_uri"));
                                    Uri apkUri = Uri.parse(localUri);
                                    // The APK URI is stored under pending_apk in upgrade_pref
                                    // before any install attempt, so it is still stored when
                                    // installation is deferred.
                                    ctx.getSharedPreferences("upgrade_pref", Context.MODE_PRIVATE)
                                            .edit()
                                            .putString("pending_apk", apkUri.toString())
                                            .apply();
                                    // The install starts at once only while
                                    // ForegroundTracker.activeCount is positive; otherwise only
                                    // the stored URI remains.
                                    if (ForegroundTracker.activeCount > 0) {
                                        manager.readyToInstall = true;
                                        manager.installApk(apkUri);
                                    } else {
                                        Logger.debug("UpgradeManager", "当前处于后台状态，待恢复前台再进行安装。");
                                    }
                                } else {
                                    manager.cleanupDownload(false);
                                }
                            }
                        } finally {
                            // The finally block closes the cursor on every path, including when
                            // getColumnIndexOrThrow throws.
                            cursor.close();
                        }
                    }

                    // downloadId is reset after any matching completion, whether it succeeded or
                    // not.
                    manager.downloadId = -1L;
                }
                break;
            }
        }
    }
}
