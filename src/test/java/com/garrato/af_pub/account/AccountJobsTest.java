package com.garrato.af_pub.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.BuyVipActivity;
import com.garrato.af_pub.activity.LoginActivity;
import com.garrato.af_pub.activity.RecordVoiceActivity;
import com.garrato.af_pub.activity.SettingsActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import app.callbacks.VipOrder;
import app.common.AppUtils;
import app.common.HttpUtils;
import stubs.backend.BackendServer;

/** Account jobs (login, settings, VIP purchase, voice recording rules) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static final String PHONE = "13800138000";

    @Before
    public void setUp() throws Exception {
        HttpUtils.baseUrl = BackendServer.start();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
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

    @Test
    public void smsLoginStoresToken() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_phone)).setText(PHONE);
        activity.findViewById(R.id.btn_send_code).performClick();
        assertTrue(await(() -> BackendServer.smsCode(PHONE) != null));
        ((EditText) activity.findViewById(R.id.edit_code)).setText(BackendServer.smsCode(PHONE));
        ((RadioButton) activity.findViewById(R.id.cb_agree)).setChecked(true);
        activity.findViewById(R.id.btn_login).performClick();
        assertTrue(await(() -> !AppUtils.getToken(activity).isEmpty()));
    }

    @Test
    public void settingsLoggedOutOffersLogin() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View login = activity.findViewById(R.id.btn_account_login);
        assertNotNull(login);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.account_login_layout).getVisibility());
        login.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unpaidOrderGrantsNoRights() throws Exception {
        logIn();
        BuyVipActivity activity = Robolectric.buildActivity(BuyVipActivity.class).setup().get();
        assertTrue(await(() -> activity.packages != null && !activity.packages.isEmpty()));
        VipOrder order = (VipOrder) activity.packages.get(0);
        String[] created = BuyVipActivity.createOrder(order);
        activity.orderNo = created[0];
        assertFalse(activity.isOrderPaid());
        BackendServer.markPaid(created[0]);
        assertTrue(activity.isOrderPaid());
    }

    @Test
    public void recordingUnderTenSecondsIsRejected() {
        RecordVoiceActivity activity = Robolectric.buildActivity(RecordVoiceActivity.class).setup().get();
        activity.isRecording = true;
        activity.startTimeMillis = System.currentTimeMillis();
        activity.stopRecording();
        assertEquals("录音时间太短，至少需要10秒", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_btn).getVisibility());
    }
}
