/*
 * Downloads synthesized speech for script text into per-voice directories, and plays audio files
 * after a double beep while showing a small bottom overlay; built by the list constructor, it
 * instead refreshes a list view on segment events. Both constructors fill the same untyped fields:
 * one stores a voice id and two File directories, the other a list view, a callback and data
 * lists, and each group of methods casts the fields back to what its own constructor stored.
 * playAudios creates the player and records the poster that release later stops and notifies.
 */
package app.audio.scripts;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;

import app.text.StringUtils;

import app.scripts.MultiTaskHandler;
import app.audio.PlaybackStateListener;
import app.sync.MetricsTask;
import app.common.AppUtils;
import app.common.CompletionCallback;
import app.common.HttpUtils;
import app.common.ListRefreshAllTask;
import app.common.ListRefreshTask;
import app.common.Logger;
import app.common.ResultPoster;
import app.common.SegmentListener;

import com.garrato.af_pub.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public final class ScriptsAudioHelper implements SegmentListener {

    private static final String TAG = "ScriptsAudioHelper";

    public final Object voiceId;
    public final Object filesDir;
    public final Object cacheDir;
    public final Context context;
    /**
     * ResultPoster of the current playback, or the audios data list from the list constructor.
     */
    public Object listener;
    /**
     * Current ExoPlayer, null when there is none, or the texts data list from the list
     * constructor.
     */
    public Object player;
    /**
     * MultiTaskHandler for the overlay, created on demand, or the segment callback from the list
     * constructor.
     */
    public Object indicator;

    /**
     * Picks the files dir when persistent, else the cache dir, and creates the per-voice folder if
     * needed; a failed mkdirs is only logged and the directory is still returned.
     */
    public static File audioDir(Context context, String voiceId, boolean persistent) {
        String path = StringUtils.concat( (persistent ? context.getFilesDir() : context.getCacheDir()).getAbsolutePath(), StringUtils.concat("/audio_files/pub/", voiceId) );
        File dir = new File(path);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Logger.error(TAG, "Error ensuring Audio File dir: " + path);
            }
        }
        return dir;
    }

    /**
     * Used for downloads, file naming and playback.
     */
    public ScriptsAudioHelper(Context context, String voiceId) {
        this.context = context;
        this.voiceId = voiceId;
        this.filesDir = audioDir(context, voiceId, true);
        this.cacheDir = audioDir(context, voiceId, false);
    }

    /**
     * Used only for the SegmentListener callbacks; each argument lands in a field named for
     * something else, and the callbacks cast it back.
     */
    public ScriptsAudioHelper(Context context, ListView listView, CompletionCallback segmentCb, ArrayList textsData, ArrayList audiosData, List segments, List blockTypes) {
        this.context = context;
        this.voiceId = segments;
        this.filesDir = listView;
        this.cacheDir = blockTypes;
        this.player = textsData;
        this.listener = audiosData;
        this.indicator = segmentCb;
    }

    /**
     * Posts the text with returnBase64 set to the public trial endpoint, decodes data.base64String
     * and writes it to out. The body is the saved path, or null on any failure or exception;
     * success is always false and code always 0, so only the body tells the outcome.
     */
    public static AudioResult downloadTrialAudio(String text, File out) {
        String localPath = null;
        boolean success = false;
        try {
            JSONObject body = new JSONObject();
            body.put("text", text);
            body.put("returnBase64", true);
            AudioResult data = HttpUtils.postJsonSync("/api/c/audio/public-trial", body.toString());
            success = data.success;
            String response = data.body;
            if (success) {
                // A missing data object makes the next line throw, and the outer catch logs it.
                JSONObject jsonResponse = new JSONObject(response);
                JSONObject responseData = jsonResponse.optJSONObject("data");
                String base64String = responseData.optString("base64String", "");
                if (!base64String.isEmpty()) {
                    // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException,
                    // which is caught below.
                    byte[] decodedBytes = Base64.decode(base64String, 0);
                    try (FileOutputStream fos = new FileOutputStream(out)) {
                        fos.write(decodedBytes);
                        fos.flush();
                        // Set only after the bytes are written and flushed, so a failed write
                        // leaves the path null.
                        localPath = out.getAbsolutePath();
                        Logger.verbose(TAG, "Audio file saved successfully.");
                    } catch (IOException e) {
                        Logger.errorWithThrowable(TAG, "Failed to save audio audio file.", e);
                    }
                } else {
                    Logger.error(TAG, "Base64 audio data is empty.");
                }
            } else {
                Logger.error(TAG, String.format("Audio download failed: %d, %s", data.code, response));
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "Error downloading - out:", e);
        } finally {
            // a result is always returned, whatever was thrown
            return new AudioResult(localPath, false, 0);
        }
    }

    /**
     * Posts a ListRefreshTask to the UI thread with the list-constructor fields cast back; the
     * context must be an Activity.
     */
    @Override
    public void onBegin() {
        ((Activity) context).runOnUiThread(new ListRefreshTask(context, (ListView)filesDir, (CompletionCallback)indicator, (ArrayList)player, (ArrayList)listener, (List)voiceId, (List)cacheDir));
    }

    /**
     * Same pattern with ListRefreshAllTask, passing the new segments along.
     */
    @Override
    public void onSegments(ArrayList audioEventSegment) { 
        ((Activity) context).runOnUiThread(new ListRefreshAllTask((List)voiceId, (ListView)filesDir, (List)cacheDir, (ArrayList)player, audioEventSegment, context));
    }

    /**
     * Posts a MetricsTask for this helper on the UI thread.
     */
    @Override
    public void onDone() {
        ((Activity) context).runOnUiThread(new MetricsTask(this, 6, context));
    }

    /**
     * Posts speaker, text and no_cache to the conversion endpoint and writes the decoded audio to
     * out. The result holds the saved path or null as body, whether the server answered 500 in its
     * success slot, and consumedQuota as code, so consumedQuota 3 with a failed write gives (null,
     * false, 3).
     */
    public AudioResult downloadScriptAudio(String text, File out, boolean no_cache) {
        String voiceId = (String)this.voiceId;
        boolean quotaExhausted = false;
        // An empty or null voice id sends nothing and falls through to the empty result at the
        // end.
        if (TextUtils.isEmpty(voiceId)) {
            Logger.error(TAG, "downloadSingleScriptAudio failed: voiceId is null or empty");
        } else {
            String localPath = null;
            int cost = 0;
            try {
                JSONObject body = new JSONObject();
                // The voice id must parse as a long; otherwise NumberFormatException is caught
                // below and the result has a null path.
                body.put("speaker", Long.valueOf(voiceId));
                body.put("text", text);
                body.put("no_cache", no_cache);
                AudioResult data = HttpUtils.postJsonSync("/api/c/audio/textConvertAudio", body.toString());
                boolean success = data.success;
                String response = data.body;
                if (success) {
                    JSONObject jsonResponse = new JSONObject(response);
                    JSONObject responseData = jsonResponse.optJSONObject("data");
                    // Read before the audio check, so the quota used is reported even when no file
                    // is saved.
                    cost = responseData.optInt("consumedQuota", 0);
                    String base64String = responseData.optString("base64String", "");
                    if (!base64String.isEmpty()) {
                        byte[] decodedBytes = Base64.decode(base64String, 0);
                        try (FileOutputStream fos = new FileOutputStream(out)) {
                            fos.write(decodedBytes);
                            fos.flush();
                            localPath = out.getAbsolutePath();
                            Logger.verbose(TAG, "Audio file saved successfully.");
                        } catch (IOException e) {
                            Logger.errorWithThrowable(TAG, "Failed to save audio audio file.", e);
                        }
                    } else {
                        Logger.error(TAG, "Base64 audio data is empty.");
                    }
                } else {
                    int code = data.code;
                    // Status 500 is treated as an exhausted voice quota rather than a plain
                    // failure.
                    if (code == 500) {
                        Logger.warn(TAG, "语音点数不足");
                        quotaExhausted = true;
                    } else {
                        Logger.error(TAG, String.format("Audio download failed: %d, %s", code, response));
                    }
                }
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "Error downloading - out:", e);
            } finally {
                // a result is always returned, whatever was thrown
                return new AudioResult(localPath, quotaExhausted, cost);
            }
        }

        return new AudioResult(null, false, 0);
    }

    /**
     * Places the file in the persistent or cache directory, named by AppUtils.md5Hex of
     * textWithVoice plus .mp3; the voice constructor must have been used.
     */
    public File audioFile(String textWithVoice, boolean persistent) {
        return new File(persistent ? (File)filesDir : (File)cacheDir, AppUtils.md5Hex(textWithVoice) + ".mp3");
    }

    /**
     * Plays the files in order after a double beep and shows the generating overlay; resultPoster
     * becomes the poster that release notifies.
     */
    public void playAudios(File[] audios, ResultPoster resultPoster) {
        // Every file is checked before the player is touched; a missing one posts the result at
        // once and nothing plays.
        for (File f : audios) {
            if (!f.exists()) {
                Logger.warn(TAG, "The file to play doesn't exist: " + f.getAbsolutePath());
                resultPoster.post();
                return;
            }
        }

        ExoPlayer aPlayer;

        // Later calls release the current playback first, and a new player is then created.
        if (this.player != null) {
            release();
        }
        ExoPlayer tempPlayer = new ExoPlayer.Builder(context).build();
        this.player = tempPlayer;
        tempPlayer.addListener(new PlaybackStateListener(2, this));

        // Stored after the release above, so that release notifies the previous poster and not
        // this one.
        this.listener = resultPoster;
        aPlayer = (ExoPlayer)this.player;

        // a double beep is queued ahead of the audios
        Uri provider = Uri.parse("asset:///audios/beep_double.aac");
        aPlayer.addMediaItem(MediaItem.fromUri(provider));

        for (File file : audios) {
            MediaItem request2 = MediaItem.fromUri(Uri.fromFile(file));
            aPlayer.addMediaItem(request2);
        }

        // 0 is REPEAT_MODE_OFF, so the queue plays through once.
        aPlayer.setRepeatMode(0);
        // Playback starts here, before the overlay code runs, so a non-Activity context throws
        // with audio already playing.
        aPlayer.prepare();
        aPlayer.setPlayWhenReady(true);

        if (!(context instanceof Activity)) {
            throw new RuntimeException("AiVoiceIndicator requested, while the given context is NOT a Activity.");
        } else {
            // The handler is created once and kept, so later calls reuse its overlay.
            if (indicator == null) {
                indicator = new MultiTaskHandler((Activity)context);
            }
            MultiTaskHandler multiTaskHandler = (MultiTaskHandler)indicator;
            Activity activity = (Activity) multiTaskHandler.target;
            String text = activity.getString(R.string.audio_ai_voice_generating);

            // A finishing Activity gets no overlay, although its audio keeps playing.
            if (activity.isFinishing()) {
                return;
            }

            FrameLayout overlay = (FrameLayout) multiTaskHandler.holder;
            if (overlay != null) {
            // Overlay already showing, just update text if possible
                if (overlay.getChildCount() > 0 && overlay.getChildAt(0) instanceof TextView) {
                    ((TextView) overlay.getChildAt(0)).setText(text);
                }
            } else {
            // Create new overlay
                ViewGroup decorView = activity.findViewById(android.R.id.content);
                if (decorView == null) {
                    return;
                }

                overlay = new FrameLayout(activity);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                // Sits 96 dp above the bottom edge, centred horizontally.
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                params.bottomMargin = AppUtils.dpToPx(activity, 96);
                overlay.setLayoutParams(params);
                overlay.setBackgroundResource(R.drawable.ai_voice_overlay_background);
                int padding = AppUtils.dpToPx(activity, 8);
                // With 8 dp as the unit, the sides get 16 dp and the top and bottom 8 dp.
                overlay.setPadding(padding * 2, padding, padding * 2, padding);

                // Make it non-interactive
                overlay.setClickable(false);
                overlay.setFocusable(false);

                TextView textView = new TextView(activity);
                textView.setText(text);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        activity.getResources().getDimensionPixelSize(R.dimen.column_text_size));

                FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                );
                textParams.gravity = Gravity.CENTER;
                textView.setLayoutParams(textParams);

                overlay.addView(textView);

                // Set initial alpha and animate fade-in
                overlay.setAlpha(0f);
                // Attached while still transparent, so it stays hidden until the 150 ms fade runs.
                decorView.addView(overlay);
                overlay.animate()
                        .alpha(1f)
                        .setDuration(150)
                        .start();

                // Stored so the next call only updates the text and release can dismiss it.
                multiTaskHandler.holder = overlay;
            }
        }
    }

    /**
     * Also dismisses the overlay. The player is released and the field cleared, so playAudios
     * creates a new instance. The current poster is notified here only when the player checks below pass.
     */
    public void release() {
        // The player field must hold an ExoPlayer or null here, as it does with the voice
        // constructor.
        ExoPlayer aPlayer = (ExoPlayer)player;
        if (aPlayer != null) {
            // State 3 is STATE_READY; with playWhenReady set and suppression reason 0 the audio is
            // actually playing, so the poster hears only of playback cut off while it was running.
            if (aPlayer.getPlaybackState() == 3 && aPlayer.getPlayWhenReady()) {
                if (aPlayer.getPlaybackSuppressionReason() == 0) {
                    ResultPoster resultPoster = (ResultPoster)listener;
                    if (resultPoster != null) {
                        resultPoster.post();
                    }
                }
            }
            // Stopped and cleared before release, and the field set to null so later calls skip
            // this block and playAudios builds a fresh player.
            aPlayer.stop();
            aPlayer.clearMediaItems();
            aPlayer.release();
            player = null;
        }
        // Runs whether or not a player existed.
        MultiTaskHandler overlay = (MultiTaskHandler)indicator;
        if (overlay != null) {
            overlay.dismissOverlay();
        }
    }
}
