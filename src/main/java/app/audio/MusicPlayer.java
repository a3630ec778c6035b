/*
 * Plays the audio files found directly inside a user-chosen document tree in shuffled rounds, at a
 * level read from shared preferences. The constructor lists the tree's children, keeps those with
 * a known non-directory MIME type, builds the player and hooks a kind 0 PlaybackStateListener to
 * it. When a track ends that listener calls showConfirm, which takes the next entry from
 * pendingTracks and reshuffles once a round is used up. A local "music_volume_changed" broadcast
 * reaches volumeReceiver.
 */
package app.audio;

import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;

import app.plans.MultiRoleHolder;


import app.service.CoreServiceReceiver;

public final class MusicPlayer {

    /**
     * Tracks not yet played in the current round, in shuffled order; emptied one entry per call to
     * showConfirm.
     */
    public final ArrayList pendingTracks;
    public final CoreServiceReceiver volumeReceiver;
    /**
     * Files found directly under the tree root whose MIME type is known and is not a directory;
     * empty when the query fails.
     */
    public final Uri[] tracks;
    public final Context context;
    public ExoPlayer player;
    public float volume;

    public MusicPlayer(Context context, MultiRoleHolder mediaTrackHolder) {
        this.pendingTracks = new ArrayList();
        this.volumeReceiver = new CoreServiceReceiver(4, this);
        this.context = context;
        this.volume = context.getSharedPreferences("common_settings", Context.MODE_PRIVATE).getFloat("music_volume", 0.3f);
        // The holder carries a Context as primary and the document tree Uri as secondary.
        ContentResolver contentResolver = ((Context) mediaTrackHolder.primary).getContentResolver();
        Uri uri = (Uri) mediaTrackHolder.secondary;
        // Lists only the direct children of the tree's root document; subfolders are not searched.
        Uri buildChildDocumentsUriUsingTree = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
        ArrayList arrayList = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(buildChildDocumentsUriUsingTree, new String[]{"document_id"}, null, null, null);
            while (cursor.moveToNext()) {
                arrayList.add(DocumentsContract.buildDocumentUriUsingTree(uri, cursor.getString(0)));
            }
        } catch (Exception e) {
            Log.w("DocumentFile", "Failed query: " + e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (RuntimeException e2) {
                    throw e2;
                } catch (Exception e3) {
                }
            }
        }
        Uri[] uriArr = (Uri[]) arrayList.toArray(new Uri[arrayList.size()]);
        MultiRoleHolder[] mediaTrackHolderArr = new MultiRoleHolder[uriArr.length];
        for (int i = 0; i < uriArr.length; i++) {
            // Each child Uri is wrapped with kind 4 so its Context and Uri can be read back in the
            // filter below.
            mediaTrackHolderArr[i] = new MultiRoleHolder((Context) mediaTrackHolder.primary, 4, uriArr[i]);
        }
        ArrayList arrayList2 = new ArrayList(mediaTrackHolderArr.length);
        for (MultiRoleHolder mediaTrackHolder2 : mediaTrackHolderArr) {
            String type = ((Context) mediaTrackHolder2.primary).getContentResolver().getType((Uri) mediaTrackHolder2.secondary);
            // Skips folders and entries whose type resolves to null or empty.
            if (!"vnd.android.document/directory".equals(type) && !TextUtils.isEmpty(type)) {
                arrayList2.add(mediaTrackHolder2.secondary);
            }
        }
        this.tracks = (Uri[]) arrayList2.toArray(new Uri[0]);
        if (this.player == null) {
            this.player = new ExoPlayer.Builder(this.context).build();
            // Unlike the ambient player, the stored level is applied unscaled; the default is 0.3.
            this.player.setVolume(this.volume);
            ExoPlayer audioPlayer = this.player;
            // Kind 0 calls showConfirm whenever playback ends, so the next track follows
            // automatically.
            PlaybackStateListener stateListener = new PlaybackStateListener(0, this);
            audioPlayer.addListener(stateListener);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(this.volumeReceiver, new IntentFilter("music_volume_changed"));
    }

    /**
     * Does nothing when no tracks were found. With tracks A, B, C, the first call may shuffle to
     * [B, C, A] and play B; after C and A the queue is empty, so it is refilled and reshuffled,
     * and no track repeats within a round.
     */
    public void showConfirm() {
        if (this.tracks != null && this.tracks.length != 0) {
            if (this.pendingTracks.isEmpty()) {
                this.pendingTracks.addAll(Arrays.asList(this.tracks));
                Collections.shuffle(this.pendingTracks);
            }
            this.player.setMediaItem(MediaItem.fromUri((Uri) this.pendingTracks.remove(0)));
            this.player.prepare();
            this.player.setPlayWhenReady(true);
        }
    }
}
