package com.garrato.af_pub;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import app.common.HttpUtils;
import com.garrato.af_pub.core.CoreService;
import stubs.backend.BackendServer;

/**
 * Starts the app like a launcher would, against the backend stand-in:
 * mvn -q test -Dtest=LaunchApp (no Test suffix, so the normal test run skips it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Before
    public void setUp() throws Exception {
        HttpUtils.baseUrl = BackendServer.start();
        // The app's CrashHandler ends the process; under a test runner a failure must stay a failure.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Android hands bindService the service's own binder; Robolectric needs it registered.
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class),
                Robolectric.buildService(CoreService.class).create().get().onBind(null));
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(cls, launch).setup().get();
        ShadowLooper.idleMainLooper();
        View root = a.getWindow().getDecorView();
        System.out.println("Launched " + app.getClass().getName() + " -> " + cls.getName() + " title=" + a.getTitle()
                + " window=" + root.getWidth() + "x" + root.getHeight());
        if (ShadowDialog.getLatestDialog() != null) {
            System.out.println("Dialog shown: " + ShadowDialog.getLatestDialog().getClass().getName());
        }
        System.out.println("Backend requests: " + BackendServer.requests);
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File(System.getProperty("screenshot", "target/screenshot.png")).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("Screenshot: " + out);
    }
}
