/*
 * Runs one of several unrelated jobs, chosen by taskId, on whatever thread executes it. The three
 * Object fields have no fixed meaning: each case casts owner, payload and extra to the types it
 * expects, so a caller must pass objects that match the id or run throws ClassCastException. Some
 * jobs chain. Task 7 converts a picked audio file and then posts either a task 8 of this class or
 * a ScriptTask to the helper's main handler. Task 2 runs launch checks, pads the work to at least
 * 500 ms and posts the outcome through the helper's handler.
 */
package app.callbacks;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import app.callbacks.SessionCallback;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.arthenica.ffmpegkit.AbstractSession;
import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFprobeKit;
import com.arthenica.ffmpegkit.MediaInformation;
import com.arthenica.ffmpegkit.ReturnCode;
import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.CreateCustomizeInfoActivity;
import com.garrato.af_pub.activity.EditScriptsActivity;
import com.garrato.af_pub.activity.OrgCustomizeInfoResActivity;
import com.garrato.af_pub.plans.Interactions.PlanInteractionInfo;
import com.garrato.af_pub.plans.Interactions.QuestionInteraction;
import com.garrato.af_pub.plans.Interactions.ThankfulInteraction;
import com.garrato.af_pub.plans.Interactions.WelcomeInteraction;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;

import app.adapters.ScriptTask;
import app.audio.scripts.ScriptsAudioHelper;
import app.common.AppUtils;
import app.common.AudioGenerationManager;
import app.common.DismissCallback;
import app.common.IgnoreUpdateListener;
import app.common.Logger;
import app.common.UpgradeManager;
import app.common.VoiceItem;
import app.common.VoiceInputHelper;
import app.plans.MultiRoleHolder;
/* Out of the build: imports of the library-internal roles, types the project lacks
import emoji.CompatCallback;
import engine.AudioPlayer;
import engine.ControllerHolder;
import engine.PlaybackOwner;
import fonts.FontProviders;
import notifications.NotificationHelper;
import permissions.PermissionCompat;
import playback.PlaybackState;
import player.PlayerHolder;
import source.RequestMeta;
import source.TrackItem;
import status.PermissionChecker;
import text.StringUtils;
import timeline.PlayerConfig;
import tracks.EmptyTrackSet;
import tracks.MediaSourceFactory;
import tracks.TrackSource;
import ui.BaseActivity;
import ui.DialogHolder;
*/
import app.permission.PermissionChecker;
import app.text.StringUtils;
import base.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class TaskRunnable implements Runnable {

    /**
     * Selects the case in run. A value with no matching case makes run return without doing
     * anything.
     */
    public final int taskId;
    /**
     * Set once here and only cast inside run. The cast target differs per task, e.g. a
     * VoiceInputHelper for tasks 7 and 8 but a Context for task 4.
     */
    public final Object owner;
    public final Object payload;
    public final Object extra;

    /**
     * The id comes last while the fields list it first. For example, new TaskRunnable(helper,
     * outputFile, holder, 8) in task 7 builds a task 8 whose payload is the converted file.
     */
    public TaskRunnable(Object owner, Object payload, Object extra, int taskId) {
        this.taskId = taskId;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 1:
            {
                // Task 1 expects a ScriptListAdapter as owner, the script text as payload and a
                // ScriptViewHolder as extra.
                ScriptListAdapter adapter = (ScriptListAdapter) owner;
                // Objects.equals yields false for a null pageType, so generation runs in create
                // mode only when pageType is exactly "create".
                boolean isCreate = Objects.equals(((EditScriptsActivity) adapter.checkedOrActivity).pageType, "create");
                String scripts = (String) payload;
                // The listener handed to generate carries the adapter and the view holder from
                // extra, tying the result to that row.
                MultiRoleHolder listener = new MultiRoleHolder(adapter, (ScriptViewHolder) extra, 6, false);
                ((AudioGenerationManager) adapter.choices).generate(scripts, isCreate, listener);
                /* Out of the build: emoji2 font loader internals under obfuscated names
                break;
            }
            case 3:
            {
                androidx.emoji2.text.l_2 compat = (androidx.emoji2.text.l_2) owner;
                CompatCallback callback = (CompatCallback) payload;
                ThreadPoolExecutor executor = (ThreadPoolExecutor) extra;
                try {
                    androidx.emoji2.text.g provider = FontProviders.getProvider(compat.a);
                    if (provider == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    androidx.emoji2.text.p_2 providerHelper = (androidx.emoji2.text.p_2)((androidx.emoji2.text.i_2) provider.b);
                    synchronized (providerHelper.d) {
                        providerHelper.i = executor;
                    }
                    ((androidx.emoji2.text.i_2) provider.b).a(new androidx.emoji2.text.k_2(callback, executor));
                } catch (Throwable throwable) {
                    // Any failure, including the missing-provider case above, goes to the
                    // callback, and the executor is then shut down so no further work is queued on
                    // it.
                    callback.onError(throwable);
                    executor.shutdown();
                }
                */
                break;
            }
            case 6:
            {
                // Task 6 expects the UpgradeManager as owner, the Activity that hosts the dialog
                // as payload and the downloaded package Uri as extra.
                UpgradeManager manager = (UpgradeManager) owner;
                Uri uri = (Uri) extra;
                // The Uri reaches the dispatcher here; the DismissCallback below wraps this
                // dispatcher, and the ignore listener gets only the manager.
                ActionDispatcher confirmListener = new ActionDispatcher(manager, 28, uri);
                IgnoreUpdateListener ignoreListener = new IgnoreUpdateListener(manager, 1);
                DismissCallback dismissListener = new DismissCallback(confirmListener, 1);

                // Title reads "New version can be installed". The message asks whether to install
                // the already downloaded package now, with "Install now" and "Cancel" as the
                // button texts.
                String title = "新版本可安装";
                String message = "检测到已下载的新版本安装包，是否立即安装？";
                String confirmText = "立即安装";
                String cancelText = "取消";
                // The manager keeps the returned dialog in its dialog field. The two listeners
                // built above go in as the dialog's listener arguments, with an empty string and
                // false before them and null after.
                manager.dialog = AppUtils.createCustomDialog(
                        (Activity) payload,
                        title,
                        message,
                        confirmText,
                        cancelText,
                        "",
                        false,
                        dismissListener,
                        ignoreListener,
                        null
                );
                break;
            }
            case 5:
            {
                // Task 5 expects a list of EditText as owner, a BaseActivity as payload and the
                // keyword list as extra. Every field is highlighted with the same keywords.
                for (EditText editText : (List<EditText>) owner) {
                    AppUtils.highlightKeywords((BaseActivity) payload, editText, ((ArrayList<String>) extra).toArray(new String[0]));
                }
                // The list of items to edit is shown once, after all fields are highlighted, not
                // once per field.
                AppUtils.showItemsNeedEdit((BaseActivity) payload, (ArrayList<String>) extra);
                break;
            }
            case 8:
            {
                // Task 8 is posted by task 7 after a successful conversion. The payload is the
                // converted file and extra is the progress dialog.
                VoiceInputHelper helper = (VoiceInputHelper) owner;
                String path = ((File) payload).getPath();
                // Recognition is started before the dialog is dismissed.
                helper.recognizeFile(path);
                ((Dialog) extra).dismiss();
                break;
            }
            case 4:
            {
                // Task 4 is the single-field form of task 5: owner is any Context, payload one
                // EditText, extra the keyword list.
                ArrayList<String> list = (ArrayList<String>) extra;
                String[] keywords = list.toArray(new String[0]);
                EditText editText = (EditText) payload;
                Context context = (Context) owner;
                AppUtils.highlightKeywords(context, editText, keywords);
                AppUtils.showItemsNeedEdit(context, list);
                break;
            }
            case 7:
            {
                // Task 7 expects the VoiceInputHelper as owner, the picked audio Uri as payload
                // and a Dialog as extra. It uses the helper's recognizer as the Context for the
                // cache directory and for resolving the Uri.
                VoiceInputHelper helper = (VoiceInputHelper) owner;
                Uri uri = (Uri) payload;
                // getName keeps only the last path segment of the name reported for the Uri, so
                // directory parts are dropped.
                String inputName = new File(AppUtils.getFileNameFromUri(helper.recognizer, uri)).getName();
                File inputFile = new File(helper.recognizer.getCacheDir(), inputName);
                // The output name is fixed, so each run writes over the previous conversion; the
                // -y flag below lets ffmpeg overwrite it without asking.
                File outputFile = new File(helper.recognizer.getCacheDir(), "audio_file_input.m4a");
                // The name is first checked to resolve to a file directly inside the cache
                // directory; && skips the copy when it does not. Example: a reported name of ".."
                // survives getName, but cacheDir/.. resolves to the cache directory's parent, so
                // copyResult is false and the failure path runs.
                boolean copyResult = isDirectChild(helper.recognizer.getCacheDir(), inputFile)
                        && AppUtils.copyUriToFile(helper.recognizer, uri, inputFile);

                // Holds a string resource id for the message shown on failure, not a time. It
                // starts as the convert-failed message and changes only when the file is too long.
                int duration = R.string.iat_audio_convert_failed;
                // Stays false unless ffmpeg reports success and the output file exists.
                boolean success = false;

                if (copyResult) {
                    String filePath = inputFile.getAbsolutePath();
                    // FFprobeKit.getMediaInformation probes the copied file synchronously, before
                    // any conversion starts.
                    MediaInformation info = FFprobeKit.getMediaInformation(filePath).getMediaInformation();
                    Long audioDuration = info.getNumberFormatProperty("duration");
                    Logger.info("VoiceInputHelper", String.format("Audio file duration: %d", audioDuration));
                    // Only a duration above 1800 is rejected: 1800 passes and 1801 selects the
                    // too-long message. In that case no conversion runs.
                    if (audioDuration > 1800L) {
                        duration = R.string.iat_audio_too_long;
                    } else {
                        // The options drop any video stream (-vn), downmix to one channel,
                        // resample to 16000 Hz and encode AAC at 32 kbit/s into the fixed cache
                        // file.
                        String outputPath = outputFile.getAbsolutePath();
                        // Arguments are passed separately so that quotes in the file name cannot add options
                        String[] command = {
                                "-i", filePath, "-vn", "-ac", "1", "-ar", "16000",
                                "-b:a", "32k", "-c:a", "aac", "-y", outputPath
                        };
                        // executeWithArguments runs ffmpeg synchronously and returns the finished
                        // session, so its return code can be read right away.
                        AbstractSession session = FFmpegKit.executeWithArguments(command);
                        if (ReturnCode.isSuccess(session.getReturnCode())) {
                            Logger.info("VoiceInputHelper", "音频文件转换成功：" + outputPath);
                            // A success code alone is not enough; the output file must also exist.
                            success = outputFile.exists();
                        } else {
                            // On failure the session state, return code and fail stack trace are
                            // logged, and the resource id keeps its convert-failed value.
                            Logger.error("VoiceInputHelper", String.format("音频文件转换失败：%s - %s - %s", session.getState(), session.getReturnCode(), session.getFailStackTrace()));
                        }
                    }
                }
                // The same dialog goes to whichever task is posted, and that task handles it on
                // the main handler's thread.
                Dialog holder = (Dialog) extra;
                if (success) {
                    // A new task 8 of this class starts recognition of the converted file.
                    helper.mainHandler.post(new TaskRunnable(helper, outputFile, holder, 8));
                } else {
                    // Otherwise ScriptTask id 4 receives the failure message resource id together
                    // with the dialog.
                    helper.mainHandler.post(new ScriptTask(helper, duration, holder, 4));
                }
                break;
            }
            case 0:
            {
                // Task 0 expects a SessionCallback as owner, the polished text as payload and the
                // original description as extra.
                SessionCallback holder = (SessionCallback) owner;
                CreateCustomizeInfoActivity activity = (CreateCustomizeInfoActivity) holder.c;
                Context ctx = activity;
                Intent intent = new Intent(ctx, OrgCustomizeInfoResActivity.class);
                String polishedContent = (String) payload;
                // Both texts are passed to OrgCustomizeInfoResActivity as the extras
                // "polishedContent" and "description".
                intent.putExtra("polishedContent", polishedContent);
                String description = (String) extra;
                intent.putExtra("description", description);
                // Started with request code 0, so the result comes back to the activity's
                // onActivityResult with that code.
                activity.startActivityForResult(intent, 0);
                // The toast says the AI text tidy-up succeeded and asks the user to check the
                // content.
                String msg = "AI文字整理成功，请检查信息内容。";
                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
                break;
            }
            /* Out of the build: media3 track and load events under obfuscated names
            case 9:
            {
                PlaybackOwner owner = (PlaybackOwner) this.owner;
                EmptyTrackSet trackItems = ((TrackSource) payload).getTracks();
                MediaController controller = owner.controller;
                PlayerHolder playerHolder = controller.playerHolder;
                PlaybackState playbackState = controller.playbackState;
                // The source factory is always replaced with a copy of the new tracks, even when
                // the list is empty.
                playbackState.factory = MediaSourceFactory.copyOf(trackItems);
                // With no tracks, the previous initial and pending items stay as they were.
                if (!trackItems.isEmpty()) {
                    TrackItem first = (TrackItem) trackItems.get(0);
                    playbackState.initialTrack = first;
                    TrackItem pendingItem = (TrackItem) extra;
                    playbackState.pending = pendingItem;
                }
                // The track is created only once; later runs reuse it.
                if (playbackState.track == null) {
                    TrackItem initialTrack = (TrackItem) playbackState.initialTrack;
                    PlayerConfig config = (PlayerConfig) playbackState.config;
                    MediaSourceFactory sourceFactory = (MediaSourceFactory) playbackState.factory;
                    TrackItem track = PlaybackState.create(playerHolder, sourceFactory, initialTrack, config);
                    playbackState.track = track;
                }
                // The sink is attached on every run, whether or not a track was just created.
                playbackState.attachSink(((AudioPlayer) playerHolder).getSink());
                break;
            }
            */
            case 2:
            {
                // Task 2 runs the checks needed before a plan is launched. It expects a
                // RunWarningHelper as owner, the PlanDetails as payload and an ExecutePlanCallback
                // as extra.
                RunWarningHelper helper = (RunWarningHelper) owner;
                ExecutePlanCallback callback = (ExecutePlanCallback) extra;
                // Taken before the first check so the total time can be padded to 500 ms further
                // down.
                long startTime = System.currentTimeMillis();
                boolean synced = AppUtils.syncAccountInfo(helper.activity);
                PlanDetails planDetails = (PlanDetails) payload;
                // Stays 0 for every status except 1; only the checks that pass all gates build
                // warning flags into it.
                int errorCode = 0;
                int preFlightStatus;
                // A failed account sync stops all further checks with status 2.
                if (!synced) {
                    preFlightStatus = 2;
                } else {
                    int remainingMinutes = AppUtils.getRemainingMinutes(helper.activity);
                    // Zero or negative remaining minutes gives status 3, and no later check runs.
                    if (remainingMinutes <= 0) {
                        preFlightStatus = 3;
                    } else {
                        // Each failed check leaves with its own status; passing all of them gives status 1 with warning flags
                        checks:
                        {
                            PlanScriptsInfo scriptsInfo = planDetails.getScriptsInfo();
                            String[] activatedTags = scriptsInfo.getProductDescriptionActivatedTags();
                            // Runs only when activated tags exist. Every activated tag must appear
                            // among the product tags; null product tags fail the check. An empty
                            // activated array passes.
                            if (activatedTags != null) {
                                String[] productTags = scriptsInfo.getProductDescriptionTags();
                                boolean tagsKnown = productTags != null;
                                if (tagsKnown) {
                                    List<String> tagList = Arrays.asList(productTags);
                                    for (String tag : activatedTags) {
                                        if (!tagList.contains(tag)) {
                                            tagsKnown = false;
                                            break;
                                        }
                                    }
                                }
                                if (!tagsKnown) {
                                    // Exiting the labeled block skips every later check and leaves
                                    // errorCode at 0.
                                    preFlightStatus = 4;
                                    break checks;
                                }
                            }
                            String voiceId = planDetails.getVoiceId();
                            // Runs only when the plan names a voice. A null or empty fetched list
                            // skips the lookup and counts as a pass, so status 5 means the list
                            // was fetched and did not contain the id.
                            if (!TextUtils.isEmpty(voiceId)) {
                                VoiceItem[] fetchedVoices = AppUtils.fetchAudioList();
                                if (fetchedVoices != null && fetchedVoices.length != 0) {
                                    boolean voiceFound = false;
                                    for (VoiceItem voiceInfo : fetchedVoices) {
                                        if (TextUtils.equals(voiceInfo.id, voiceId)) {
                                            voiceFound = true;
                                            break;
                                        }
                                    }
                                    if (!voiceFound) {
                                        preFlightStatus = 5;
                                        break checks;
                                    }
                                }
                            }
                            // A missing overlay permission gives status 6.
                            boolean canDraw = Settings.canDrawOverlays(helper.activity);
                            if (!canDraw) {
                                preFlightStatus = 6;
                                break checks;
                            }
                            Activity activity = helper.activity;
                            // On API 33 and later the runtime POST_NOTIFICATIONS permission is
                            // checked (0 is PERMISSION_GRANTED). Earlier versions have no such
                            // permission, so the app-wide notification switch is read instead.
                            boolean notifyEnabled = Build.VERSION.SDK_INT >= 33
                                    ? ContextCompat.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS") == 0
                                    : NotificationManagerCompat.from(activity).areNotificationsEnabled();
                            if (!notifyEnabled) {
                                preFlightStatus = 7;
                                break checks;
                            }
                            // The channel is created before it is read back, so even a first
                            // launch finds it.
                            AppUtils.createMusicNotificationChannel(activity);
                            String channelId = "music_channel";
                            NotificationChannel channel = ((NotificationManager) activity.getSystemService("notification")).getNotificationChannel(channelId);
                            // Importance 0 is IMPORTANCE_NONE, meaning the user has blocked the
                            // channel. This reuses status 7, like disabled notifications.
                            if (channel == null || channel.getImportance() == 0) {
                                preFlightStatus = 7;
                                break checks;
                            }
                            // The accessibility check runs only when the hard-key mute setting is
                            // on; with the setting off it is skipped.
                            boolean isEnabled = helper.activity.getSharedPreferences("common_settings", Context.MODE_PRIVATE).getBoolean("hard_key_mute_enabled", false);
                            if (isEnabled) {
                                Context context = helper.activity;
                                TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
                                // The secure setting is a colon-separated list of enabled service
                                // component names. A null value leaves keyMuteEnabled false and
                                // gives status 8.
                                String enabledServices = Settings.Secure.getString(context.getContentResolver(), "enabled_accessibility_services");
                                String serviceName = "KeyMuteService";
                                boolean keyMuteEnabled = false;
                                if (enabledServices != null) {
                                    splitter.setString(enabledServices);
                                    while (splitter.hasNext()) {
                                        // A substring match, so any enabled component whose name
                                        // contains KeyMuteService counts.
                                        if (splitter.next().contains(serviceName)) {
                                            keyMuteEnabled = true;
                                            break;
                                        }
                                    }
                                }
                                if (!keyMuteEnabled) {
                                    preFlightStatus = 8;
                                    break checks;
                                }
                            }
                            // Flag 4 stays set when the plan has no voice
                            errorCode = 4;
                            if (!TextUtils.isEmpty(planDetails.getVoiceId())) {
                                // Preset plans start with flag 256. Non-preset plans whose scripts
                                // are in ERROR status add flag 1.
                                int flags = planDetails.isPreset() ? 256 : 0;
                                if (!planDetails.isPreset() && planDetails.getScriptsInfo().getStatus() == PlanScriptsInfo.ScriptsStatus.ERROR) {
                                    flags |= 1;
                                }
                                // Despite its name, the list collects every text the plan may
                                // speak, cached or not. The loop below splits it into cached and
                                // missing.
                                ArrayList<String> missingTexts = new ArrayList<>();
                                String[] tags = planDetails.getScriptsInfo().getActiveTags();
                                if (tags != null) {
                                    for (String tag : tags) {
                                        // Each active tag contributes its text split into
                                        // sentences, so each sentence is checked as its own cached
                                        // clip.
                                        String[] sentences = AppUtils.splitSentences(tag);
                                        missingTexts.addAll(Arrays.asList(sentences));
                                    }
                                }
                                PlanInteractionInfo interaction = planDetails.getInteractionInfo();
                                WelcomeInteraction welcome = interaction.getWelcomeInteraction();
                                // Welcome and thank-you scripts count only when they are used
                                // without an audience name.
                                if (welcome.isApplyWithoutAudienceNameInteraction()) {
                                    String[] scripts = welcome.getWithoutAudienceNameWelcomeScripts();
                                    if (scripts != null) {
                                        missingTexts.addAll(Arrays.asList(scripts));
                                    }
                                }
                                ThankfulInteraction thankful = interaction.getThankfulInteraction();
                                if (thankful.isApplyWithoutAudienceNameInteraction()) {
                                    String[] giftScripts = thankful.getWithoutAudienceNameGiftScripts();
                                    if (giftScripts != null) {
                                        missingTexts.addAll(Arrays.asList(giftScripts));
                                    }
                                    String[] likeScripts = thankful.getWithoutAudienceNameLikeScripts();
                                    if (likeScripts != null) {
                                        missingTexts.addAll(Arrays.asList(likeScripts));
                                    }
                                }
                                QuestionInteraction.QAPair[] qaPairs = interaction.getQuestionInteraction().getQaPairs();
                                if (qaPairs != null) {
                                    for (QuestionInteraction.QAPair pair : qaPairs) {
                                        String[] questionArray = pair.questions;
                                        for (String question : questionArray) {
                                            // Each question is added in the form built from the
                                            // auto-random QA template, followed once by that
                                            // pair's answer.
                                            String autoRandomText = String.format(QuestionInteraction.AUTO_RANDOM_QA_TEMPLATE, question);
                                            missingTexts.add(autoRandomText);
                                        }
                                        missingTexts.add(pair.answer);
                                    }
                                }
                                // Clips for this voice live in this directory. Each clip is named
                                // by the MD5 hex of its text plus ".mp3".
                                File audioDir = ScriptsAudioHelper.audioDir(helper.activity, planDetails.getVoiceId(), true);
                                String audioPath = audioDir.getAbsolutePath();
                                int missingTextLength = 0;
                                int cachedCount = 0;
                                int ranges = 0;
                                for (String text : missingTexts) {
                                    String textHash = AppUtils.md5Hex(text);
                                    String cacheName = textHash + ".mp3";
                                    File cacheFile = new File(audioPath + "/" + cacheName);
                                    if (!cacheFile.exists()) {
                                        // The ranges counter holds the number of missing clips,
                                        // and missingTextLength sums their character lengths.
                                        ranges++;
                                        missingTextLength += text.length();
                                    } else {
                                        cachedCount++;
                                    }
                                }
                                String logMsg = String.format("Cached Scripts count: %d, missed scripts count: %d", cachedCount, ranges);
                                Logger.verbose("LaunchChecker", logMsg);
                                SharedPreferences prefs = helper.activity.getSharedPreferences("account_info", Context.MODE_PRIVATE);
                                int credits = prefs.getInt("voice_credit_balance", 0);
                                // Missing characters are compared with the stored credit balance.
                                // With 100 credits and 100 missing characters, 100 - 100 = 0 and
                                // flag 8 is set. A balance of 0 sets it even when nothing is
                                // missing, because 0 - 0 = 0.
                                if (credits - missingTextLength <= 0) {
                                    flags |= 8;
                                }
                                AudioManager audioA = (AudioManager) helper.activity.getSystemService("audio");
                                // Stream 3 is AudioManager.STREAM_MUSIC.
                                int volMax = audioA.getStreamMaxVolume(3);
                                int volCurrent = audioA.getStreamVolume(3);
                                float volRatio = ((float) volCurrent) / ((float) volMax);
                                Object[] logArgs = new Object[1];
                                Float volValue = volRatio;
                                logArgs[0] = volValue;
                                String volMsg = String.format("Media Volume: %f", logArgs);
                                Logger.verbose("LaunchChecker", volMsg);
                                // Volume below half sets flag 16. For example, 7 of 15 gives about
                                // 0.467 and sets it, while 8 of 15 does not.
                                boolean volOk = volRatio >= 0.5f;
                                // This overwrites the 4 set before the voice branch, so flag 4
                                // appears only for plans without a voice.
                                errorCode = volOk ? flags : flags | 16;
                                int ringMode = ((AudioManager) helper.activity.getSystemService("audio")).getRingerMode();
                                Logger.verbose("LaunchChecker", String.format("Ring Mode : %d", ringMode));
                                // Ringer mode 0 is RINGER_MODE_SILENT. Vibrate or normal mode adds
                                // flag 32.
                                if (ringMode != 0) {
                                    errorCode |= 32;
                                }
                            }
                            // Read again here and applied whether or not the plan has a voice. A
                            // remaining time of 30 minutes or less adds flag 64.
                            int currentRemaining = AppUtils.getRemainingMinutes(helper.activity);
                            boolean lowRemaining = currentRemaining <= 30;
                            if (lowRemaining) {
                                errorCode |= 64;
                            }
                            // Reached only after every gate passes. Example: a preset plan with a
                            // voice, all clips cached, 50 credits, volume 10/15, normal ringer and
                            // 120 minutes left gives 256 | 32 = 288.
                            preFlightStatus = 1;
                        }
                    }
                }
                long endTime = System.currentTimeMillis();
                long elapsed = endTime - startTime;
                long minDuration = 500;
                // Pads the checks to a minimum of 500 ms. For example, 120 ms elapsed means a 380
                // ms sleep; 600 ms elapsed means no sleep.
                long remaining = minDuration - elapsed;
                if (remaining > 0) {
                    AppUtils.sleepInBackground(remaining);
                }
                // Posted before any outcome is handled, for every status.
                helper.handler.post(new LogMaintenanceTask(1));
                if (preFlightStatus == 1) {
                    // Status 1 passes the warning flags, which may be 0, straight to the helper
                    // together with the callback.
                    helper.showWarning(errorCode, callback);
                } else if (preFlightStatus == 2 && AppUtils.getToken(helper.activity).isEmpty()) {
                    Logger.error("LaunchChecker", "Checking failed due to account expiration.");
                    helper.handler.post(new BoolInvoker(0, callback));
                } else {
                    // The dialog text is chosen by the reason code that PermissionChecker.reasonOf
                    // returns, not by the status itself.
                    int statusReason = PermissionChecker.reasonOf(preFlightStatus);
                    String title = "";
                    String message = "";
                    boolean showCancel = true;
                    String confirmText = "";
                    String cancelText = "取消";
                    // Reasons 1 to 4 show a single confirm button labelled with the common error
                    // string. Reasons 5 to 7 are permission prompts that keep the "Cancel" button
                    // and confirm with "Go enable".
                    switch (statusReason) {
                        case 1:
                            String networkError = helper.activity.getString(R.string.launch_checker_common_error);
                            // Says account information could not be fetched and asks the user to
                            // check the network connection.
                            title = "账户信息获取失败";
                            message = "请检查网络连接是否正常后再试。";
                            confirmText = networkError;
                            showCancel = false;
                            cancelText = "";
                            break;
                        case 2:
                            String quotaError = helper.activity.getString(R.string.launch_checker_common_error);
                            // Says the run time is used up: the account has 0 remaining, so the
                            // plan cannot run.
                            title = "运行时长已用完";
                            message = "当前账号剩余运行时长为 0，暂无法运行该方案。";
                            confirmText = quotaError;
                            showCancel = false;
                            cancelText = "";
                            break;
                        case 3:
                            String tagError = helper.activity.getString(R.string.launch_checker_common_error);
                            // Says the product script filter includes an unknown product and asks
                            // for reconfiguration.
                            title = "话术筛选项异常";
                            message = "当前商品讲解话术的筛选项中包含未知商品，请重新配置后再试。";
                            confirmText = tagError;
                            showCancel = false;
                            cancelText = "";
                            break;
                        case 4:
                            String displayName = planDetails.getVoiceName();
                            String originalMsg = "当前方案所使用的主播语音“";
                            // The message says the voice named here has become invalid and must be
                            // reconfigured before going live.
                            String fullMessage = StringUtils.join(originalMsg, displayName, "”已失效，暂无法用于开播。请先重新配置语音，再继续操作。");
                            String redirectText = helper.activity.getString(R.string.launch_checker_common_error);
                            title = "语音需要重新配置";
                            message = fullMessage;
                            confirmText = redirectText;
                            // Clears the primary voice while keeping the secondary one. The plan
                            // is saved through MultiRoleHolder before the dialog is posted, so the
                            // change persists whatever the user taps.
                            planDetails.setVoiceInfo(null, null, planDetails.getSecondaryVoice());
                            MultiRoleHolder holder = MultiRoleHolder.getInstance(helper.activity);
                            holder.updatePlan(planDetails);
                            showCancel = false;
                            cancelText = "";
                            break;
                        case 5:
                            // Texts for a missing floating-window permission: the app shows its
                            // run state in an overlay.
                            String floatingDenied = "浮窗权限未开启";
                            String floatingMessage = "程序需要通过浮窗展示运行状态并执行相关操作，请先开启浮窗权限。";
                            String floatingConfirm = "去开启";
                            title = floatingDenied;
                            message = floatingMessage;
                            confirmText = floatingConfirm;
                            break;
                        case 6:
                            // Texts for a missing notification permission.
                            String notifyDenied = "通知权限未开启";
                            String notifyMessage = "程序需要发送通知以展示运行状态并确保功能正常，请先开启通知权限。";
                            String notifyConfirm = "去开启";
                            title = notifyDenied;
                            message = notifyMessage;
                            confirmText = notifyConfirm;
                            break;
                        case 7:
                            // Texts for disabled accessibility, used for the hard-key mute
                            // service.
                            String keyMuteDenied = "辅助功能未开启";
                            String keyMuteMessage = "程序需要使用辅助功能以实现智能操作，请先开启辅助功能权限。";
                            String keyMuteConfirm = "去开启";
                            title = keyMuteDenied;
                            message = keyMuteMessage;
                            confirmText = keyMuteConfirm;
                            break;
                        default:
                            // Unknown reasons get an empty title and message with a single "Go
                            // enable" button. cancelText keeps "Cancel", but showCancel is false.
                            confirmText = "去开启";
                            showCancel = false;
                            break;
                    }
                    // The status and the plan go along with the texts, so the posted task knows
                    // which check failed.
                    DeferredDialogTask task = new DeferredDialogTask(helper, title, message, confirmText, cancelText, callback, preFlightStatus, showCancel, planDetails);
                    helper.handler.post(task);
                }
                break;
            }
        }

    }

    /**
     * Compares canonical forms, which resolve "." and ".." segments and symbolic links. A file at
     * the filesystem root has no parent and yields false, as does any IOException while resolving
     * paths, so the caller then skips the copy.
     */
    private static boolean isDirectChild(File base, File file) {
        try {
            File parent = file.getCanonicalFile().getParentFile();
            return parent != null && parent.equals(base.getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }
}
