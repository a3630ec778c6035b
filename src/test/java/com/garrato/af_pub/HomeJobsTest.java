package com.garrato.af_pub;

import static com.garrato.af_pub.TestApp.idle;
import static com.garrato.af_pub.TestApp.requested;
import static com.garrato.af_pub.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AlertDialog;

import com.garrato.af_pub.activity.BaseInfoActivity;
import com.garrato.af_pub.activity.HomeActivity;
import com.garrato.af_pub.activity.OpenWebPageActivity;
import com.garrato.af_pub.activity.OverviewScriptsActivity;
import com.garrato.af_pub.fragment.HomeFragmentPlan;
import com.garrato.af_pub.plans.PlanAbstract;
import com.garrato.af_pub.view.SimpleParagraphTipsView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.adapters.PlanActionListener;
import app.backup.PlanFileResultHandler;
import app.common.AppUtils;
import app.common.CustomizeStore;
import app.common.TagItem;
import app.plans.MultiRoleHolder;
import stubs.backend.BackendServer;

/** Jobs 1–9: start, privacy, welcome tip, bootstrap, update, back, plan badge, create, plan files (10: RunJourneyTest). */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestApp.start();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    private HomeActivity startHome() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static HomeFragmentPlan planFragment(HomeActivity home) {
        return (HomeFragmentPlan) home.getSupportFragmentManager().findFragmentById(R.id.home_plan_fragment);
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    // J1: the first launch seeds the preset plan, and Home lists it.
    @Test
    public void startShowsPresetPlan() {
        TestApp.skipGuides(app);
        HomeActivity home = startHome();
        ListView list = home.findViewById(R.id.plan_list);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(((PlanAbstract) list.getAdapter().getItem(0)).getDetails().isPreset());
        assertFalse(app.getSharedPreferences("common_settings", 0).getBoolean("first_time_launch", true));
    }

    // J2: agree stores consent and shows the welcome tip; decline asks again, "下一步" re-shows it.
    @Test
    public void privacyAgreeAndDecline() {
        HomeActivity home = startHome();
        Dialog privacy = latestDialog();
        assertNotNull(privacy);
        click(privacy, AlertDialog.BUTTON_NEGATIVE);
        Dialog second = latestDialog();
        assertTrue(second != privacy && second.isShowing());
        click(second, AlertDialog.BUTTON_POSITIVE);
        Dialog again = latestDialog();
        assertTrue(again != second && again.isShowing());
        click(again, AlertDialog.BUTTON_POSITIVE);
        assertFalse(AppUtils.getGuidePrefs(home).getBoolean("guide_share_pre_agree_privacy", true));
        assertEquals(View.VISIBLE, home.findViewById(R.id.view_welcome_info).getVisibility());
    }

    // J2: the agreement link opens the web page screen.
    @Test
    public void agreementLinkOpensWebPage() {
        HomeActivity home = startHome();
        android.text.Spanned text = (android.text.Spanned) ((android.widget.TextView) latestDialog()
                .findViewById(android.R.id.message)).getText();
        android.text.style.ClickableSpan[] spans = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class);
        assertTrue(spans.length >= 1);
        spans[0].onClick(latestDialog().findViewById(android.R.id.message));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(OpenWebPageActivity.class.getName(), next.getComponent().getClassName());
    }

    // J3: the welcome tip shows once; confirming hides it for good.
    @Test
    public void welcomeTipShownOnce() {
        AppUtils.getGuidePrefs(app).edit().putBoolean("guide_share_pre_agree_privacy", false).commit();
        HomeActivity home = startHome();
        SimpleParagraphTipsView tip = home.findViewById(R.id.view_welcome_info);
        assertEquals(View.VISIBLE, tip.getVisibility());
        tip.confirmButton.performClick();
        assertEquals(View.GONE, tip.getVisibility());
        assertFalse(AppUtils.getGuidePrefs(home).getBoolean("guide_share_pre_home_welcome", true));
    }

    // J4: the bootstrap fetches a temp token and the sensitive words from the stand-in.
    @Test
    public void bootstrapReachesBackend() throws Exception {
        TestApp.skipGuides(app);
        startHome();
        waitFor("bootstrap requests", () -> requested("/api/c/temp/token") && requested("/api/c/user/words"));
        waitFor("temporary token stored", () -> !app.getSharedPreferences("account_info", 0).getString("temp_token", "").isEmpty());
    }

    // J5: a newer version on the server opens the update dialog.
    @Test
    public void updateCheckShowsDialog() throws Exception {
        BackendServer.publishVersion(999, "9.9.9", false, "新版本");
        TestApp.skipGuides(app);
        startHome();
        waitFor("update check", () -> requested("/api/consumer/check-update"));
        waitFor("update dialog", () -> latestDialog() != null && latestDialog().isShowing());
    }

    // J6: one back press warns, a second within 2 s leaves; the run-out notice comes through onNewIntent.
    @Test
    public void doubleBackAndRuntimeNotice() {
        TestApp.skipGuides(app);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        home.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(home.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再次返回退出"));
        home.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(home.isFinishing());

        ActivityController<HomeActivity> second = Robolectric.buildActivity(HomeActivity.class).setup();
        second.newIntent(new Intent(app, HomeActivity.class).putExtra("runtime_runs_out", true));
        idle();
        assertTrue(latestDialog().isShowing());
    }

    // J8: "新建" opens the create form, which saves a plan and goes on to the overview.
    @Test
    public void createPlan() {
        TestApp.skipGuides(app);
        HomeActivity home = startHome();
        home.findViewById(R.id.home_plan_create_plan).performClick();
        Intent form = shadowOf(home).getNextStartedActivity();
        assertEquals(BaseInfoActivity.class.getName(), form.getComponent().getClassName());
        int before = MultiRoleHolder.getInstance(app).getPlanArray().length;
        BaseInfoActivity create = Robolectric.buildActivity(BaseInfoActivity.class, form).setup().get();
        ((EditText) create.findViewById(R.id.title_input)).setText("新方案");
        create.findViewById(R.id.confirm_button).performClick();
        assertEquals(before + 1, MultiRoleHolder.getInstance(app).getPlanArray().length);
        Intent next = shadowOf(create).getNextStartedActivity();
        assertEquals(OverviewScriptsActivity.class.getName(), next.getComponent().getClassName());
        // The welcome scripts are seeded from the app's asset.
        assertTrue(MultiRoleHolder.getInstance(app).findPlanDetails(next.getStringExtra("planId")).getInteractionInfo()
                .getWelcomeInteraction().getWithAudienceNameWelcomeScripts().length > 0);
    }

    // J9: duplicate and delete (import: exportToPickedFolder).
    @Test
    public void duplicateAndDelete() {
        TestApp.skipGuides(app);
        HomeActivity home = startHome();
        HomeFragmentPlan fragment = planFragment(home);
        MultiRoleHolder manager = MultiRoleHolder.getInstance(app);
        PlanAbstract preset = manager.getPlanArray()[0];
        int count = manager.getPlanArray().length;

        new PlanActionListener(fragment.planAdapter, preset, 0).onClick(null);
        assertEquals(count + 1, manager.getPlanArray().length);

        new PlanActionListener(fragment.planAdapter, manager.getPlanArray()[count], 2).onClick(null);
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(count, manager.getPlanArray().length);
    }

    // J9: export zips and encrypts the plan into the picked folder; the .bin imports back.
    @Test
    public void exportToPickedFolder() throws Exception {
        TestApp.skipGuides(app);
        HomeFragmentPlan fragment = planFragment(startHome());
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("test.docs",
                Robolectric.setupContentProvider(FolderProvider.class, "test.docs"));
        PlanAbstract preset = MultiRoleHolder.getInstance(app).getPlanArray()[0];
        int count = MultiRoleHolder.getInstance(app).getPlanArray().length;
        // The folder's file for "<plan name>.bin" (Robolectric can't close a provider's file descriptor).
        File exported = new File(app.getCacheDir(), "exported.bin");
        shadowOf(app.getContentResolver()).registerOutputStream(DocumentsContract.buildDocumentUri("test.docs",
                preset.getDisplayName() + ".bin"), new FileOutputStream(exported));
        new PlanActionListener(fragment.planAdapter, preset, 1).onClick(null);
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        Uri tree = DocumentsContract.buildTreeDocumentUri("test.docs", "exports");
        new PlanFileResultHandler(fragment, 1).onActivityResult(
                new ActivityResult(android.app.Activity.RESULT_OK, new Intent().setData(tree)));
        assertEquals("方案导出成功", ShadowToast.getTextOfLatestToast());
        fragment.importPlan(Uri.fromFile(exported));
        assertEquals("方案导入成功", ShadowToast.getTextOfLatestToast());
        assertEquals(count + 1, MultiRoleHolder.getInstance(app).getPlanArray().length);
    }

    private static int badgeOfFirstRow(ListView list) {
        return list.getChildAt(0).findViewById(R.id.item_plan_current_badge).getVisibility();
    }

    // J7: with CoreService bound, its plan broadcasts put the "current" badge on the running plan's row and take it off.
    @Test
    public void runningPlanBadge() {
        TestApp.skipGuides(app);
        ListView list = startHome().findViewById(R.id.plan_list);
        String planId = MultiRoleHolder.getInstance(app).getPlanArray()[0].getId();
        assertEquals(View.GONE, badgeOfFirstRow(list));
        // As CoreService sends them: the plan id, and only to this app.
        app.sendBroadcast(new Intent("com.garrato.af_pub.plan_activated").putExtra("plan_id", planId)
                .setPackage(app.getPackageName()));
        idle();
        assertEquals(View.VISIBLE, badgeOfFirstRow(list));
        app.sendBroadcast(new Intent("com.garrato.af_pub.plan_stopped").putExtra("plan_id", planId)
                .setPackage(app.getPackageName()));
        idle();
        assertEquals(View.GONE, badgeOfFirstRow(list));
    }

    private boolean tagStored(String tag) {
        for (Object item : CustomizeStore.getInstance(app).loadTagItems()) {
            if (((TagItem) item).text.equals(tag)) return true;
        }
        return false;
    }

    // J9: "导入" → a picked plain .zip → the tips dialog → "<name>-导入" is listed and its new tag joins the tag store.
    @Test
    public void importZipMergesTags() throws Exception {
        TestApp.skipGuides(app);
        HomeActivity home = startHome();
        File zip = new File(app.getCacheDir(), "shared.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("details.json"));
            out.write(("{\"displayName\":\"春装\",\"platformID\":\"douyin\",\"scriptsInfo\":{\"version\":2,"
                    + "\"scriptsBlocks\":[{\"name\":\"开场与暖场\",\"type\":1,\"order\":0,\"weight\":1.0,"
                    + "\"scripts\":[[\"欢迎来到直播间\",\"秒杀专场\"]]}]}}").getBytes(StandardCharsets.UTF_8));
        }
        assertFalse(tagStored("秒杀专场"));
        home.findViewById(R.id.home_plan_import_plan).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        shadowOf(home).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(zip)));
        idle();
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("方案导入成功", ShadowToast.getTextOfLatestToast());
        ListView list = home.findViewById(R.id.plan_list);
        assertEquals("春装-导入", ((PlanAbstract) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getDisplayName());
        assertTrue(tagStored("秒杀专场"));
    }

    /** A one-folder documents provider standing for the folder the system picker grants. */
    public static class FolderProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{DocumentsContract.Document.COLUMN_MIME_TYPE});
            cursor.addRow(new Object[]{DocumentsContract.Document.MIME_TYPE_DIR});
            return cursor;
        }

        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable("uri", DocumentsContract.buildDocumentUri("test.docs",
                    extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME)));
            return out;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
