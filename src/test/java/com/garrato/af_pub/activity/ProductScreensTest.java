package com.garrato.af_pub.activity;

import static com.garrato.af_pub.TestApp.confirmLatestDialog;
import static com.garrato.af_pub.TestApp.fieldUnder;
import static com.garrato.af_pub.TestApp.idle;
import static com.garrato.af_pub.TestApp.rowControl;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garrato.af_pub.R;
import com.garrato.af_pub.TestApp;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.Interactions.RoomMessageInteraction;
import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.utils.ProductTemplateManager.ProductTemplate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonParser;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.common.HttpUtils;
import app.common.TemplateStore;
import app.plans.MultiRoleHolder;
import app.scripts.ScriptsIndex;
import stubs.backend.BackendServer;

/** Jobs 35-40: templates, product form, related scripts, sentence audio, stores (38, 39 editing: ProductsJourneyTest). */
@RunWith(RobolectricTestRunner.class)
public class ProductScreensTest {
    /** The preset plan (platform douyin) names this product in its product-description rows. */
    private static final String PRODUCT = "针织开衫";

    private Application app;
    private MultiRoleHolder plans;
    private String planId;
    private TemplateStore store;

    @Before
    public void setUp() throws Exception {
        app = TestApp.start();
        plans = MultiRoleHolder.getInstance(app);
        planId = plans.getPlans().get(0).getId();
        store = new TemplateStore(app);
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    private String[][] rows(int type) {
        PlanDetails details = plans.findPlanDetails(planId);
        return (String[][]) details.getScriptsInfo().getScriptsBlockByType(type).getScriptsArray();
    }

    private int productRows(String product, String keyword) {
        int n = 0;
        for (String[] row : rows(2)) {
            if (row.length > 2 && product.equals(row[2]) && row[0].contains(keyword)) n++;
        }
        return n;
    }

    private static ProductTemplate template(int id, String platform, String name) {
        ProductTemplate t = new ProductTemplate();
        t.id = id;
        t.platformId = platform;
        t.productName = name;
        return t;
    }

    @Test
    public void job35_productTemplatesFilterAndDeleteOffersToFixScripts() {
        List<ProductTemplate> douyin = new ArrayList<>();
        douyin.add(template(1, "douyin", PRODUCT));
        store.saveTemplates("douyin", douyin);
        List<ProductTemplate> taobao = new ArrayList<>();
        taobao.add(template(2, "taobao", "帽子"));
        store.saveTemplates("taobao", taobao);

        ProductTempActivity activity = Robolectric.buildActivity(ProductTempActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.template_list);
        assertEquals(2, list.getAdapter().getCount());
        // Spinner positions: 0 all, then the platforms in order (douyin, kuaishou, taobao, ...).
        activity.platformSpinner.getOnItemSelectedListener().onItemSelected(activity.platformSpinner, null, 3, 3);
        assertEquals(1, list.getAdapter().getCount());
        activity.platformSpinner.getOnItemSelectedListener().onItemSelected(activity.platformSpinner, null, 1, 1);
        assertEquals(1, list.getAdapter().getCount());

        rowControl(list, 0, R.id.deleteView).performClick();
        confirmLatestDialog();
        assertTrue(store.getTemplates("douyin").isEmpty());
        assertEquals(0, list.getAdapter().getCount());

        // 200 ms later the scripts still naming the deleted product are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        AlertDialog updated = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView tip = updated.findViewById(R.id.finish_tv);
        assertEquals(activity.getString(R.string.product_temp_update_tip, productRows(PRODUCT, "")),
                tip.getText().toString());
        updated.findViewById(R.id.action_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductRelatedScriptsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PRODUCT, next.getStringExtra("originalContentName"));
    }

    @Test
    public void job36_productFormNeedsThePlatformsFieldsThenSaves() {
        Intent intent = new Intent(app, CreateProductInfo.class)
                .putExtra("platformId", "douyinlaike")
                .putExtra("scriptsIndex", ScriptsIndex.PRODUCT_DESC);
        CreateProductInfo activity = Robolectric.buildActivity(CreateProductInfo.class, intent).setup().get();
        activity.nameInput.setText("双人套餐");
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals("请填写必填信息", ShadowToast.getTextOfLatestToast());
        assertTrue(store.getTemplates("douyinlaike").isEmpty());

        // A voucher platform also needs both prices and the description, typed under their labels.
        fieldUnder(activity, "日常价").setText("199");
        fieldUnder(activity, "直播价").setText("99");
        fieldUnder(activity, "商品描述").setText("两荤两素，周末通用");
        activity.findViewById(R.id.btn_save).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<?> saved = store.getTemplates("douyinlaike");
        assertEquals(1, saved.size());
        ProductTemplate template = (ProductTemplate) saved.get(0);
        assertEquals("双人套餐", template.productName);
        assertEquals("199", template.origPrice);
        assertEquals("两荤两素，周末通用", template.productDesc);
        assertEquals(template.id, shadowOf(activity).getResultIntent().getIntExtra("productTempId", 0));

        // Opened again for editing and saved unchanged, the form reports no change.
        Intent edit = new Intent(intent).putExtra("productTempId", template.id);
        CreateProductInfo again = Robolectric.buildActivity(CreateProductInfo.class, edit).setup().get();
        again.findViewById(R.id.btn_save).performClick();
        Intent result = shadowOf(again).getResultIntent();
        assertEquals(template.id, result.getIntExtra("productTempId", 0));
        assertFalse(result.hasExtra("ifProductChange"));
    }

    @Test
    public void sensitiveWordHoldsTheSaveUntilConfirmed() {
        app.getSharedPreferences("common_settings", Context.MODE_PRIVATE).edit()
                .putString("sensitive_words", "[\"最便宜\"]").commit();
        Intent intent = new Intent(app, CreateProductInfo.class).putExtra("platformId", "douyin");
        CreateProductInfo activity = Robolectric.buildActivity(CreateProductInfo.class, intent).setup().get();
        activity.nameInput.setText("全网最便宜的开衫");
        activity.findViewById(R.id.btn_save).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(store.getTemplates("douyin").isEmpty());
        assertFalse(activity.isFinishing());

        confirmLatestDialog();
        assertEquals(1, store.getTemplates("douyin").size());
    }

    @Test
    public void job37_relatedScriptsReplaceAllCountsEveryRow() {
        int listed = productRows(PRODUCT, "");
        int withKeyword = productRows(PRODUCT, "开衫");
        assertTrue(withKeyword > 0);
        Intent intent = new Intent(app, ProductRelatedScriptsActivity.class)
                .putExtra("originalContentName", PRODUCT)
                .putExtra("platformId", "douyin")
                .putExtra("pageType", 1);
        ProductRelatedScriptsActivity activity =
                Robolectric.buildActivity(ProductRelatedScriptsActivity.class, intent).setup().get();
        assertEquals(listed, activity.adapter.getCount());

        activity.searchInput.setText("开衫");
        activity.replaceInput.setText("毛衣");
        activity.findViewById(R.id.btn_replace_all).performClick();
        confirmLatestDialog();

        assertEquals(withKeyword, productRows(PRODUCT, "毛衣"));
        assertEquals(0, productRows(PRODUCT, "开衫"));

        // Editing a room message keeps it in its place among the plan's messages.
        PlanDetails details = plans.findPlanDetails(planId);
        RoomMessageInteraction messages = details.getInteractionInfo().getRoomMessageInteraction();
        while (messages.getMessageCount() > 0) messages.removeMessage(0);
        messages.addMessage("A" + PRODUCT);
        messages.addMessage("B" + PRODUCT);
        messages.addMessage("C");
        plans.updatePlan(details);
        ProductRelatedScriptsActivity barrage = Robolectric.buildActivity(ProductRelatedScriptsActivity.class,
                new Intent(intent).putExtra("pageType", 2)).setup().get();
        View row = new View(app);
        row.setTag(1); // rows list the newest message first, so row 1 is message 0
        barrage.onEditClick(row);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.message_input_field)).setText("A2" + PRODUCT);
        edit.findViewById(R.id.btn_confirm).performClick();
        assertArrayEquals(new String[]{"A2" + PRODUCT, "B" + PRODUCT, "C"},
                plans.findPlanDetails(planId).getInteractionInfo().getRoomMessageInteraction().getMessages());
    }

    /** Logs a phone in through the stand-in and stores the token as LoginActivity does. */
    private void logIn(String phone) {
        HttpUtils.postJson("/api/c/auth/sms/send", "{\"phone\":\"" + phone + "\",\"type\":\"login\"}");
        String body = HttpUtils.postJson("/api/c/auth/login",
                "{\"phone\":\"" + phone + "\",\"code\":\"" + BackendServer.smsCode(phone) + "\"}").body;
        String token = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
        app.getSharedPreferences("account_info", Context.MODE_PRIVATE).edit().putString("token", token).commit();
    }

    @Test
    public void job39_sentencePreviewAsksForAVoiceThenGeneratesItsAudio() throws Exception {
        String phone = "13800138000";
        logIn(phone);
        Intent intent = new Intent(app, EditScriptsActivity.class)
                .putExtra("initialScript", "第一句。第二句！")
                .putExtra("pageType", "edit")
                .putExtra("planId", planId);
        EditScriptsActivity activity = Robolectric.buildActivity(EditScriptsActivity.class, intent).setup().get();
        ListView sentences = activity.findViewById(R.id.audio_list_view);
        assertEquals(2, sentences.getAdapter().getCount());

        // The plan has no voice yet: the preview offers the voice screen.
        rowControl(sentences, 1, R.id.edit_button).performClick();
        confirmLatestDialog();
        Intent voiceIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VoiceActivity.class.getName(), voiceIntent.getComponent().getClassName());
        VoiceActivity voices = Robolectric.buildActivity(VoiceActivity.class, voiceIntent).setup().get();
        voices.applyVoice("1001", "女主播1号");
        assertTrue(voices.isFinishing());
        shadowOf(activity).receiveResult(voiceIntent, Activity.RESULT_OK, null);
        assertEquals("1001", activity.voiceId);

        // Now the preview confirms the cost, generates the sentence's audio and starts it.
        int before = BackendServer.accounts.get(phone).longTermVoiceCredit;
        rowControl(sentences, 1, R.id.edit_button).performClick();
        confirmLatestDialog();
        File audio = activity.voiceSession.audioFile("第二句！", true);
        for (int i = 0; i < 100 && activity.selectedIndex != 1; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(1, activity.selectedIndex);
        assertTrue(audio.length() > 0);
        assertEquals(before - "第二句！".length(), BackendServer.accounts.get(phone).longTermVoiceCredit);
        assertFalse(activity.voiceSession.audioFile("第一句。", true).exists());
    }

    @Test
    public void job40_deletingAStoreMayDeleteItsOpeningScripts() {
        app.getSharedPreferences("StoreTemplates", Context.MODE_PRIVATE).edit()
                .putString("templates", "[{\"id\":1,\"storeName\":\"小林服饰\"}]").commit();
        PlanDetails details = plans.findPlanDetails(planId);
        BasicScripts<String[]> opening = details.getScriptsInfo().getScriptsBlockByType(1);
        opening.appendScript(new String[]{"欢迎来到小林服饰直播间！", ""});
        plans.updatePlan(details);
        int before = rows(1).length;

        StoreTempActivity activity = Robolectric.buildActivity(StoreTempActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.store_selector_list);
        assertEquals(1, list.getAdapter().getCount());
        rowControl(list, 0, R.id.storeLogo).performClick();
        confirmLatestDialog();
        assertEquals(0, list.getAdapter().getCount());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        confirmLatestDialog();
        assertEquals("成功删除 1 条相关话术", ShadowToast.getTextOfLatestToast());
        assertEquals(before - 1, rows(1).length);
    }
}
