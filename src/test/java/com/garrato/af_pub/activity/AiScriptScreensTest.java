package com.garrato.af_pub.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.garrato.af_pub.R;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.utils.ProductTemplateManager.ProductTemplate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import app.common.HttpUtils;
import app.common.InfoItem;
import app.common.TemplateStore;
import app.plans.MultiRoleHolder;
import stubs.backend.BackendServer;

/** Jobs 25-31 and 34: the AI script screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AiScriptScreensTest {
    private Application app;
    private String planId;

    @Before
    public void setUp() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null); // the app's CrashHandler would exit the JVM
        HttpUtils.baseUrl = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        planId = MultiRoleHolder.getInstance(app).getPlans().get(0).getId();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types the count into the open count dialog and confirms it. */
    private static void enterCount(int count) {
        shadowOf(Looper.getMainLooper()).idle(); // the dialog's show listener installs the confirm handler
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(String.valueOf(count));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    private Intent planIntent(Class<?> screen) {
        return new Intent(app, screen).putExtra("planId", planId).putExtra("platformId", "douyin")
                .putExtra("pageType", "edit");
    }

    private PlanDetails plan() {
        return MultiRoleHolder.getInstance(app).findPlanDetails(planId);
    }

    private int requestsTo(String path) {
        synchronized (BackendServer.class) {
            int n = 0;
            for (String r : BackendServer.requests) if (r.contains(path)) n++;
            return n;
        }
    }

    @Test
    public void transitionScriptsAreGeneratedUpToTheCount() throws Exception {
        SetAiTransitionInfoActivity screen = Robolectric.buildActivity(SetAiTransitionInfoActivity.class,
                planIntent(SetAiTransitionInfoActivity.class)).setup().get();
        screen.selectedStoreName = "好物小店";
        screen.findViewById(R.id.btn_edit_info).performClick();
        enterCount(4);
        Intent result = nextStarted(screen);
        assertEquals(AiTransitionScriptsActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(4, result.getStringArrayListExtra("aiScripts").size());
        assertTrue(requestsTo("/api/c/script/expand") >= 1);
    }

    @Test
    public void customizeScriptsAreWrittenFromTheReferenceInfo() throws Exception {
        TemplateStore.getInstance(Robolectric.buildActivity(CustomizeInfoActivity.class).setup().get())
                .addInfoItem(new InfoItem("店铺介绍", "一家卖茶叶的小店，主打明前绿茶"));
        SetAiCustomizeInfoActivity screen = Robolectric.buildActivity(SetAiCustomizeInfoActivity.class,
                planIntent(SetAiCustomizeInfoActivity.class).putExtra("scriptsTypeName", "自定义")).setup().get();
        screen.selectedInfo = new InfoItem("店铺介绍", "一家卖茶叶的小店，主打明前绿茶");
        screen.findViewById(R.id.btn_edit_info).performClick();
        enterCount(3);
        Intent result = nextStarted(screen);
        assertEquals(AiCustomizeScriptsActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(3, result.getStringArrayListExtra("aiScripts").size());
        assertEquals(1, requestsTo("/api/c/script/write"));
    }

    @Test
    public void afterSaleScriptsFollowThePolicy() throws Exception {
        SetAiAfterSaleInfoActivity screen = Robolectric.buildActivity(SetAiAfterSaleInfoActivity.class,
                planIntent(SetAiAfterSaleInfoActivity.class)).setup().get();
        screen.policyInput.setText("七天无理由退换，运费险");
        screen.findViewById(2131231505).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        enterCount(2);
        Intent result = nextStarted(screen);
        assertEquals(AiAfterSaleScriptsActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(2, result.getStringArrayListExtra("aiScripts").size());
    }

    @Test
    public void checkedScriptsAreAppendedToThePlan() {
        int before = plan().getScriptsInfo().getScriptsBlockByType(1).getScriptCount();
        Intent intent = planIntent(AiTransitionScriptsActivity.class)
                .putStringArrayListExtra("aiScripts", new ArrayList<>(Arrays.asList("欢迎来到直播间", "新来的朋友点个关注")));
        AiTransitionScriptsActivity screen = Robolectric.buildActivity(AiTransitionScriptsActivity.class, intent).setup().get();
        screen.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(before + 2, plan().getScriptsInfo().getScriptsBlockByType(1).getScriptCount());
    }

    @Test
    public void rewrittenRowsCanBeAdopted() {
        int before = plan().getScriptsInfo().getScriptsBlockByType(1).getScriptCount();
        Intent intent = planIntent(TranscriptScriptActivity.class).putExtra("type", 1)
                .putStringArrayListExtra("aiScripts", new ArrayList<>(Arrays.asList("改写一", "改写二")));
        TranscriptScriptActivity screen = Robolectric.buildActivity(TranscriptScriptActivity.class, intent).setup().get();
        screen.findViewById(R.id.verify_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 2, plan().getScriptsInfo().getScriptsBlockByType(1).getScriptCount());
    }

    @Test
    public void referenceInfoIsPolishedByTheServer() throws Exception {
        CreateCustomizeInfoActivity screen = Robolectric.buildActivity(CreateCustomizeInfoActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_info_name)).setText("主打明前绿茶  回甘明显");
        ((EditText) screen.findViewById(R.id.et_info_desc)).setText("茶叶介绍");
        screen.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The "use AI tidy-up" question is an appcompat dialog (AppUtils.showSimpleDialog).
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent result = nextStarted(screen);
        assertEquals(OrgCustomizeInfoResActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("主打明前绿茶 回甘明显。", result.getStringExtra("polishedContent"));
    }

    @Test
    public void aForbiddenWordStopsTheSave() {
        app.getSharedPreferences("common_settings", Context.MODE_PRIVATE).edit()
                .putString("sensitive_words", "[\"全网最低\"]").commit();
        CreateCustomizeInfoActivity screen = Robolectric.buildActivity(CreateCustomizeInfoActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_info_name)).setText("全网最低的茶叶");
        ((EditText) screen.findViewById(R.id.et_info_desc)).setText("茶叶介绍");
        screen.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).isCancelable() || dialog.isShowing());
        assertFalse(screen.isFinishing());
        assertEquals(0, requestsTo("/api/c/script/polish"));
    }

    @Test
    public void productDescScriptsAreExpandedAndARenameOffersTheRelatedScripts() throws Exception {
        SetAiProductDescActivity screen = Robolectric.buildActivity(SetAiProductDescActivity.class,
                planIntent(SetAiProductDescActivity.class)).setup().get();
        screen.selectedTemplate = new ProductTemplate("douyin", "明前绿茶", "99", "59", "高山茶园手工采摘");
        screen.findViewById(R.id.btn_edit_info).performClick();
        enterCount(3);
        Intent result = nextStarted(screen);
        assertEquals(AiProductDescScriptsActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("明前绿茶", result.getStringExtra("prodName"));
        assertEquals(3, result.getStringArrayListExtra("aiScripts").size());
        assertTrue(result.getStringArrayListExtra("aiScripts").get(0).contains("这款明前绿茶"));
        // Adopting the rows stores them under the product name.
        Robolectric.buildActivity(AiProductDescScriptsActivity.class, result).setup().get()
                .findViewById(R.id.addAiCustomizeScripts).performClick();

        // The template is then renamed on the product page: the offer counts the rows that name the old product.
        SetAiProductDescActivity again = Robolectric.buildActivity(SetAiProductDescActivity.class,
                planIntent(SetAiProductDescActivity.class)).setup().get();
        again.selectedTemplate = screen.selectedTemplate;
        again.findViewById(R.id.btn_edit_template).performClick();
        Intent edit = shadowOf(again).getNextStartedActivity();
        assertEquals(CreateProductInfo.class.getName(), edit.getComponent().getClassName());
        shadowOf(again).receiveResult(edit, Activity.RESULT_OK, new Intent()
                .putExtra("ifProductChange", true).putExtra("originalProdName", "明前绿茶"));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(again.getString(R.string.alert_txt_remind_user_update, 3),
                ((TextView) offer.findViewById(R.id.alert_txt)).getText().toString());
        offer.findViewById(R.id.btn_ok).performClick();
        Intent related = shadowOf(again).getNextStartedActivity();
        assertEquals(ProductRelatedScriptsActivity.class.getName(), related.getComponent().getClassName());
        assertEquals("明前绿茶", related.getStringExtra("originalContentName"));
    }

    @Test
    public void promotionScriptsAreRecommendedUpToTheCount() throws Exception {
        ScriptsPromotionActivity screen = Robolectric.buildActivity(ScriptsPromotionActivity.class,
                planIntent(ScriptsPromotionActivity.class).putExtra("type", 3)).setup().get();
        screen.findViewById(R.id.PopupAddAi).performClick();
        enterCount(4);
        Intent result = nextStarted(screen);
        assertEquals(AiPromotionScriptsActivity.class.getName(), result.getComponent().getClassName());
        ArrayList<String> scripts = result.getStringArrayListExtra("aiScripts");
        assertEquals(4, new HashSet<>(scripts).size());
        assertEquals(1, requestsTo("/api/c/scheme/listRecommendScript/121/3"));
    }
}
