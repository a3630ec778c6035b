package com.garrato.af_pub.live;

import static com.garrato.af_pub.TestApp.idle;
import static com.garrato.af_pub.TestApp.requested;
import static com.garrato.af_pub.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;

import com.garrato.af_pub.R;
import com.garrato.af_pub.TestApp;
import com.garrato.af_pub.activity.InteractionBgmActivity;
import com.garrato.af_pub.core.CoreService;
import com.garrato.af_pub.plans.PlanAbstract;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.Interactions.PlanInteractionInfo;
import com.garrato.af_pub.records.RecordDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import app.floating.DisplayMode;
import app.floating.FloatingWindow;
import app.floating.VolumeSeekListener;
import app.media.seek.DispatchingCallback;
import app.plans.MultiRoleHolder;
import stubs.backend.BackendServer;

/** Jobs 43–46: live assistant, accounting, overlay, background music (41 and 42: RunJourneyTest). */
@RunWith(RobolectricTestRunner.class)
public class LivePlanJobsTest {

    private Application app;
    private String planId;

    @Before
    public void setUp() throws Exception {
        app = TestApp.start();
        MultiRoleHolder manager = MultiRoleHolder.getInstance(app);
        PlanAbstract preset = manager.getPlanArray()[0];
        planId = preset.getId();
        PlanDetails details = preset.getDetails();
        details.setVoiceInfo("1001", "示例音色", null);
        manager.updatePlan(details);
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    private void login() {
        BackendServer.Account account = new BackendServer.Account();
        account.phone = "13800000000";
        BackendServer.accounts.put(account.phone, account);
        BackendServer.tokens.put("live-token", account.phone);
        app.getSharedPreferences("account_info", 0).edit().putString("token", "live-token").commit();
    }

    private ServiceController<CoreService> startService() {
        ServiceController<CoreService> controller = Robolectric.buildService(CoreService.class,
                new Intent(app, CoreService.class).putExtra("plan_id", planId)).create();
        controller.startCommand(0, 1);
        return controller;
    }

    private int liveSessionRows() {
        try (Cursor c = RecordDatabase.INSTANCE.getOpenHelper().getReadableDatabase()
                .query("SELECT COUNT(*) FROM live_session")) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    // J43 + J44: the service goes foreground with its overlay, speaks scripts through the stand-in,
    // writes a live_session row, debits credits, and cleans up on stop.
    @Test
    public void liveAssistantRunsAndStops() throws Exception {
        login();
        app.getSharedPreferences("account_info", 0).edit().putInt("voice_credit_balance", 1000).commit();
        ServiceController<CoreService> controller = startService();
        CoreService service = controller.get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertNotNull(service.floatingWindow.rootView.getParent());
        waitFor("session started", () -> service.sessionId >= 0 && service.serviceState == 1);
        assertEquals(1, liveSessionRows());
        waitFor("text-to-speech requested", () -> requested("/api/c/audio/textConvertAudio"));
        waitFor("voice task queued", () -> !service.scriptPlayer.voicePlayer.tasks.isEmpty());
        waitFor("credit balance charged", () -> app.getSharedPreferences("account_info", 0).getInt("voice_credit_balance", 0) < 1000);

        controller.withIntent(new Intent(app, CoreService.class).setAction("ACTION_STOP")).startCommand(0, 2);
        waitFor("service stopped", () -> !service.serving);
        assertNull(service.floatingWindow);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    // J45: overlay controls: sizes, the error list, a volume slider that reaches the ambient player.
    @Test
    public void overlayControls() throws Exception {
        login();
        CoreService service = startService().get();
        FloatingWindow window = service.floatingWindow;
        window.setDisplayMode(DisplayMode.medium);
        assertEquals(android.view.View.VISIBLE, window.controlPanel.getVisibility());
        window.controlPanel.findViewById(R.id.windowShrink).performClick();
        assertEquals(DisplayMode.small, window.displayMode);

        service.updateItem(4, "AI语音生成失败");
        assertEquals(android.view.View.VISIBLE, window.badgeCount.getVisibility());
        window.badgeCount.performClick();
        assertEquals(DisplayMode.medium, window.displayMode);
        assertNotNull(window.errorList.view);
        window.setErrorListVisible(false);
        assertNull(window.errorList.view);

        SeekBar slider = window.controlPanel.findViewById(R.id.environmentContainer).findViewById(R.id.vocalSlide);
        TextView mark = window.controlPanel.findViewById(R.id.environmentContainer).findViewById(R.id.vocalMark);
        new VolumeSeekListener(window, mark, 5).onProgressChanged(slider, 40, true);
        idle();
        assertEquals("40%", mark.getText().toString());
        assertEquals(0.4f, service.introPlayer.volume, 0.001f);

        window.muteButton.performClick();
        assertEquals(Boolean.TRUE, window.muteButton.getTag());
    }

    // J46: the ambient switch and the picked background-music folder are saved in the plan.
    @Test
    public void backgroundMusicFolderAndAmbient() {
        Intent intent = new Intent(app, InteractionBgmActivity.class).putExtra("planId", planId).putExtra("pageType", "edit");
        ActivityController<InteractionBgmActivity> controller = Robolectric.buildActivity(InteractionBgmActivity.class, intent).setup();
        InteractionBgmActivity activity = controller.get();
        Switch ambient = activity.findViewById(R.id.switch_env_sound_Smode);
        boolean before = activity.interactionInfo.isEnvSoundOn();
        ambient.performClick();
        assertEquals(!before, activity.interactionInfo.isEnvSoundOn());

        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AMusic%2FBgm");
        new DispatchingCallback(11, activity).onActivityResult(new ActivityResult(-1, new Intent().setData(tree)));
        assertEquals(tree, activity.interactionInfo.getBgMusicUri());
        assertEquals("Music/Bgm", activity.folderPathView.getText().toString());
        // Leaving the page writes both edits to the plan file.
        controller.pause();
        MultiRoleHolder.instance = null;
        PlanInteractionInfo saved = MultiRoleHolder.getInstance(app).findPlanDetails(planId).getInteractionInfo();
        assertEquals(!before, saved.isEnvSoundOn());
        assertEquals(tree, saved.getBgMusicUri());
        controller.resume();

        activity.findViewById(R.id.btn_clear_folder).performClick();
        assertNull(activity.interactionInfo.getBgMusicUri());
        assertFalse(activity.folderPathView.getText().toString().contains("Music"));
    }
}
