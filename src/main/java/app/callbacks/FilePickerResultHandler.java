package app.callbacks;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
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
        // -1 is RESULT_OK. Cancelled picks and results without data are ignored.
        if (result.getResultCode() != -1) {
            return;
        }
        Intent intent = result.getData();
        if (intent != null) {
            VoiceInputHelper helper = act.voiceInputHelper;
            android.net.Uri uri = intent.getData();
            G.h builder = new G.h(helper.recognizer, 2131821309);
            f.b_2 params = (f.b_2) builder.b;
            params.d = "文件处理中，请稍候…";
            params.o = null;
            params.n = 2131427397;
            f.e_2 dialog = builder.d();
            dialog.setOnShowListener(new DialogColorListener(helper, dialog, 0));
            // The dialog cannot be dismissed by touch or back, so it stays up while the file is
            // processed.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            // One single-thread executor is created lazily and reused, so file jobs from repeated
            // picks run one at a time in order.
            if (helper.executor == null) {
                helper.executor = Executors.newSingleThreadExecutor();
            }
            helper.executor.execute(new TaskRunnable(helper, uri, dialog, 7));
        }
    }

    @Override
    public void onAction() {
        VoiceInputActivityBase act = activity;
        y.d_2.d(act, new String[]{"android.permission.RECORD_AUDIO"}, 200);
    }
}
