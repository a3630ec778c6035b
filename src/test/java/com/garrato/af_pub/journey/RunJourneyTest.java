package com.garrato.af_pub.journey;

import static com.garrato.af_pub.TestApp.follow;
import static com.garrato.af_pub.TestApp.idle;
import static com.garrato.af_pub.TestApp.requested;
import static com.garrato.af_pub.TestApp.views;
import static com.garrato.af_pub.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garrato.af_pub.R;
import com.garrato.af_pub.TestApp;
import com.garrato.af_pub.activity.ExecutePlanActivity;
import com.garrato.af_pub.activity.HomeActivity;
import com.garrato.af_pub.activity.LoginActivity;
import com.garrato.af_pub.activity.SettingsActivity;
import com.garrato.af_pub.activity.StreamRecordsActivity;
import com.garrato.af_pub.activity.VoiceActivity;
import com.garrato.af_pub.core.CoreService;
import com.garrato.af_pub.plans.PlanAbstract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import app.common.AppUtils;
import app.common.VoiceItem;
import app.plans.MultiRoleHolder;
import stubs.backend.BackendServer;

/**
 * Issue "Running a plan", walked from the launcher through the UI: Home → plan row → plan screen →
 * login → voice → Run (pre-flight warnings) → CoreService → Stop → the record in Settings
 * (jobs 7, 41, 42 and 10).
 */
@RunWith(RobolectricTestRunner.class)
public class RunJourneyTest {
    private static final String PHONE = "13700000000";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestApp.start();
        TestApp.skipGuides(app);
        // What the user grants in the system settings.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // Voice samples prepare as 1 s clips.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /** The appcompat dialog shown last, if it is still up. */
    private static AlertDialog shownAlert() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    private static String title(AlertDialog d) {
        TextView t = d.findViewById(androidx.appcompat.R.id.alertTitle);
        return t == null ? "" : t.getText().toString();
    }

    private static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idle();
    }

    /**
     * Answers the pre-flight warnings as they come: "继续运行" on each, "取消" on the one titled
     * cancelAt. Returns the service intent the run started, or null once cancelled.
     */
    private static Intent answerWarnings(List<String> titles, String cancelAt) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 12; i++) {
            AlertDialog[] seen = new AlertDialog[1];
            Intent[] service = new Intent[1];
            waitFor("a warning or the service", () -> {
                service[0] = shadowOf(app).getNextStartedService();
                AlertDialog d = shownAlert();
                if (d != null && d.getButton(DialogInterface.BUTTON_POSITIVE) != null
                        && "继续运行".contentEquals(d.getButton(DialogInterface.BUTTON_POSITIVE).getText())) seen[0] = d;
                return service[0] != null || seen[0] != null;
            });
            if (service[0] != null) return service[0];
            titles.add(title(seen[0]));
            if (title(seen[0]).equals(cancelAt)) {
                press(seen[0], DialogInterface.BUTTON_NEGATIVE);
                return null;
            }
            press(seen[0], DialogInterface.BUTTON_POSITIVE);
        }
        throw new AssertionError("too many warnings: " + titles);
    }

    @Test
    public void runPlanFromHomeToRecords() throws Exception {
        // Home lists the preset plan; tapping its row opens the plan screen.
        ActivityController<HomeActivity> homeController =
                Robolectric.buildActivity(HomeActivity.class,
                        app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        HomeActivity home = homeController.get();
        ListView plans = home.findViewById(R.id.plan_list);
        PlanAbstract preset = (PlanAbstract) plans.getAdapter().getItem(0);
        plans.performItemClick(plans.getAdapter().getView(0, null, plans), 0, 0);
        ActivityController<ExecutePlanActivity> planController = follow(home, ExecutePlanActivity.class);
        ExecutePlanActivity plan = planController.get();
        assertEquals(preset.getId(), plan.planId);
        assertEquals("运行", ((TextView) views(plan.actionButton, v -> v instanceof TextView).get(0)).getText().toString());

        // Run without a token: the check offers the login, which goes through the SMS stand-in.
        plan.actionButton.performClick();
        idle();
        AlertDialog offer = shownAlert();
        assertEquals("尚未登录，无法运行方案", title(offer));
        press(offer, DialogInterface.BUTTON_POSITIVE);
        planController.pause();
        LoginActivity login = follow(plan, LoginActivity.class).get();
        ((EditText) login.findViewById(R.id.edit_phone)).setText(PHONE);
        login.findViewById(R.id.btn_send_code).performClick();
        waitFor("SMS code sent", () -> BackendServer.smsCode(PHONE) != null);
        ((EditText) login.findViewById(R.id.edit_code)).setText(BackendServer.smsCode(PHONE));
        ((RadioButton) login.findViewById(R.id.cb_agree)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        waitFor("logged in", () -> !AppUtils.getToken(app).isEmpty() && login.isFinishing());
        planController.resume();

        // Run again: the plan has no voice, so the check asks; cancel, pick one in VoiceActivity.
        // (Robolectric lists Home's bindService among the started services.)
        while (shadowOf(app).getNextStartedService() != null) ;
        plan.actionButton.performClick();
        List<String> warnings = new ArrayList<>();
        Intent early = answerWarnings(warnings, "未选择语音");
        assertNull(warnings + " " + early, early);
        assertTrue(warnings.toString(), warnings.contains("未选择语音"));
        assertTrue(requested("/api/c/user/info"));
        assertNull(shadowOf(app).getNextStartedService());
        plan.findViewById(R.id.info_row_4).performClick();
        planController.pause();
        VoiceActivity voice = follow(plan, VoiceActivity.class).get();
        waitFor("voice list", () -> !views(voice.voiceListContainer, v -> v.getTag() instanceof VoiceItem).isEmpty());
        View firstVoice = views(voice.voiceListContainer, v -> v.getTag() instanceof VoiceItem).get(0);
        String voiceId = ((VoiceItem) firstVoice.getTag()).id;
        firstVoice.performClick();
        voice.findViewById(R.id.confirm_button).performClick();
        assertTrue(voice.isFinishing());
        planController.stop().start().resume();
        TextView voiceRow = plan.findViewById(R.id.info_row_4).findViewById(R.id.tv_content);
        assertTrue(voiceRow.getText().toString(), !voiceRow.getText().toString().contains("未选择"));

        // With the overlay permission off, the check stops at its own dialog.
        ShadowSettings.setCanDrawOverlays(false);
        plan.actionButton.performClick();
        waitFor("overlay refusal", () -> shownAlert() != null && "浮窗权限未开启".equals(title(shownAlert())));
        press(shownAlert(), DialogInterface.BUTTON_NEGATIVE);
        ShadowSettings.setCanDrawOverlays(true);

        // Run: each pre-flight warning asks "continue?"; continuing through all starts CoreService.
        plan.actionButton.performClick();
        warnings.clear();
        Intent started = answerWarnings(warnings, null);
        assertTrue(warnings.toString(), warnings.contains("当前为示例方案"));
        assertTrue(warnings.toString(), !warnings.contains("未选择语音"));
        assertEquals(CoreService.class.getName(), started.getComponent().getClassName());
        assertEquals(preset.getId(), started.getStringExtra("plan_id"));
        assertEquals(voiceId, MultiRoleHolder.getInstance(app).findPlanDetails(preset.getId()).getVoiceId());

        // The service runs the plan (its work: LivePlanJobsTest); the plan screen follows its broadcasts.
        ServiceController<CoreService> serviceController =
                Robolectric.buildService(CoreService.class, started).create().startCommand(0, 1);
        CoreService service = serviceController.get();
        waitFor("plan activated", () -> preset.getId().equals(plan.activePlanId));
        assertEquals("停止", ((TextView) views(plan.actionButton, v -> v instanceof TextView).get(0)).getText().toString());

        // Stop from the plan screen.
        plan.actionButton.performClick();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("ACTION_STOP", stop.getAction());
        serviceController.withIntent(stop).startCommand(0, 2);
        waitFor("service stopped", () -> !service.serving);
        waitFor("plan screen back to run", () -> "".equals(plan.activePlanId) || plan.activePlanId == null);

        // Home → Settings → records: the run's live_session row is listed.
        home.findViewById(R.id.start_task_button).performClick();
        SettingsActivity settings = follow(home, SettingsActivity.class).get();
        View recordsRow = settings.findViewById(R.id.setting_stream_record);
        waitFor("record counted on its row", () -> "（1）".contentEquals(((TextView) recordsRow.findViewById(R.id.content)).getText()));
        recordsRow.performClick();
        StreamRecordsActivity records = follow(settings, StreamRecordsActivity.class).get();
        ListView list = records.findViewById(R.id.review_list);
        waitFor("record listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }
}
