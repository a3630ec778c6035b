/*
 * Handles a finished file pick by showing a modal progress dialog and queuing the processing job
 * (TaskRunnable kind 7) on the voice input helper's single-thread executor. Its action callback
 * requests the microphone permission.
 */
package app.callbacks;

import com.garrato.af_pub.R;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AlertDialog;
import app.common.ActionCallback;
import app.common.DialogColorListener;
import app.common.VoiceInputHelper;

import java.util.concurrent.Executors;

/**
 * 文件选择回调：处理选中的文件；以及申请录音权限
 */
public final class FilePickerResultHandler implements ActivityResultCallback, ActionCallback {
    public final VoiceInputActivityBase activity;

    public FilePickerResultHandler(VoiceInputActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object rawResult) {
        ActivityResult result = (ActivityResult) rawResult;
        VoiceInputActivityBase act = activity;
        // -1 is RESULT_OK; a cancelled or failed pick does nothing.
        if (result.getResultCode() != -1) {
            return;
        }
        Intent intent = result.getData();
        // A result with no Intent is ignored, so no dialog appears.
        if (intent != null) {
            VoiceInputHelper helper = act.voiceInputHelper;
            android.net.Uri uri = intent.getData();
            AlertDialog.Builder builder = new AlertDialog.Builder(helper.recognizer, R.style.VoiceInputDialogTheme);
            builder.setMessage("文件处理中，请稍候…");
            builder.setView(R.layout.dialog_progress);
            AlertDialog dialog = builder.create();
            dialog.setOnShowListener(new DialogColorListener(helper, dialog, 0));
            dialog.setCanceledOnTouchOutside(false);
            // The dialog cannot be dismissed by the user; it goes to the task, which is left to
            // close it when processing ends.
            dialog.setCancelable(false);
            dialog.show();
            // The executor is created on first use and kept on the helper, so later picks reuse it
            // and their jobs run one at a time in submission order.
            if (helper.executor == null) {
                helper.executor = Executors.newSingleThreadExecutor();
            }
            helper.executor.execute(new TaskRunnable(helper, uri, dialog, 7));
        }
    }

    @Override
    public void onAction() {
        VoiceInputActivityBase act = activity;
        // Request code 200 identifies this request when the permission result returns to the
        // activity.
        androidx.core.app.ActivityCompat.requestPermissions(act, new String[]{"android.permission.RECORD_AUDIO"}, 200);
    }
}
