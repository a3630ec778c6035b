package com.garrato.af_pub.journey;

import static com.garrato.af_pub.TestApp.fieldUnder;
import static com.garrato.af_pub.TestApp.idle;
import static com.garrato.af_pub.TestApp.requested;
import static com.garrato.af_pub.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrato.af_pub.R;
import com.garrato.af_pub.TestApp;
import com.garrato.af_pub.activity.AiAfterSaleScriptsActivity;
import com.garrato.af_pub.activity.AiCustomizeScriptsActivity;
import com.garrato.af_pub.activity.AiProductDescScriptsActivity;
import com.garrato.af_pub.activity.AiPromotionScriptsActivity;
import com.garrato.af_pub.activity.AiTransitionScriptsActivity;
import com.garrato.af_pub.activity.CreateCustomizeInfoActivity;
import com.garrato.af_pub.activity.CreateProductInfo;
import com.garrato.af_pub.activity.CustomizeInfoActivity;
import com.garrato.af_pub.activity.ExecutePlanActivity;
import com.garrato.af_pub.activity.HomeActivity;
import com.garrato.af_pub.activity.OrgCustomizeInfoResActivity;
import com.garrato.af_pub.activity.OverviewScriptsActivity;
import com.garrato.af_pub.activity.ScriptsAfterSaleActivity;
import com.garrato.af_pub.activity.ScriptsCustomizeActivity;
import com.garrato.af_pub.activity.ScriptsProductDescActivity;
import com.garrato.af_pub.activity.ScriptsPromotionActivity;
import com.garrato.af_pub.activity.ScriptsTransitionActivity;
import com.garrato.af_pub.activity.SetAiAfterSaleInfoActivity;
import com.garrato.af_pub.activity.SetAiCustomizeInfoActivity;
import com.garrato.af_pub.activity.SetAiProductDescActivity;
import com.garrato.af_pub.activity.SetAiTransitionInfoActivity;
import com.garrato.af_pub.activity.SettingsActivity;
import com.garrato.af_pub.activity.TranscriptScriptActivity;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.BasicScripts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.plans.MultiRoleHolder;
import stubs.backend.BackendServer;

/** Jobs 25–31 and 34 walked from the launcher: Home → plan → overview → script groups → AI screens → adopt. */
@RunWith(RobolectricTestRunner.class)
public class ScriptsJourneyTest {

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

    /** Follows the screen that {@code from} started (waiting for background work), checking its class. */
    private static <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
        waitFor("a screen started from " + from.getClass().getSimpleName(),
                () -> shadowOf(from).peekNextStartedActivity() != null);
        return TestApp.follow(from, cls).get();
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

    /** Types the count into the open "生成数量" dialog and confirms it. */
    private static void enterCount(int count) {
        idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(String.valueOf(count));
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static int rowOfType(ListView list, int type) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof BasicScripts && ((BasicScripts<?>) item).getType() == type) return i;
        }
        throw new AssertionError("no group of type " + type);
    }

    /** Delivers {@code finished}'s result to {@code caller}, as Android does when the caller comes back to the front. */
    private static void returnTo(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    private PlanDetails plan(String planId) {
        return MultiRoleHolder.getInstance(app).findPlanDetails(planId);
    }

    /** Home → first plan row → its check screen → the script row → overview. */
    private OverviewScriptsActivity openOverview() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView plans = home.findViewById(R.id.plan_list);
        plans.performItemClick(null, 0, 0);
        ExecutePlanActivity check = follow(home, ExecutePlanActivity.class);
        check.findViewById(R.id.info_row_2).performClick();
        return follow(check, OverviewScriptsActivity.class);
    }

    /** Overview → the opening scripts list. */
    private ScriptsTransitionActivity openTransitionList() throws Exception {
        OverviewScriptsActivity overview = openOverview();
        ListView groups = overview.findViewById(R.id.scripts_listview);
        groups.performItemClick(null, rowOfType(groups, 1), 0);
        return follow(overview, ScriptsTransitionActivity.class);
    }

    /** The list's AI entry with a store created on the way, three scripts asked for: the set-up screen. */
    private SetAiTransitionInfoActivity generateTransitions(ScriptsTransitionActivity list) throws Exception {
        list.findViewById(R.id.PopupAddAi).performClick();
        SetAiTransitionInfoActivity setup = follow(list, SetAiTransitionInfoActivity.class);
        // "创建店铺名称" in the store spinner asks for a name and selects the new store.
        Spinner stores = setup.findViewById(R.id.spinner_store_selection);
        stores.setSelection(1);
        idle();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.rd_name_edit)).setText("好物小店");
        nameDialog.findViewById(R.id.add_btn).performClick();
        idle();
        assertEquals("好物小店", ((TextView) setup.findViewById(R.id.store_name)).getText().toString());
        setup.findViewById(R.id.btn_edit_info).performClick();
        enterCount(3);
        return setup;
    }

    // J25 + J30: Overview → opening scripts → AI transition generation → adopt → the list shows the new rows.
    @Test
    public void transitionScriptsFromHome() throws Exception {
        ScriptsTransitionActivity list = openTransitionList();
        ListView rows = list.findViewById(R.id.scriptListView);
        int before = rows.getAdapter().getCount();
        SetAiTransitionInfoActivity setup = generateTransitions(list);
        AiTransitionScriptsActivity review = follow(setup, AiTransitionScriptsActivity.class);
        assertTrue(setup.isFinishing());
        List<String> generated = review.getIntent().getStringArrayListExtra("aiScripts");
        assertEquals(3, generated.size());
        synchronized (BackendServer.class) {
            assertTrue(BackendServer.requests.toString().contains("/api/c/script/expand"));
        }

        review.findViewById(R.id.btn_confirm).performClick();
        idle();
        assertTrue(review.isFinishing());
        // Back in the list: the setup screen's result (request 1) arrives as the list resumes.
        returnTo(list, setup);
        assertEquals(before + 3, rows.getAdapter().getCount());
        assertEquals(before + 3, plan(list.planId).getScriptsInfo().getScriptsBlockByType(1).getScriptCount());
    }

    // J30: the content-safety check: an edited generated row with a synced sensitive word is flagged and holds the
    // adoption; the clean edited row is not flagged.
    @Test
    @Config(qualifiers = "h900dp") // a phone's height: the rows sit below the find-and-replace panel
    public void sensitiveWordHoldsAdoption() throws Exception {
        ScriptsTransitionActivity list = openTransitionList();
        // Home's bootstrap synced the stand-in's sensitive words.
        waitFor("sensitive words synced", () -> !"[]".equals(app.getSharedPreferences("common_settings", 0).getString("sensitive_words", "[]")));
        AiTransitionScriptsActivity review = follow(generateTransitions(list), AiTransitionScriptsActivity.class);
        ListView rows = review.findViewById(R.id.lv_scripts);
        idle();
        EditText flagged = findEditText(rows.getChildAt(0));
        EditText clean = findEditText(rows.getChildAt(1));
        flagged.append("全网最低价");
        clean.append("快来下单");
        review.findViewById(R.id.btn_confirm).performClick();
        idle();
        assertFalse(review.isFinishing());
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertTrue(((TextView) warning.findViewById(android.R.id.message)).getText().toString().contains("全网最低"));
        assertEquals(1, flagged.getText().getSpans(0, flagged.length(), ForegroundColorSpan.class).length);
        assertEquals(0, clean.getText().getSpans(0, clean.length(), ForegroundColorSpan.class).length);
        // "仍然保存" adopts all three anyway.
        ((androidx.appcompat.app.AlertDialog) warning).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(review.isFinishing());
    }

    // J31: Overview → product description group → AI rewrite of a row → adopt the rewrites under the row's product.
    @Test
    public void rewriteProductRowsFromHome() throws Exception {
        OverviewScriptsActivity overview = openOverview();
        ListView groups = overview.findViewById(R.id.scripts_listview);
        groups.performItemClick(null, rowOfType(groups, 2), 0);
        ScriptsProductDescActivity list = follow(overview, ScriptsProductDescActivity.class);
        ListView rows = list.findViewById(R.id.scriptListView);
        int before = rows.getAdapter().getCount();
        // The top row shows the newest script and its product ("商品：…").
        View top = rows.getAdapter().getView(0, null, rows);
        String product = ((TextView) top.findViewById(R.id.item_script_tags)).getText().toString().substring(3);

        top.findViewById(R.id.item_script_proofread).performClick();
        enterCount(2);
        TranscriptScriptActivity rewrite = follow(list, TranscriptScriptActivity.class);
        Intent rewriteIntent = rewrite.getIntent();
        assertEquals(2, rewriteIntent.getStringArrayListExtra("aiScripts").size());
        assertEquals(product, rewriteIntent.getStringExtra("productName"));
        synchronized (BackendServer.class) {
            assertTrue(BackendServer.requests.toString().contains("/api/c/rewrite-proxy/rewrite-multiple"));
        }

        rewrite.findViewById(R.id.verify_btn).performClick();
        idle();
        returnTo(list, rewrite);
        assertEquals(before + 2, rows.getAdapter().getCount());
        @SuppressWarnings("unchecked")
        String[][] saved = ((BasicScripts<String[]>) plan(list.planId).getScriptsInfo().getScriptsBlockByType(2)).getScriptsArray();
        assertEquals(before + 2, saved.length);
        assertEquals(product, saved[saved.length - 1][2]);

        // J26: the same list's AI entry → a product created on the way → expanded descriptions → adopt.
        list.findViewById(R.id.PopupAddAi).performClick();
        SetAiProductDescActivity setup = follow(list, SetAiProductDescActivity.class);
        setup.productSpinner.setSelection(1); // "创建商品"
        idle();
        CreateProductInfo form = follow(setup, CreateProductInfo.class);
        ((EditText) form.findViewById(R.id.et_product_name)).setText("明前绿茶");
        fieldUnder(form, "商品描述").setText("高山茶园手工采摘");
        ((EditText) form.findViewById(R.id.et_cur_price)).setText("59");
        fieldUnder(form, "日常价").setText("99");
        form.findViewById(R.id.btn_save).performClick();
        waitFor("product form saved", form::isFinishing);
        returnTo(setup, form);
        assertEquals("明前绿茶", setup.selectedTemplate.productName);
        setup.findViewById(R.id.btn_edit_info).performClick();
        enterCount(2);
        AiProductDescScriptsActivity described = follow(setup, AiProductDescScriptsActivity.class);
        assertEquals("明前绿茶", described.getIntent().getStringExtra("prodName"));
        described.findViewById(R.id.addAiCustomizeScripts).performClick();
        idle();
        returnTo(list, setup);
        assertEquals(before + 4, rows.getAdapter().getCount());
        assertTrue(((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_script_tags))
                .getText().toString().contains("明前绿茶"));
    }

    // J27 + J28: Overview → promotion group → AI recommended scripts → adopt; after-sale group → AI setup → adopt.
    @Test
    public void promotionAndAfterSaleFromHome() throws Exception {
        OverviewScriptsActivity overview = openOverview();
        ListView groups = overview.findViewById(R.id.scripts_listview);
        groups.performItemClick(null, rowOfType(groups, 3), 0);
        ScriptsPromotionActivity promotions = follow(overview, ScriptsPromotionActivity.class);
        ListView rows = promotions.findViewById(R.id.scriptListView);
        int before = rows.getAdapter().getCount();
        promotions.findViewById(R.id.PopupAddAi).performClick();
        enterCount(2);
        AiPromotionScriptsActivity recommended = follow(promotions, AiPromotionScriptsActivity.class);
        // Recommended scripts up to the count, each once.
        assertEquals(2, new java.util.HashSet<>(recommended.getIntent().getStringArrayListExtra("aiScripts")).size());
        recommended.findViewById(R.id.btn_confirm).performClick();
        idle();
        returnTo(promotions, recommended);
        assertEquals(before + 2, rows.getAdapter().getCount());
        promotions.finish();

        groups.performItemClick(null, rowOfType(groups, 4), 0);
        ScriptsAfterSaleActivity afterSale = follow(overview, ScriptsAfterSaleActivity.class);
        rows = afterSale.findViewById(R.id.scriptListView);
        before = rows.getAdapter().getCount();
        afterSale.findViewById(R.id.PopupAddAi).performClick();
        SetAiAfterSaleInfoActivity setup = follow(afterSale, SetAiAfterSaleInfoActivity.class);
        setup.policyInput.setText("七天无理由退换，运费险");
        setup.findViewById(2131231505).performClick();
        idle();
        enterCount(2);
        AiAfterSaleScriptsActivity review = follow(setup, AiAfterSaleScriptsActivity.class);
        assertEquals(2, review.getIntent().getStringArrayListExtra("aiScripts").size());
        review.findViewById(R.id.save_btn).performClick();
        idle();
        assertTrue(review.isFinishing());
        returnTo(afterSale, setup);
        assertEquals(before + 2, rows.getAdapter().getCount());

        // On a reservation platform (美团), "是" reaches the recommendation request.
        SetAiAfterSaleInfoActivity meituan = Robolectric.buildActivity(SetAiAfterSaleInfoActivity.class,
                new Intent(app, SetAiAfterSaleInfoActivity.class).putExtra("platformId", "meituan")
                        .putExtra("planId", setup.planId)).setup().get();
        meituan.validityInput.setText("30天");
        meituan.reservationYesButton.setChecked(true);
        meituan.findViewById(2131231505).performClick();
        idle();
        enterCount(2);
        waitFor("reservation sent", () -> requested("appointmentStatus=1&"));
    }

    // J29 + J34: a new custom group → AI writing from a reference info created (and AI-tidied) on the way → adopt;
    // the info then shows in the library that Settings opens.
    @Test
    public void customGroupAndReferenceInfoFromHome() throws Exception {
        OverviewScriptsActivity overview = openOverview();
        overview.findViewById(R.id.add).performClick();
        ((ViewGroup) overview.moreMenu.getContentView()).getChildAt(0).performClick(); // 新建话术组
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.edit_plan_name)).setText("答疑");
        nameDialog.findViewById(R.id.action_btn).performClick();
        idle();
        ListView groups = overview.findViewById(R.id.scripts_listview);
        groups.performItemClick(null, rowOfType(groups, 999), 0);
        ScriptsCustomizeActivity list = follow(overview, ScriptsCustomizeActivity.class);
        assertEquals("答疑", ((TextView) list.findViewById(R.id.titleBar)).getText().toString());
        ListView rows = list.findViewById(R.id.scriptListView);
        assertEquals(0, rows.getAdapter().getCount());

        list.findViewById(R.id.PopupAddAi).performClick();
        SetAiCustomizeInfoActivity setup = follow(list, SetAiCustomizeInfoActivity.class);
        // "创建参考信息" in the info spinner opens the form; "AI整理" tidies the text on the server.
        setup.infoSpinner.setSelection(1);
        idle();
        CreateCustomizeInfoActivity form = follow(setup, CreateCustomizeInfoActivity.class);
        // Typed under their labels: the content (longer than 20 characters) is what gets tidied and stored.
        fieldUnder(form, "信息内容").setText("主打明前绿茶  回甘明显，冲泡三次仍有兰花香");
        fieldUnder(form, "信息描述").setText("茶叶介绍");
        String tidiedText = "主打明前绿茶 回甘明显，冲泡三次仍有兰花香。";
        form.findViewById(R.id.btn_save).performClick();
        idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        OrgCustomizeInfoResActivity tidied = follow(form, OrgCustomizeInfoResActivity.class);
        assertEquals(tidiedText, tidied.polishedEditText.getText().toString());
        tidied.findViewById(R.id.action_btn).performClick();
        idle();
        returnTo(form, tidied);
        returnTo(setup, form);
        assertNotNull(setup.selectedInfo);
        assertEquals(tidiedText, setup.selectedInfo.label);

        setup.findViewById(R.id.btn_edit_info).performClick();
        enterCount(2);
        AiCustomizeScriptsActivity review = follow(setup, AiCustomizeScriptsActivity.class);
        assertEquals(2, review.getIntent().getStringArrayListExtra("aiScripts").size());
        synchronized (BackendServer.class) {
            assertTrue(BackendServer.requests.toString().contains("/api/c/script/write"));
        }
        review.findViewById(R.id.addAiCustomizeScripts).performClick();
        idle();
        returnTo(list, setup);
        assertEquals(2, rows.getAdapter().getCount());

        // The library: Home's account entry → Settings → 自定义信息 lists the new info.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.start_task_button).performClick();
        SettingsActivity settings = follow(home, SettingsActivity.class);
        settings.findViewById(R.id.setting_customize_info).performClick();
        CustomizeInfoActivity library = follow(settings, CustomizeInfoActivity.class);
        ListView infos = library.findViewById(R.id.lv_customize_info_pool);
        View last = infos.getAdapter().getView(infos.getAdapter().getCount() - 1, null, infos);
        assertEquals(tidiedText, ((TextView) last.findViewById(R.id.item_reference_info_name)).getText().toString());
    }
}
