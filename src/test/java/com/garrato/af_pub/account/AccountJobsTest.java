package com.garrato.af_pub.account;

import static com.garrato.af_pub.TestApp.idle;
import static com.garrato.af_pub.TestApp.views;
import static com.garrato.af_pub.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrato.af_pub.R;
import com.garrato.af_pub.TestApp;
import com.garrato.af_pub.activity.AddScriptActivity;
import com.garrato.af_pub.activity.BuyPointsActivity;
import com.garrato.af_pub.activity.DeviceCheckActivity;
import com.garrato.af_pub.activity.FeedbackActivity;
import com.garrato.af_pub.activity.LoginActivity;
import com.garrato.af_pub.activity.RecordVoiceActivity;
import com.garrato.af_pub.activity.ScriptsTransitionActivity;
import com.garrato.af_pub.activity.SettingsActivity;
import com.garrato.af_pub.activity.VoiceActivity;
import com.garrato.af_pub.plans.PlanDetails;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import app.audio.scripts.ScriptsAudioHelper;
import app.callbacks.PointsOrder;
import app.common.AppUtils;
import app.common.HttpUtils;
import app.common.Logger;
import app.common.VoiceItem;
import app.plans.MultiRoleHolder;
import stubs.backend.BackendServer;

/** Account jobs 13 and 15–23 against the backend stand-in (11, 12, 14, 24: AccountJourneyTest). */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static final String PHONE = "13800138000";

    @Before
    public void setUp() throws Exception {
        TestApp.start();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs PHONE in through the stand-in and stores the token as LoginActivity does. */
    private static void logIn() {
        JsonObject send = new JsonObject();
        send.addProperty("phone", PHONE);
        send.addProperty("type", "login");
        HttpUtils.postJson("/api/c/auth/sms/send", send.toString());
        JsonObject login = new JsonObject();
        login.addProperty("phone", PHONE);
        login.addProperty("code", BackendServer.smsCode(PHONE));
        String body = HttpUtils.postJson("/api/c/auth/login", login.toString()).body;
        String token = com.google.gson.JsonParser.parseString(body).getAsJsonObject()
                .getAsJsonObject("data").get("token").getAsString();
        context().getSharedPreferences("account_info", Context.MODE_PRIVATE).edit().putString("token", token).commit();
    }

    // J17 rule: a recording under ten seconds is refused.
    @Test
    public void recordingUnderTenSecondsIsRejected() {
        RecordVoiceActivity activity = Robolectric.buildActivity(RecordVoiceActivity.class).setup().get();
        activity.isRecording = true;
        activity.startTimeMillis = System.currentTimeMillis();
        activity.stopRecording();
        assertEquals("录音时间太短，至少需要10秒", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_btn).getVisibility());
    }

    /** Clicks the positive button of the dialog shown last (appcompat or platform AlertDialog). */
    private static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle();
    }

    private static String latestDialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static MultiRoleHolder plans() {
        return MultiRoleHolder.getInstance(context());
    }

    /** The preset plan seeded at first start, with the given voice. */
    private static PlanDetails presetPlan(String voiceId, String voiceName) {
        PlanDetails plan = plans().findPlanDetails(plans().getPlanArray()[0].getId());
        plan.setVoiceInfo(voiceId, voiceName, "");
        plans().updatePlan(plan);
        return plan;
    }

    private static VoiceActivity startVoiceActivity(PlanDetails plan) {
        Intent intent = new Intent(context(), VoiceActivity.class)
                .putExtra("planId", plan.getId()).putExtra("pageType", "edit");
        return Robolectric.buildActivity(VoiceActivity.class, intent).setup().get();
    }

    /** Every MediaPlayer source prepares as a 1 s clip (Robolectric's player needs media info). */
    private static void playableMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    // J13: the logout row asks first, then drops the token and the account details and shows the login offer.
    @Test
    public void logoutClearsTokenAndAccount() throws Exception {
        logIn();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        waitFor("phone stored", () -> PHONE.equals(account().getString("user_phone", "")));
        View logout = activity.findViewById(R.id.setting_app_document);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        idle();
        assertEquals("您确定要退出登录吗？", latestDialogMessage());
        confirmDialog();
        assertTrue(AppUtils.getToken(activity).isEmpty());
        assertFalse(account().contains("user_phone"));
        View loggedOut = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        assertEquals(View.VISIBLE, loggedOut.findViewById(R.id.account_login_layout).getVisibility());
    }

    private static android.content.SharedPreferences account() {
        return context().getSharedPreferences("account_info", Context.MODE_PRIVATE);
    }

    // J15: the point packages load (the recommended one chosen), an order is created and handed to
    // Alipay; the stand-in leaves it unpaid, so the screen stays and no points are granted.
    @Test
    public void buyPointsOrderStaysUnpaid() throws Exception {
        logIn();
        BuyPointsActivity activity = Robolectric.buildActivity(BuyPointsActivity.class).setup().get();
        waitFor("points packages", () -> activity.packages != null && activity.packages.size() == 2);
        assertEquals(2, activity.packageList.getAdapter().getItemCount());
        assertTrue(((PointsOrder) activity.packages.get(1)).selected);
        activity.payButton.performClick();
        assertEquals("请先阅读并同意《语音点数购买协议》", ShadowToast.getTextOfLatestToast());
        activity.agreementCheckbox.setChecked(true);
        activity.payButton.performClick();
        waitFor("Alipay answered", () -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, BackendServer.orders.size());
        com.google.gson.JsonObject order = BackendServer.orders.get(activity.orderNo);
        assertEquals(2, order.get("productType").getAsInt());
        assertEquals(12, order.getAsJsonObject("package").get("id").getAsInt());
        assertFalse(activity.isOrderPaid());
        assertFalse(activity.isFinishing());
        assertEquals(1000, BackendServer.accounts.get(PHONE).longTermVoiceCredit);
        BackendServer.markPaid(activity.orderNo);
        assertTrue(activity.isOrderPaid());
    }

    // J16: the voice list loads, a sample plays, and the chosen voice is saved to the plan.
    @Test
    public void chooseVoicePlaysSampleAndSavesIt() throws Exception {
        playableMedia();
        PlanDetails plan = presetPlan(null, null);
        VoiceActivity activity = startVoiceActivity(plan);
        waitFor("voice list", () -> views(activity.voiceListContainer, v -> v.getTag() instanceof VoiceItem).size() == 2);
        View first = views(activity.voiceListContainer, v -> v.getTag() instanceof VoiceItem).get(0);
        assertEquals("1001", ((VoiceItem) first.getTag()).id);
        ImageView play = first.findViewById(R.id.play_button);
        assertEquals(HttpUtils.baseUrl + "/media/1001-sample.wav", play.getTag());
        play.performClick();
        idle();
        assertTrue(activity.mediaPlayer.isPlaying());
        first.performClick();
        activity.findViewById(R.id.confirm_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("1001", plans().findPlanDetails(plan.getId()).getVoiceId());
    }

    // J17: record (at least 10 s), clone, hear the trial, name it (2–20 characters) and save it.
    @Test
    public void cloneOwnVoice() throws Exception {
        logIn();
        playableMedia();
        // The microphone gives silence at the real rate (16 kHz, 16 bit: 32 bytes a millisecond).
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                AppUtils.sleepInBackground(Math.max(1, size / 32));
                return size;
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RecordVoiceActivity activity = Robolectric.buildActivity(RecordVoiceActivity.class).setup().get();
        activity.findViewById(R.id.start_btn).performClick();
        assertTrue(activity.isRecording);
        Thread.sleep(300);
        activity.startTimeMillis -= 10_000; // as if ten seconds had passed
        activity.findViewById(R.id.stop_btn).performClick();
        assertEquals(View.VISIBLE, activity.finishedLayout.getVisibility());
        assertTrue(new File(activity.recordPath).length() > 44);
        activity.findViewById(R.id.start_voice_clone_btn).performClick();
        waitFor("preview recorded", () -> activity.previewPath != null);
        assertEquals(PHONE, BackendServer.clonedAudio.get(activity.audioId));
        assertEquals(View.VISIBLE, activity.cloneResultView.getVisibility());
        assertNotNull(activity.mediaPlayer);

        activity.findViewById(R.id.save_voice_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.input_name_edit);
        name.setText("我"); // the field itself takes at most 20 characters
        dialog.findViewById(R.id.confirm_btn).performClick();
        assertEquals("音色名称需为2-20个字符", ShadowToast.getTextOfLatestToast());
        name.setText("我的声音");
        dialog.findViewById(R.id.confirm_btn).performClick();
        waitFor("screen finished", activity::isFinishing);
        assertEquals("我的声音", BackendServer.accounts.get(PHONE).voices.get(activity.audioId));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    // J17 rule and J18: with one clone the clone tile refuses another; deleting the clone removes it
    // on the server and clears it from the plan that used it.
    @Test
    public void oneCloneAtMostAndDeleteClearsPlans() throws Exception {
        logIn();
        BackendServer.clonedAudio.put("555", PHONE);
        BackendServer.accounts.get(PHONE).voices.put("555", "我的声音");
        PlanDetails plan = presetPlan("555", "我的声音");
        VoiceActivity activity = startVoiceActivity(plan);
        waitFor("one clone listed", () -> activity.voices != null && activity.voices.size() == 1);
        idle();
        View cloneTile = views(activity.voiceListEmptyContainer, v -> v.hasOnClickListeners()
                && v.findViewById(R.id.voice_name) != null
                && "克隆".contentEquals(((TextView) v.findViewById(R.id.voice_name)).getText())).get(0);
        cloneTile.performClick();
        idle();
        assertTrue(latestDialogMessage().startsWith("最多可克隆一个音色"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        View clone = views(activity.voiceListEmptyContainer, v -> v.getTag() instanceof VoiceItem).get(0);
        clone.findViewById(R.id.voice_delete_icon).performClick();
        idle();
        confirmDialog();
        waitFor("clone deleted", () -> activity.voices.isEmpty());
        assertFalse(BackendServer.accounts.get(PHONE).voices.containsKey("555"));
        assertEquals(null, plans().findPlanDetails(plan.getId()).getVoiceId());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    // J19: a script's audio preview costs points after the warning; with no points left the user is told.
    @Test
    public void scriptAudioPreviewAndOutOfPoints() throws Exception {
        logIn();
        PlanDetails plan = presetPlan("1001", "女主播1号");
        Intent intent = new Intent(context(), ScriptsTransitionActivity.class)
                .putExtra("planId", plan.getId()).putExtra("pageType", "edit").putExtra("type", 1);
        ScriptsTransitionActivity activity = Robolectric.buildActivity(ScriptsTransitionActivity.class, intent).setup().get();
        View generate = new View(activity);
        generate.setId(R.id.btnGenerateAudio);
        generate.setTag(0);
        String text = activity.getItemText(0);
        File audio = new ScriptsAudioHelper(activity, "1001").audioFile(AppUtils.splitSentences(text)[0], true);

        activity.onClick(generate);
        idle();
        confirmDialog();
        waitFor("script audio saved", audio::exists);
        assertTrue(BackendServer.accounts.get(PHONE).longTermVoiceCredit < 1000);

        AppUtils.deleteFileOrFolder(ScriptsAudioHelper.audioDir(activity, "1001", true));
        BackendServer.setVoiceCredit(PHONE, 0, 0);
        activity.audioPlayer.cancelCurrent();
        activity.onClick(generate);
        idle();
        confirmDialog();
        waitFor("out-of-points toast", () -> "语音点数不足，无法生成语音,建议您及时补足语音点数。".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(audio.exists());
    }

    // J20: the customer-service QR is saved to the gallery; feedback needs both fields and is sent.
    @Test
    public void feedbackAndServiceQr() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The stream of the gallery's first new image row (Robolectric's own file stream can't close
        // without --add-opens java.base/java.io).
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery);
        activity.findViewById(R.id.btn_help).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btn_save).performClick();
        assertEquals("图片已保存至手机相册", ShadowToast.getTextOfLatestToast());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
        assertEquals('P', gallery.toByteArray()[1]); // a PNG

        activity.contentEdit.setText("语音有时会卡顿");
        activity.findViewById(R.id.btn_feedback_submit).performClick();
        assertEquals("请输入联系方式", ShadowToast.getTextOfLatestToast());
        activity.contactEdit.setText(PHONE);
        activity.findViewById(R.id.btn_feedback_submit).performClick();
        waitFor("feedback sent", () -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); // it closes half a second later
        assertTrue(activity.isFinishing());
        assertEquals("语音有时会卡顿", BackendServer.feedback.get(0).get("content").getAsString());
        assertEquals(PHONE, BackendServer.feedback.get(0).get("contact").getAsString());
    }

    // J21: a long press on the version row zips the logs and uploads them.
    @Test
    public void longPressVersionUploadsLogs() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Logger.error("AccountJobsTest", "a line for the log file");
        Logger.currentLogFile = null; // the file of an earlier test's sandbox
        Logger.flushToFile();
        assertTrue(activity.findViewById(R.id.setting_app_version).performLongClick());
        waitFor("logs uploaded", () -> "日志文件上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("logs.zip", BackendServer.uploadedLogs.get(0).get("fileName").getAsString());
    }

    // J22: a picked audio file is converted (ffmpeg stand-in), recognised by /api/c/ai/asr, and the
    // text goes into the field.
    @Test
    public void pickedAudioFileBecomesText() throws Exception {
        PlanDetails plan = presetPlan(null, null);
        Intent intent = new Intent(context(), AddScriptActivity.class).putExtra("planId", plan.getId()).putExtra("type", 1);
        AddScriptActivity activity = Robolectric.buildActivity(AddScriptActivity.class, intent).setup().get();
        File picked = new File(activity.getFilesDir(), "speech.wav");
        Files.write(picked.toPath(), BackendServer.wav("大家好欢迎来到直播间"));
        activity.findViewById(R.id.import_folder_btn).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor("audio recognised", () -> activity.topicInput.getText().toString().startsWith("识别结果"));
        assertTrue(BackendServer.requests.contains("POST /api/c/ai/asr"));
    }

    // J23: recording needs a headset; then record (with the prompt tone), stop, and play back.
    @Test
    public void deviceCheckRecordsAndPlaysBack() throws Exception {
        DeviceCheckActivity activity = Robolectric.buildActivity(DeviceCheckActivity.class).setup().get();
        activity.recordButton.performClick();
        assertEquals("未检测到所需设备，请确认设备已连接好", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.recording);

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).setInputDevices(Collections.singletonList(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.recordButton.performClick();
        assertTrue(activity.recording);
        assertNotNull(activity.recordPlayer);
        assertFalse(activity.playButton.isEnabled());
        activity.recordButton.performClick();
        assertFalse(activity.recording);
        assertTrue(activity.playButton.isEnabled());
        activity.playButton.performClick();
        assertTrue(activity.playbackPlayer.getPlayWhenReady());
    }
}
