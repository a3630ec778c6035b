package com.garrato.af_pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garrato.af_pub.core.CoreService;
import com.garrato.af_pub.records.RecordDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import app.common.AppUtils;
import app.common.HttpUtils;
import app.common.CustomizeStore;
import app.common.TemplateStore;
import app.plans.MultiRoleHolder;
import stubs.backend.BackendServer;

/** What the test classes share: the backend stand-in, the app started afresh, and small UI and wait helpers. */
public final class TestApp {
    /** How long waitFor waits for background work (HTTP to the stand-in, service threads). */
    private static final long WAIT_MS = 8000;

    private TestApp() {
    }

    /** Starts the backend stand-in and the app as on a first launch, and returns the app. */
    public static Application start() throws Exception {
        HttpUtils.baseUrl = BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Singletons outlive a test's Application (and its files): start from fresh ones, seeded
        // with the preset plan as on a first launch.
        MultiRoleHolder.instance = null;
        RecordDatabase.INSTANCE = null;
        TemplateStore.instance = null;
        CustomizeStore.instance = null;
        // Robolectric's own start of the app may have listed the preset plan here already.
        new File(app.getFilesDir(), "plan_list.json").delete();
        app.getSharedPreferences("common_settings", Context.MODE_PRIVATE).edit()
                .putBoolean("first_time_launch", true).commit();
        app.onCreate();
        // The app's CrashHandler ends the process; under a test runner a failure must stay a failure.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Android hands bindService the service's own binder; Robolectric needs it registered.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class),
                Robolectric.buildService(CoreService.class).create().get().onBind(null));
        return app;
    }

    /** The privacy consent and the welcome tip, passed on an earlier launch (their own jobs: HomeJobsTest). */
    public static void skipGuides(Context context) {
        AppUtils.getGuidePrefs(context).edit().putBoolean("guide_share_pre_agree_privacy", false)
                .putBoolean("guide_share_pre_home_welcome", false).commit();
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper every 50 ms until condition holds; fails (naming what, the last dialog and
     * toast) if it does not within 8 s.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, condition, false);
    }

    /** As waitFor, but an AssertionError from condition while waiting means "not yet" (e.g. a view not shown yet). */
    public static void waitForTolerant(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, condition, true);
    }

    private static void waitFor(String what, Callable<Boolean> condition, boolean tolerant) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                if (condition.call()) return;
            } catch (AssertionError notYet) {
                if (!tolerant) throw notYet;
            }
            Thread.sleep(50);
        }
        idle();
        assertTrue(what + "; last dialog: " + describe(ShadowDialog.getLatestDialog())
                + "; last toast: " + ShadowToast.getTextOfLatestToast(), condition.call());
    }

    private static String describe(Dialog d) {
        if (d == null) return "none";
        TextView t = d instanceof AlertDialog ? d.findViewById(androidx.appcompat.R.id.alertTitle) : null;
        TextView m = d.findViewById(android.R.id.message);
        return d.getClass().getSimpleName() + (d.isShowing() ? " showing " : " closed ")
                + (t == null ? "" : t.getText()) + " / " + (m == null ? "" : m.getText());
    }

    /** Whether the backend stand-in has had a request whose line contains path. */
    public static boolean requested(String path) {
        synchronized (BackendServer.class) {
            for (String r : BackendServer.requests) if (r.contains(path)) return true;
        }
        return false;
    }

    /** The views under root that match, depth first. */
    public static List<View> views(View root, Predicate<View> match) {
        List<View> found = new ArrayList<>();
        if (match.test(root)) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), match));
            }
        }
        return found;
    }

    /** The screen the activity started last (by startActivity or for a result), checked and opened. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup();
    }

    /** The input right under a form's label, where a user types what the label names. */
    public static EditText fieldUnder(Activity form, String label) {
        View at = views(form.getWindow().getDecorView(),
                v -> v instanceof TextView && label.contentEquals(((TextView) v).getText())).get(0);
        for (;; at = (View) at.getParent()) {
            ViewGroup parent = (ViewGroup) at.getParent();
            View next = parent.getChildAt(parent.indexOfChild(at) + 1);
            if (next instanceof EditText) return (EditText) next;
        }
    }

    /** The view with id in the list's row at position (the adapter's view, as the list would show it). */
    public static View rowControl(ListView list, int position, int id) {
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    /** Clicks the positive button of the (appcompat) dialog shown last, and returns the dialog. */
    public static AlertDialog confirmLatestDialog() {
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }
}
