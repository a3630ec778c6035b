/*
 * UI-thread task whose mode picks the action: modes 0 to 2 show update-check toasts, and any other
 * mode recreates the activity. On API 28 and later recreation is a plain recreate(). Below that it
 * tries a reflective path through ActivityRecreateCompat's cached members, wrapped in
 * RecreateLifecycleCallbacks. It falls back to recreate() whenever a needed member is missing or
 * anything throws.
 */
package app.common;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.compat.ActivityRecreateCompat;
import app.compat.RecreateLifecycleCallbacks;
import app.util.DelayedTask;
import com.garrato.af_pub.R;

/**
 * 在 UI 线程显示检查更新的结果提示，或重建 Activity。
 */
public final class UiFeedbackTask implements Runnable {

	public final int mode;
	public final Activity activity;

	public UiFeedbackTask(Activity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override public final void run() {
		Activity activity = this.activity;
		switch (this.mode) {
		    // CheckUpdateCallback posts mode 0 when the reply data had no downloadUrl.
		    case 0:
				Toast.makeText(activity, R.string.update_failed, Toast.LENGTH_SHORT).show();
				return;
			case 1:
				Toast.makeText(activity, R.string.update_error, Toast.LENGTH_SHORT).show();
				return;
			// Mode 2 follows a failed request, where the callback posts no other UI task, so this
			// mode dismisses the current dialog itself before the toast.
			case 2: {
				AppUtils.dismissCurrentDialog();
				Toast.makeText(activity, R.string.update_error, Toast.LENGTH_SHORT).show();
				return;
			}
			default: {
				if (!activity.isFinishing()) {
					if (Build.VERSION.SDK_INT >= 28) {
						Class activityClass = ActivityRecreateCompat.activityClass;
						activity.recreate();
					} else {
						Class activityClass = ActivityRecreateCompat.activityClass;
						boolean oreo = Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27;
						Method method = ActivityRecreateCompat.performMethod;
						// 先尝试通过反射重建，任何失败都回退到 recreate()
						if ((!oreo || method != null) && (ActivityRecreateCompat.recreateMethod != null || ActivityRecreateCompat.recreateMethodAlt != null)) {
							try {
								Field tokenField = ActivityRecreateCompat.tokenField;
								Object token = tokenField.get(activity);
								if (token != null) {
									Field mainThreadField = ActivityRecreateCompat.mainThreadField;
									Object mainThread = mainThreadField.get(activity);
									// A null token or main thread falls through to the plain
									// recreate() below.
									if (mainThread != null) {
										Application application = activity.getApplication();
										RecreateLifecycleCallbacks callbacks = new RecreateLifecycleCallbacks(activity);
										application.registerActivityLifecycleCallbacks(callbacks);
										Handler handler = ActivityRecreateCompat.mainHandler;
										handler.post(new DelayedTask(callbacks, 9, token));
										try {
											boolean oreo2 = Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27;
											if (oreo2) {
												Integer configChanges = 0;
												Boolean notResumed = false;
												method.invoke(mainThread, token, null, null, configChanges, notResumed, null, null, notResumed, notResumed);
											} else {
												activity.recreate();
											}
										} finally {
											// This is posted in finally, so the follow-up
											// DelayedTask is queued whether or not the invoke or
											// recreate call throws.
											handler.post(new DelayedTask(application, 10, callbacks));
										}
										return;
									}
								}
							} catch (Throwable anyException) {
							}
						}
						activity.recreate();
					}
				}
				return;
			}
		}
	}
}
