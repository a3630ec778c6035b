package com.garrato.af_pub;

import static com.garrato.af_pub.TestApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.garrato.af_pub.activity.AddScriptActivity;
import com.garrato.af_pub.activity.CommonBtn;
import com.garrato.af_pub.activity.EditScriptsActivity;
import com.garrato.af_pub.activity.ExecutePlanActivity;
import com.garrato.af_pub.activity.OverviewScriptsActivity;
import com.garrato.af_pub.activity.ScriptsTransitionActivity;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.BasicScripts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.callbacks.OverviewScriptsClickListener;
import app.plans.MultiRoleHolder;
import stubs.backend.BackendServer;

/** Jobs 32–33: the script group lists and the overview of a plan's script groups. */
@RunWith(RobolectricTestRunner.class)
public class ScriptListsJobsTest {

    private Application app;
    private MultiRoleHolder manager;
    private PlanDetails plan;

    @Before
    public void setUp() throws Exception {
        app = TestApp.start();
        // The preset plan seeded at start; one tagged opening script is added for the tag search.
        manager = MultiRoleHolder.getInstance(app);
        plan = manager.findPlanDetails(manager.getPlanArray()[0].getId());
        block(1).appendScript(new String[]{"限时秒杀马上开始，关注主播不迷路", "秒杀"});
        manager.updatePlan(plan);
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @SuppressWarnings("unchecked")
    private BasicScripts<String[]> block(int type) {
        return plan.getScriptsInfo().getScriptsBlockByType(type);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The overview as ExecutePlanActivity opens it (PlanActionListener 1), or as the create form does. */
    private OverviewScriptsActivity startOverview(String pageType) {
        Intent intent = new Intent(app, OverviewScriptsActivity.class)
                .putExtra("planId", plan.getId()).putExtra("pageType", pageType)
                .putExtra("platformId", plan.getPlatformID());
        return Robolectric.buildActivity(OverviewScriptsActivity.class, intent).setup().get();
    }

    private static int rowOfType(ListView list, int type) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof BasicScripts && ((BasicScripts<?>) item).getType() == type) return i;
        }
        throw new AssertionError("no group of type " + type);
    }

    // J32: overview row → the opening-scripts list: tag search, find and replace all, delete, edit, add.
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1200dp")
    public void scriptListManagement() {
        block(1).appendScript(new String[]{"关注关注", ""});
        manager.updatePlan(plan);
        String firstRow = block(1).getScriptsArray()[0][0];
        OverviewScriptsActivity overview = startOverview("edit");
        ListView groups = overview.findViewById(R.id.scripts_listview);
        groups.performItemClick(null, rowOfType(groups, 1), 0);
        Intent open = shadowOf(overview).getNextStartedActivity();
        assertEquals(ScriptsTransitionActivity.class.getName(), open.getComponent().getClassName());
        ScriptsTransitionActivity screen = Robolectric.buildActivity(ScriptsTransitionActivity.class, open).setup().get();
        ListView list = screen.findViewById(R.id.scriptListView);
        int total = block(1).getScriptCount();
        assertEquals(total, list.getAdapter().getCount());

        // Tag search: the "秒杀" tag leaves only the tagged row.
        screen.moreMenuView.findViewById(R.id.btnSearchTag).performClick();
        idle();
        View tagView = null;
        for (int i = 0; i < screen.tagContainer.getChildCount(); i++) {
            View child = screen.tagContainer.getChildAt(i);
            CommonBtn label = child.findViewById(R.id.btnTag);
            if (label != null && label.tvBtnInner.getText().toString().contains("秒杀")) tagView = child;
        }
        assertNotNull(tagView);
        tagView.performClick();
        idle();
        assertEquals(1, list.getAdapter().getCount());
        // Replace all while the tag search is on changes the shown row alone, and the refresh keeps the filter.
        screen.moreMenuView.findViewById(R.id.btnReplace).performClick();
        ((EditText) screen.findViewById(R.id.etReplaceSearch)).setText("关注");
        ((EditText) screen.findViewById(R.id.etReplaceTarget)).setText("订阅");
        screen.findViewById(R.id.btnReplaceAll).performClick();
        confirm();
        assertEquals(total, block(1).getScriptCount());
        assertEquals(firstRow, block(1).getScriptsArray()[0][0]);
        assertEquals("限时秒杀马上开始，订阅主播不迷路", block(1).getScriptsArray()[total - 2][0]);
        assertEquals(1, list.getAdapter().getCount());
        screen.findViewById(R.id.clear_search_btn).performClick();
        assertEquals(total, list.getAdapter().getCount());

        // Replace one, twice in one row, with a longer word; then replace all: every "关注" becomes "订阅".
        ((EditText) screen.findViewById(R.id.etReplaceSearch)).setText("");
        ((EditText) screen.findViewById(R.id.etReplaceSearch)).setText("关注");
        assertFalse(screen.matchList.isEmpty());
        ((EditText) screen.findViewById(R.id.etReplaceTarget)).setText("订阅了");
        screen.findViewById(R.id.btnReplaceCurrent).performClick();
        screen.findViewById(R.id.btnReplaceCurrent).performClick();
        assertEquals("订阅了订阅了", block(1).getScriptsArray()[total - 1][0]);
        ((EditText) screen.findViewById(R.id.etReplaceTarget)).setText("订阅");
        screen.findViewById(R.id.btnReplaceAll).performClick();
        confirm();
        for (String[] row : block(1).getScriptsArray()) assertFalse(row[0].contains("关注"));

        // Delete the first row after the confirm dialog.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.item_script_delete).performClick();
        confirm();
        assertEquals(total - 1, block(1).getScriptCount());

        // Edit opens the script editor with the row's text; add opens the manual add screen.
        row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.item_script_edit).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditScriptsActivity.class.getName(), edit.getComponent().getClassName());
        assertNotNull(edit.getStringExtra("initialScript"));
        screen.findViewById(R.id.PopupAddManual).performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddScriptActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(1, add.getIntExtra("type", 0));
    }

    // J33: reorder, new custom group and its deletion, pause between groups, next step.
    @Test
    public void overviewGroups() {
        OverviewScriptsActivity overview = startOverview("edit");
        // "新建话术组" from the more menu: a named custom (999) group.
        overview.findViewById(R.id.add).performClick();
        ((ViewGroup) overview.moreMenu.getContentView()).getChildAt(0).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edit_plan_name)).setText("答疑");
        input.findViewById(R.id.action_btn).performClick();
        BasicScripts<?> custom = plan.getScriptsInfo().getScriptsBlockByName("答疑");
        assertNotNull(custom);
        assertEquals(999, custom.getType());

        // "编辑顺序" from the more menu: the custom group's up button swaps it with the group above.
        overview.findViewById(R.id.add).performClick();
        ((ViewGroup) overview.moreMenu.getContentView()).getChildAt(1).performClick();
        ListView groups = overview.findViewById(R.id.scripts_listview);
        int row = rowOfType(groups, 999);
        BasicScripts<?> above = (BasicScripts<?>) groups.getAdapter().getItem(row - 1);
        int customOrder = custom.getOrder();
        int aboveOrder = above.getOrder();
        groups.getAdapter().getView(row, null, groups).findViewById(R.id.move_up).performClick();
        overview.findViewById(R.id.custom_sort).performClick();
        assertEquals(aboveOrder, custom.getOrder());
        assertEquals(customOrder, above.getOrder());

        new OverviewScriptsClickListener(overview, custom, 2).onClick(null);
        confirm();
        assertNull(plan.getScriptsInfo().getScriptsBlockByName("答疑"));

        // Pause between groups: the ratio dialog's save button stores the slider value.
        overview.findViewById(R.id.add).performClick();
        ((ViewGroup) overview.moreMenu.getContentView()).getChildAt(2).performClick();
        Dialog pause = ShadowDialog.getLatestDialog();
        ((android.widget.SeekBar) pause.findViewById(R.id.seek_bar)).setProgress(4);
        pause.findViewById(R.id.save).performClick();
        assertEquals(4, plan.getScriptsInfo().getBlocksInterval());

        // Next step (the create form's overview): groups under their minimum ask first; confirming opens the plan page.
        overview = startOverview("create");
        overview.findViewById(R.id.overview_action_btn).performClick();
        confirm();
        Intent next = shadowOf(overview).getNextStartedActivity();
        assertEquals(ExecutePlanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(plan.getId(), next.getStringExtra("planId"));
    }

    // J33 rule: the tag filter cannot be confirmed with no box checked; one checked tag is stored.
    @Test
    public void tagFilterNeedsOneBoxChecked() {
        OverviewScriptsActivity overview = startOverview("edit");
        new OverviewScriptsClickListener(overview, block(1), 1).onClick(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView tags = dialog.findViewById(R.id.dialogListView);
        String[] names = block(1).getScriptTags();
        int tagRow = java.util.Arrays.asList(names).indexOf("秒杀") + 1;
        // Row 0 ("全部") starts checked with all others; clicking it clears every box.
        tags.performItemClick(null, 0, 0);
        dialog.findViewById(R.id.confirmBtn).performClick();
        assertEquals("请至少勾选一项", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        tags.performItemClick(null, tagRow, 0);
        dialog.findViewById(R.id.confirmBtn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(java.util.Collections.singletonList("秒杀"), java.util.Arrays.asList(block(1).getActivatedTags()));
    }
}
