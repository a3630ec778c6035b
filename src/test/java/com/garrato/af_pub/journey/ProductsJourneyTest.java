package com.garrato.af_pub.journey;

import static com.garrato.af_pub.TestApp.confirmLatestDialog;
import static com.garrato.af_pub.TestApp.idle;
import static com.garrato.af_pub.TestApp.rowControl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garrato.af_pub.R;
import com.garrato.af_pub.TestApp;
import com.garrato.af_pub.activity.AddScriptActivity;
import com.garrato.af_pub.activity.CreateProductInfo;
import com.garrato.af_pub.activity.EditScriptsActivity;
import com.garrato.af_pub.activity.ExecutePlanActivity;
import com.garrato.af_pub.activity.HomeActivity;
import com.garrato.af_pub.activity.OverviewScriptsActivity;
import com.garrato.af_pub.activity.ProductRelatedScriptsActivity;
import com.garrato.af_pub.activity.ProductTempActivity;
import com.garrato.af_pub.activity.ScriptsProductDescActivity;
import com.garrato.af_pub.activity.SetAiProductDescActivity;
import com.garrato.af_pub.activity.SettingsActivity;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.BasicScripts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.plans.MultiRoleHolder;
import stubs.backend.BackendServer;

/**
 * Jobs 35–39 reached the way a user reaches them: from the launcher screen through the plan's
 * product-description list, and through Settings' template rows (job 40: ProductScreensTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ProductsJourneyTest {
    /** The preset plan (platform douyin) names this product in its product-description rows. */
    private static final String PRODUCT = "针织开衫";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestApp.start();
        TestApp.skipGuides(app);
        app.getSharedPreferences("guide_status_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("EditScriptsActivity", false).commit();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /** Starts the screen that `from` started last, checking its class. */
    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        idle();
        return TestApp.follow(from, expected).get();
    }

    /** Hands a finished child's result back to the screen that started it for a result. */
    private static void returnResult(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        Intent request = child.getIntent();
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    @SuppressWarnings("unchecked")
    private static String[][] productRows(PlanDetails plan) {
        BasicScripts<String[]> block = plan.getScriptsInfo().getScriptsBlockByType(2);
        return block.getScriptsArray();
    }

    private static int rowsNaming(PlanDetails plan, String product) {
        int n = 0;
        for (String[] row : productRows(plan)) if (row.length > 2 && product.equals(row[2])) n++;
        return n;
    }

    /** Index of the overview row holding the script group of that type. */
    private static int groupRow(ListView groups, int type) {
        for (int i = 0; i < groups.getAdapter().getCount(); i++) {
            Object item = groups.getAdapter().getItem(i);
            if (item instanceof BasicScripts && ((BasicScripts<?>) item).getType() == type) return i;
        }
        throw new AssertionError("no group of type " + type);
    }

    /** Adds one script through the manual add screen, picking the product at that spinner position. */
    private static void addProductScript(ScriptsProductDescActivity list, int productPosition, String text) {
        list.findViewById(R.id.PopupAddManual).performClick();
        AddScriptActivity add = follow(list, AddScriptActivity.class);
        ((Spinner) add.findViewById(R.id.product_spinner)).setSelection(productPosition);
        idle();
        add.topicInput.setText(text);
        add.findViewById(R.id.save_script_btn).performClick();
        idle();
        returnResult(list, add);
    }

    @Test
    public void productsStoresAndScriptEditingFromTheirScreens() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // Home → plan → Overview → the product-description list.
        ((ListView) home.findViewById(R.id.plan_list)).performItemClick(null, 0, 0);
        ExecutePlanActivity planPage = follow(home, ExecutePlanActivity.class);
        planPage.findViewById(R.id.info_row_2).performClick();
        OverviewScriptsActivity overview = follow(planPage, OverviewScriptsActivity.class);
        ListView groups = overview.findViewById(R.id.scripts_listview);
        groups.performItemClick(null, groupRow(groups, 2), 0);
        ScriptsProductDescActivity descList = follow(overview, ScriptsProductDescActivity.class);
        PlanDetails plan = MultiRoleHolder.getInstance(app).findPlanDetails(descList.planId);
        ListView descRows = descList.findViewById(R.id.scriptListView);
        int before = productRows(plan).length;
        assertEquals(before, descRows.getAdapter().getCount());

        // J38: add a script by hand; J36: the product spinner's "创建商品信息" opens the product form.
        descList.findViewById(R.id.PopupAddManual).performClick();
        AddScriptActivity add = follow(descList, AddScriptActivity.class);
        Spinner products = add.findViewById(R.id.product_spinner);
        products.setSelection(1);
        idle();
        CreateProductInfo form = follow(add, CreateProductInfo.class);
        form.nameInput.setText(PRODUCT);
        form.findViewById(R.id.btn_save).performClick();
        idle();
        returnResult(add, form);
        assertEquals(2, products.getSelectedItemPosition());
        idle();
        assertEquals(PRODUCT, ((TextView) add.findViewById(R.id.product_name)).getText().toString());
        add.topicInput.setText("这件开衫软糯亲肤，今天直播间专享价！");
        add.findViewById(R.id.save_script_btn).performClick();
        idle();
        returnResult(descList, add);
        String[][] rows = productRows(plan);
        assertEquals(before + 1, rows.length);
        assertEquals(PRODUCT, rows[before][2]);
        assertEquals(before + 1, descRows.getAdapter().getCount());

        // J39: edit that script from its row (the list shows the newest row first).
        rowControl(descRows, 0, R.id.item_script_edit).performClick();
        // The editor numbers the sentences; the saved text drops the numbers.
        EditScriptsActivity edit = follow(descList, EditScriptsActivity.class);
        assertTrue(edit.scriptEditor.getText().toString().startsWith("①这件开衫软糯亲肤"));
        edit.scriptEditor.append("今天下单送围巾！");
        edit.findViewById(R.id.saveButton).performClick();
        idle();
        returnResult(descList, edit);
        assertEquals("这件开衫软糯亲肤，今天直播间专享价！今天下单送围巾！",
                productRows(plan)[before][0].replace(" ", "").replace("\n", ""));

        // J36 → J37 from the AI setup: renaming the product counts the scripts naming the old
        // name and opens the related-scripts manager, whose row edit writes back into the plan.
        // Both screens count over every plan of the platform (the first launch may have seeded two).
        int naming = 0;
        for (com.garrato.af_pub.plans.PlanAbstract other : MultiRoleHolder.getInstance(app).getPlanArray()) {
            if (plan.getPlatformID().equals(other.getPlatformID())) {
                naming += rowsNaming(MultiRoleHolder.getInstance(app).findPlanDetails(other.getId()), PRODUCT);
            }
        }
        descList.findViewById(R.id.PopupAddAi).performClick();
        SetAiProductDescActivity aiSetup = follow(descList, SetAiProductDescActivity.class);
        aiSetup.findViewById(R.id.btn_edit_template).performClick();
        CreateProductInfo rename = follow(aiSetup, CreateProductInfo.class);
        assertEquals(PRODUCT, rename.nameInput.getText().toString());
        rename.nameInput.setText("针织外套");
        rename.findViewById(R.id.btn_save).performClick();
        idle();
        returnResult(aiSetup, rename);
        AlertDialog changed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(aiSetup.getString(R.string.alert_txt_remind_user_update, naming),
                ((TextView) changed.findViewById(R.id.alert_txt)).getText().toString());
        changed.findViewById(R.id.btn_ok).performClick();
        ProductRelatedScriptsActivity related = follow(aiSetup, ProductRelatedScriptsActivity.class);
        ListView relatedRows = related.findViewById(R.id.list_scripts);
        assertEquals(naming, relatedRows.getAdapter().getCount());
        rowControl(relatedRows, 0, R.id.editView).performClick();
        EditScriptsActivity relatedEdit = follow(related, EditScriptsActivity.class);
        String original = relatedEdit.initialScript;
        relatedEdit.scriptEditor.setText("开衫一件顶三件。");
        relatedEdit.findViewById(R.id.saveButton).performClick();
        idle();
        returnResult(related, relatedEdit);
        plan = MultiRoleHolder.getInstance(app).findPlanDetails(plan.getId());
        assertEquals(1, rowsWithText(plan, "开衫一件顶三件。"));
        assertEquals(0, rowsWithText(plan, original));

        // A script for the renamed product, then Home → Settings → product templates (J35):
        // renaming it again offers the related scripts (replace-all and delete: ProductScreensTest).
        addProductScript(descList, 2, "外套今天特价，拍一发二！");
        home.findViewById(R.id.start_task_button).performClick();
        SettingsActivity settings = follow(home, SettingsActivity.class);
        settings.findViewById(R.id.setting_product_temp).performClick();
        ProductTempActivity templates = follow(settings, ProductTempActivity.class);
        ListView templateRows = templates.findViewById(R.id.template_list);
        assertEquals(1, templateRows.getAdapter().getCount());
        rowControl(templateRows, 0, R.id.editView).performClick();
        CreateProductInfo second = follow(templates, CreateProductInfo.class);
        assertEquals("针织外套", second.nameInput.getText().toString());
        second.nameInput.setText("羊毛外套");
        second.findViewById(R.id.btn_save).performClick();
        idle();
        returnResult(templates, second);
        AlertDialog updated = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(templates.getString(R.string.product_temp_update_tip, 1),
                ((TextView) updated.findViewById(R.id.finish_tv)).getText().toString());
        updated.findViewById(R.id.action_btn).performClick();
        related = follow(templates, ProductRelatedScriptsActivity.class);
        assertEquals(1, related.adapter.getCount());
    }

    private static int rowsWithText(PlanDetails plan, String text) {
        int n = 0;
        for (String[] row : productRows(plan)) if (text.equals(row[0].replace(" ", "").replace("\n", ""))) n++;
        return n;
    }
}
