package app.scripts;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.garrato.af_pub.activity.AddScriptActivity;
import com.garrato.af_pub.activity.BaseInfoActivity;
import com.garrato.af_pub.activity.DeviceCheckActivity;
import com.garrato.af_pub.activity.HomeActivity;
import com.garrato.af_pub.activity.RecordVoiceActivity;
import com.garrato.af_pub.activity.VoiceActivity;
import com.garrato.af_pub.core.CoreService;
import com.garrato.af_pub.fragment.HomeFragmentReview;

import java.util.ArrayList;

import app.callbacks.LoginResponseHandler;
import app.callbacks.MultiTypeCallback;
import app.callbacks.RecordVoiceCallback;
import app.common.AppUtils;
import app.common.CompletionCallback;
import app.common.CoreHolder;
import app.dispatch.MessageTask;
import app.dispatch.TaskRunner;

/**
 * A Runnable that calls back into the object it was given; `kind` decides what it does.
 */
public final class ActivityRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ActivityRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 5: {
                // Focus the first input and open the soft keyboard once the layout is shown.
                EditText input = target instanceof AddScriptActivity
                        ? ((AddScriptActivity) target).topicInput
                        : ((BaseInfoActivity) target).nameInput;
                if (input != null) {
                    input.requestFocus();
                    InputMethodManager imm = (InputMethodManager) input.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                }
                return;
            }
            case 6:
                // The device-check recording stops after its 10 s.
                ((DeviceCheckActivity) target).stopRecording();
                return;
            case 7:
                HomeActivity.initNetworkSession((HomeActivity) target);
                return;
            case 8:
                Toast.makeText(((LoginResponseHandler) target).activity, "登录失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
                return;
            case 9:
                Toast.makeText(((LoginResponseHandler) target).activity, "验证码发送失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
                return;
            case 10:
                // The prepared preview player starts on the UI thread.
                ((MediaPlayer) target).start();
                return;
            case 11: {
                RecordVoiceActivity activity = ((RecordVoiceCallback) target).activity;
                if (activity.dialog != null) activity.dialog.dismiss();
                activity.isCloning = false;
                Toast.makeText(activity, "声音克隆失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            case 12: {
                RecordVoiceActivity activity = ((RecordVoiceCallback) target).activity;
                activity.setPlayIcon(false);
                Toast.makeText(activity, "试听失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            case 13: {
                // Loads the voice list off the UI thread, then hands it to the screen.
                VoiceActivity activity = (VoiceActivity) target;
                Object voices = AppUtils.fetchAudioList();
                activity.runOnUiThread(new MessageTask(activity, 18, voices));
                return;
            }
            case 19: {
                HomeFragmentReview fragment = (HomeFragmentReview) target;
                ArrayList sessions = new MultiTypeCallback(fragment.requireContext()).loadLiveSessions();
                fragment.mainHandler.post(new MessageTask(fragment, 24, fragment.buildReviewItems(sessions)));
                return;
            }
            case 22:
                // "Save anyway" after the sensitive-word warning.
                ((CompletionCallback) target).onComplete();
                return;
            case 26: {
                // Run-time tick of a running plan: the elapsed whole minutes are taken from the
                // account's remaining minutes and kept as unreported live duration.
                CoreHolder timer = (CoreHolder) target;
                long now = System.currentTimeMillis();
                timer.retryCount += (int) ((now - timer.lastTime) / 1000);
                timer.lastTime = now;
                SharedPreferences prefs = timer.context.getSharedPreferences("account_info", Context.MODE_PRIVATE);
                int minutes = timer.retryCount / 60;
                int reported = prefs.getInt("Unreported_Live_duration", 0);
                if (minutes > reported) {
                    int remaining = AppUtils.getRemainingMinutes(timer.context) - (minutes - reported);
                    prefs.edit().putInt("Unreported_Live_duration", minutes)
                            .putInt("remaining_minutes", Math.max(remaining, 0)).apply();
                }
                // The service stops the run when no minutes are left (TaskRunner kind 9).
                ((CoreService) timer.context).mainHandler.post(
                        new TaskRunner(AppUtils.getRemainingMinutes(timer.context), 9, timer.context));
                return;
            }
            default:
                return;
        }
    }
}
