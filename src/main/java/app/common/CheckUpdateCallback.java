/*
 * Handles the reply to the check-update POST. When a progress dialog was shown, it first pads the
 * wait to at least MIN_LOADING_MS. On success it hands the response's data object to
 * UpgradeManager.showUpdateIfAvailable. When showProgress is set, it reports no-update, parse
 * errors and request failures on the UI thread through UiFeedbackTask modes 0, 1 and 2.
 */
package app.common;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.callbacks.LogMaintenanceTask;

public final class CheckUpdateCallback implements HttpCallback {

	/** 加载框最短显示时长（毫秒） */
	private static final long MIN_LOADING_MS = 800L;

	public final boolean showProgress;
	public final long startTime;
	public final UpgradeManager manager;
	public final Activity activity;
	public CheckUpdateCallback(UpgradeManager manager, boolean showProgress, long startTime, Activity activity) {
		this.manager = manager;
		this.showProgress = showProgress;
		this.startTime = startTime;
		this.activity = activity;
	}

	@Override public final void onSuccess(String response) {
		JsonObject respObj;
		UpgradeManager manager = this.manager;
		Activity activity = this.activity;
		boolean showProgress = this.showProgress;
        if (showProgress) {
            // Example: a reply 300 ms after startTime waits another 500 ms, so the loading dialog
            // shows for at least 800 ms; a reply after 900 ms waits nothing.
            long j2 = System.currentTimeMillis() - startTime;
            if (j2 < MIN_LOADING_MS) {
                AppUtils.sleepInBackground(MIN_LOADING_MS - j2);
            }
            activity.runOnUiThread(new LogMaintenanceTask(1));
        }
        try {
            respObj = JsonParser.parseString(response).getAsJsonObject();
            Logger.info(UpgradeManager.TAG, "版本检查成功: " + respObj);
            JsonObject json = respObj.getAsJsonObject("data");
            // A missing data member is only logged; no toast is shown in that case.
            if (json == null) {
                Logger.error(UpgradeManager.TAG, "更新数据为空");
            } else if (!UpgradeManager.showUpdateIfAvailable(manager, activity, json)) {
                // A false result means the data had no downloadUrl; any exception from missing
                // fields inside showUpdateIfAvailable goes to the catch below instead.
                if (showProgress) {
                    activity.runOnUiThread(new UiFeedbackTask(activity, 0));
                }
            }
        } catch (Exception e) {
            if (showProgress) {
                activity.runOnUiThread(new UiFeedbackTask(activity, 1));
            }
			Logger.error(UpgradeManager.TAG,
					String.format("\"%s\" 解析响应数据失败. message: %s;", "/api/consumer/check-update", e));
        }
	}

	@Override public final void onFailure(int code, String reason) {
		if (this.showProgress) {
            long endTime = System.currentTimeMillis() - startTime;
            if (endTime < MIN_LOADING_MS) {
                AppUtils.sleepInBackground(MIN_LOADING_MS - endTime);
            }
            Activity mainActivity = this.activity;
            mainActivity.runOnUiThread(new UiFeedbackTask(mainActivity, 2));
		}

		Logger.error(UpgradeManager.TAG, "request \"/api/consumer/check-update\" onFailure. code: " + code + ", message: " + reason + ";");
	}
}
