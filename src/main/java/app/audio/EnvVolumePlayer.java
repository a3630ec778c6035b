/*
 * Sets up a looping background player for a bundled ambient audio asset, with its level read from
 * shared preferences and a receiver registered for local "env_volume_changed" broadcasts. All the
 * work happens in the constructor in a fixed order: it loads the stored level, builds, configures
 * and prepares the player, then registers the receiver. The player is only prepared here; nothing
 * in this constructor starts playback.
 */
package app.audio;

import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import events.VolumeListener;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;

import app.media.seek.DispatchingCallback;

import app.service.CoreServiceReceiver;

public final class EnvVolumePlayer {

    public final Random random;
    public final VolumeListener volumeListener;
    public final Context context;
    public final Handler mainHandler;
    public final ExoPlayer player;
    public final CoreServiceReceiver volumeObserver;
    /**
     * Stored level from the "common_settings" preferences, 0.6 when nothing is saved; the player
     * receives a scaled-down copy.
     */
    public float volume;

    public EnvVolumePlayer(Context context) {
        this.random = new Random();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.volumeObserver = new CoreServiceReceiver(3, this);
        this.context = context;
        this.volume = context.getSharedPreferences("common_settings", Context.MODE_PRIVATE).getFloat("env_volume", 0.6f);
        AudioAttributes attributes = new AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).build();
        this.player = new ExoPlayer.Builder(context).build();
        // The player handles audio focus for these attributes.
        this.player.setAudioAttributes(attributes, true);
        // Repeat mode 1 repeats the single item, so the ambient track loops instead of ending.
        this.player.setRepeatMode(1);
        // The player gets only 8% of the stored level: the default 0.6 becomes 0.048.
        this.player.setVolume(this.volume * 0.08f);
        Uri uri = Uri.parse("asset:///audios/env.aac");
        this.player.setMediaItem(MediaItem.fromUri(uri));
        this.player.prepare();
        this.volumeListener = new VolumeListener(13, this);
        // The receiver was built with kind 3 and this instance; LocalBroadcastManager delivers
        // only broadcasts sent inside this app process.
        LocalBroadcastManager.getInstance(context).registerReceiver(this.volumeObserver, new IntentFilter("env_volume_changed"));
    }
}
