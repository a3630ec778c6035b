package app.audio;

import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import collect.EmptyTrackSet;
import collect.ImmutableSequence;
import collect.SequenceIterator;

import config.AudioAttributesBuilder;

import events.VolumeListener;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import media.AudioAttributes;
import media.DataSourceSet;
import media.DrmSessionProvider;
import media.ExtractorFactory;
import media.ExtractorMediaSourceFactory;
import media.MediaItem;
import media.MediaRequest;
import media.MediaSourceFactory;

import player.AudioPlayer;
import player.AudioPlayerBuilder;

import app.media.seek.DispatchingCallback;

import app.service.CoreServiceReceiver;

import app.sync.HandlerWrapper;
import sync.ListenerSet;
import sync.MessageBuilder;

public final class EnvVolumePlayer {

    public final Random random;
    public final VolumeListener volumeListener;
    public final Context context;
    public final Handler mainHandler;
    public final AudioPlayer player;
    public final CoreServiceReceiver volumeObserver;
    public float volume;

    public EnvVolumePlayer(Context context) {
        this.random = new Random();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.volumeObserver = new CoreServiceReceiver(3, this);
        this.context = context;
        // The stored level defaults to 0.6 and is scaled by 0.08 below. Example: 0.6 × 0.08 =
        // 0.048 player volume.
        this.volume = context.getSharedPreferences("common_settings", 0).getFloat("env_volume", 0.6f);
        AudioAttributes attributes = new AudioAttributes(2);
        this.player = new AudioPlayerBuilder(context).build();
        this.player.verifyThread();
        // Attribute changes are skipped on a released player.
        if (!this.player.released) {
            boolean equals = Objects.equals(this.player.audioAttributes, attributes);
            ListenerSet listeners = this.player.listeners;
            // The renderer message and listener event go out only when the attributes differ, so
            // equal attributes cause no event.
            if (!equals) {
                this.player.audioAttributes = attributes;
                this.player.sendRendererMessage(1, 3, attributes);
                listeners.queueEvent(20, new DispatchingCallback(28, attributes));
            }
            AudioAttributes current = this.player.audioAttributes;
            HandlerWrapper handlerWrapper = this.player.internalPlayer.handler;
            MessageBuilder messageBuilder = HandlerWrapper.obtainMessageHolder();
            // Message 31 is sent whenever the player is not released, even when the attributes
            // were unchanged.
            messageBuilder.message = handlerWrapper.handler.obtainMessage(31, 1, 0, current);
            messageBuilder.sendToTarget();
            // Queued events reach listeners only when this flush runs.
            listeners.flushEvents();
        }
        // Repeat mode 1 is set before the media item, so the clip is prepared with it already in
        // place.
        this.player.setRepeatMode(1);
        this.player.setVolume(this.volume * 0.08f);
        AudioAttributesBuilder attributesBuilder = new AudioAttributesBuilder(1);
        SequenceIterator emptyIterator = ImmutableSequence.EMPTY_ITERATOR;
        EmptyTrackSet emptyTracks = EmptyTrackSet.EMPTY;
        List list = Collections.emptyList();
        EmptyTrackSet tracks = EmptyTrackSet.EMPTY;
        ExtractorFactory extractorFactory = new ExtractorFactory();
        MediaSourceFactory mediaSourceFactory = MediaSourceFactory.DEFAULT;
        Uri uri = Uri.parse("asset:///audios/env.aac");
        MediaItem mediaItem = uri != null ? new MediaItem(uri, null, null, list, tracks, -9223372036854775807L) : null;
        this.player.setMediaItem(new MediaRequest("", new DataSourceSet(attributesBuilder), mediaItem, new ExtractorMediaSourceFactory(extractorFactory), DrmSessionProvider.EMPTY, mediaSourceFactory));
        this.player.prepare();
        this.volumeListener = new VolumeListener(13, this);
        // The receiver is registered last, so a volume broadcast always finds the player built and
        // prepared.
        LocalBroadcastManager.getInstance(context).registerReceiver(this.volumeObserver, new IntentFilter("env_volume_changed"));
    }
}
