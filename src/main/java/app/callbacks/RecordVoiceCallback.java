/*
 * Receives the results of the voice screen's three requests, chosen by mode: 0 for cloning, 1 for
 * trial playback, and any other value for saving. UI reactions are posted to the UI thread as
 * MessageTask or ActivityRunnable objects built with this callback. The trial branch also deletes
 * the temporary recording, and the save branch returns RESULT_OK and closes the screen.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.RecordVoiceActivity;

import app.common.HttpCallback;
import app.common.Logger;
import app.dispatch.MessageTask;
import app.scripts.ActivityRunnable;

// 录音管理控制页面HTTP请求回调
public final class RecordVoiceCallback implements HttpCallback {
    // 选择器
    public final int mode;

    // 活动对象
    public final RecordVoiceActivity activity;

    public RecordVoiceCallback(RecordVoiceActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    // 请求成功
    @Override
    public final void onSuccess(String responseJson) {
        switch (mode) {
            // 克隆声音
            case 0 -> {
                // isCloning is reset on both success and failure, so it does not stay set once a
                // clone request has finished.
                activity.isCloning = false;
                activity.runOnUiThread(new MessageTask(this, 13, responseJson));
            }
            // 试听
            case 1 -> {
                // 删除临时录音文件
                if (!TextUtils.isEmpty(activity.recordPath)) {
                    // recordFile is nulled only after a successful delete; if the delete fails it
                    // still points at the file, and recordPath is left unchanged either way.
                    if (activity.recordFile.exists()) {
                        if (activity.recordFile.delete()) {
                            activity.recordFile = null;
                            Logger.debug("RecordVoiceActivity", "临时录音文件已删除: " + activity.recordPath);
                        } else {
                            Logger.error("RecordVoiceActivity", "临时录音文件删除失败: " + activity.recordPath);
                        }
                    } else {
                        Logger.debug("RecordVoiceActivity", "临时录音文件不存在，无需删除: " + activity.recordPath);
                    }
                }
                // These view updates run on the thread that delivered the response, before the
                // message task is queued for the UI thread.
                activity.playIcon_iv.setImageResource(R.drawable.ic_play_trial);
                activity.setPlayIcon(false);
                activity.refreshUi();
                activity.runOnUiThread(new MessageTask(this, 14, responseJson));
            }
            // 保存声音
            default -> {
                activity.audioSaved = true;
                // audioSaved is set first, then an empty Intent is returned with RESULT_OK, so the
                // caller gets success without extra data.
                activity.setResult(Activity.RESULT_OK, new Intent());
                activity.finish();
            }
        }
    }

    // 请求失败
    @Override
    public final void onFailure(int code, String msg) {
        switch (mode) {
            case 0 -> {
                activity.runOnUiThread(new ActivityRunnable(11, this));
                activity.isCloning = false;
                Logger.error("RecordVoiceActivity", "request \"/api/c/audio/clone\" onFailure. code: " + code + ", message: " + msg + ";");
            }
            case 1 -> {
                activity.runOnUiThread(new ActivityRunnable(12, this));
                Logger.error("RecordVoiceActivity", "request \"/api/c/audio/trial\" onFailure. code: " + code + ", message: " + msg + ";");
            }
            default -> {
                // Only the save failure passes the server message to the UI task; the clone and
                // trial failures post an ActivityRunnable without it.
                activity.runOnUiThread(new MessageTask(this, 15, msg));
                Logger.error("RecordVoiceActivity", "request \"/api/c/audio/save\" onFailure. code: " + code + ", message: " + msg + ";");
            }
        }
    }
}
