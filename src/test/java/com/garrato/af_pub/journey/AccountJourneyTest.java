package com.garrato.af_pub.journey;

import static com.garrato.af_pub.TestApp.follow;
import static com.garrato.af_pub.TestApp.idle;
import static com.garrato.af_pub.TestApp.requested;
import static com.garrato.af_pub.TestApp.views;
import static com.garrato.af_pub.TestApp.waitFor;
import static com.garrato.af_pub.TestApp.waitForTolerant;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garrato.af_pub.R;
import com.garrato.af_pub.TestApp;
import com.garrato.af_pub.activity.BuyPointsActivity;
import com.garrato.af_pub.activity.BuyVipActivity;
import com.garrato.af_pub.activity.DeviceCheckActivity;
import com.garrato.af_pub.activity.FeedbackActivity;
import com.garrato.af_pub.activity.HomeActivity;
import com.garrato.af_pub.activity.OpenWebPageActivity;
import com.google.gson.JsonObject;
import com.garrato.af_pub.activity.LoginActivity;
import com.garrato.af_pub.activity.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.common.AppUtils;
import app.callbacks.VipOrder;
import stubs.backend.BackendServer;

/**
 * Issue "Account, settings, payments and voices", walked from the launcher through the UI:
 * Home → Settings → login → account card → buy VIP (unpaid) → paid elsewhere: member → the rows to
 * points, feedback, device check, web pages → version row (update check).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJourneyTest {
    private static final String PHONE = "13900000000";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestApp.start();
        TestApp.skipGuides(app);
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /** The account card the settings screen shows now (the fragment whose view is on screen). */
    private static View accountCard(SettingsActivity settings) {
        View shown = null;
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().isShown()) {
                assertTrue("two account cards shown", shown == null);
                shown = f.getView();
            }
        }
        assertNotNull("no account card", shown);
        return shown;
    }

    @Test
    public void accountSettingsPaymentsAndVoice() throws Exception {
        // Home's start button opens the account and settings page, logged out.
        ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        HomeActivity home = homeController.get();
        home.findViewById(R.id.start_task_button).performClick();
        ActivityController<SettingsActivity> settingsController = follow(home, SettingsActivity.class);
        SettingsActivity settings = settingsController.get();
        idle();
        View card = accountCard(settings);
        assertEquals(View.VISIBLE, card.findViewById(R.id.account_login_layout).getVisibility());

        // Login by SMS through the stand-in; the result brings the account card.
        card.findViewById(R.id.btn_account_login).performClick();
        Intent loginIntent = shadowOf(settings).peekNextStartedActivityForResult().intent;
        assertEquals(1001, shadowOf(settings).peekNextStartedActivityForResult().requestCode);
        settingsController.pause();
        LoginActivity login = follow(settings, LoginActivity.class).get();
        ((EditText) login.findViewById(R.id.edit_phone)).setText(PHONE);
        login.findViewById(R.id.btn_send_code).performClick();
        waitFor("SMS code sent", () -> BackendServer.smsCode(PHONE) != null);
        ((EditText) login.findViewById(R.id.edit_code)).setText(BackendServer.smsCode(PHONE));
        ((RadioButton) login.findViewById(R.id.cb_agree)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        waitFor("logged in", () -> !AppUtils.getToken(app).isEmpty() && login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        shadowOf(settings).receiveResult(loginIntent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        settingsController.resume();
        waitForTolerant("account card", () -> requested("/api/c/user/info")
                && PHONE.contentEquals(((TextView) accountCard(settings).findViewById(R.id.account_phone)).getText()));
        card = accountCard(settings);
        assertEquals("尚未开通会员", ((TextView) card.findViewById(R.id.account_vip_info)).getText().toString());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_app_document).getVisibility());

        // Buy VIP: the packages load (the recommended one chosen), a tap picks another, the order is
        // created and handed to Alipay, whose stand-in answers unpaid: no rights, the screen stays.
        card.findViewById(R.id.btn_buy_vip).performClick();
        assertEquals(1002, shadowOf(settings).peekNextStartedActivityForResult().requestCode);
        BuyVipActivity vip = follow(settings, BuyVipActivity.class).get();
        waitFor("VIP packages", () -> vip.packages != null && vip.packageList.getChildCount() == vip.packages.size());
        assertTrue(vip.packages.size() >= 2);
        int chosen = vip.packages.size() - 1;
        vip.packageList.findViewHolderForAdapterPosition(chosen).itemView.performClick();
        idle();
        VipOrder picked = (VipOrder) vip.packages.get(chosen);
        assertTrue(picked.selected);
        assertEquals("￥" + picked.price + " 同意协议并开通", vip.payButton.tvBtnInner.getText().toString());
        vip.findViewById(R.id.payButton).performClick();
        assertEquals("请先阅读并同意《会员开通协议》", ShadowToast.getTextOfLatestToast());
        vip.agreementCheckbox.setChecked(true);
        vip.findViewById(R.id.payButton).performClick();
        waitFor("Alipay answered", () -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject vipOrder = BackendServer.orders.values().iterator().next();
        assertEquals(1, vipOrder.get("productType").getAsInt());
        assertEquals(picked.id, vipOrder.getAsJsonObject("package").get("id").getAsInt());
        assertEquals(0, vipOrder.get("payStatus").getAsInt());
        assertFalse(vip.isFinishing());
        assertEquals(0, BackendServer.accounts.get(PHONE).memberLevel);
        vip.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(vip.isFinishing());

        // Not a member: the points button refuses.
        card.findViewById(R.id.btn_buy_points).performClick();
        assertEquals("请先成为会员后再购买语音点数", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(settings).getNextStartedActivity());

        // The order is paid elsewhere (the provider's callback on the server); Settings opened
        // again syncs the membership, and the points button opens the points screen.
        BackendServer.markPaid(vipOrder.get("orderNo").getAsString());
        settingsController.pause().stop().destroy();
        home.findViewById(R.id.start_task_button).performClick();
        settingsController = follow(home, SettingsActivity.class);
        SettingsActivity settings2 = settingsController.get();
        waitForTolerant("member card", () -> accountCard(settings2).findViewById(R.id.account_vip_info) != null
                && ((TextView) accountCard(settings2).findViewById(R.id.account_vip_info)).getText().toString().startsWith("会员到期日"));
        accountCard(settings2).findViewById(R.id.btn_buy_points).performClick();
        follow(settings2, BuyPointsActivity.class).get().finish();

        // The feedback and device check rows open their screens (their work: AccountJobsTest).
        settings2.findViewById(R.id.feedback_container).performClick();
        follow(settings2, FeedbackActivity.class).get().finish();
        settings2.findViewById(R.id.detect_device).performClick();
        follow(settings2, DeviceCheckActivity.class).get().finish();

        // The web page rows open their pages.
        for (int row : new int[] {R.id.privacy_policy, R.id.app_document}) {
            settings2.findViewById(row).performClick();
            OpenWebPageActivity page = follow(settings2, OpenWebPageActivity.class).get();
            String url = page.getIntent().getStringExtra("pageUrl");
            assertTrue(url, url.startsWith("https://"));
            assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
            page.finish();
        }

        // Version row: a tap checks for an update, and a newer one is offered.
        BackendServer.publishVersion(999, "9.9.9", false, "修复若干问题");
        settings2.findViewById(R.id.setting_app_version).performClick();
        waitFor("update offered", () -> requested("/api/consumer/check-update") && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof TextView
                        && ((TextView) v).getText().toString().contains("修复若干问题")).size() > 0);
    }
}
