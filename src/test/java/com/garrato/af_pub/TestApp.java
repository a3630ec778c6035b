package com.garrato.af_pub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;

import com.garrato.af_pub.core.CoreService;
import com.garrato.af_pub.records.RecordDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.common.AppUtils;
import app.common.HttpUtils;
import app.common.CustomizeStore;
import app.common.TemplateStore;
import app.plans.MultiRoleHolder;
import stubs.backend.BackendServer;

/** The set-up the test classes share: the backend stand-in and the app started afresh. */
public final class TestApp {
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
}
