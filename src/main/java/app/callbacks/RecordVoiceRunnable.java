/*
 * Performs one UI update for RecordVoiceActivity, chosen by mode; the listeners in this package
 * post it through runOnUiThread. Modes 0 to 2 report a write failure and reset recording, report a
 * playback failure, or just restore the play icon. Mode 3 and the default share activity.dialog:
 * the default shows a non-cancelable cloning progress dialog and stores it there, and mode 3
 * dismisses it and clears the field.
 */
package app.callbacks;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.RecordVoiceActivity;

public final class RecordVoiceRunnable implements Runnable {
    public final int mode;
    public final RecordVoiceActivity activity;

    public RecordVoiceRunnable(RecordVoiceActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        RecordVoiceActivity activity = this.activity;
        switch (mode) {
            case 0: {
                Toast.makeText(activity, "文件写入失败", Toast.LENGTH_SHORT).show();
                activity.resetRecordState(0);
            }
            break;
            case 1: {
                activity.setPlayIcon(false);
                Toast.makeText(activity, "播放失败", Toast.LENGTH_SHORT).show();
            }
            break;
            case 2: {
                // 转换为播放图标
                activity.setPlayIcon(false);
            }
            break;
            case 3: {
                // The isShowing check skips dismissing a dialog that is already gone, and the
                // field is cleared either way so a later default run starts fresh.
                if (activity.dialog != null && activity.dialog.isShowing()) {
                    activity.dialog.dismiss();
                }
                activity.dialog = null;
            }
            break;
            default: {
                // 显示克隆进度弹窗
                // 关闭可能存在的旧对话框
                if (activity.dialog != null && activity.dialog.isShowing()) {
                    activity.dialog.dismiss();
                }
                // 创建新的进度弹窗
                View dialogView = LayoutInflater.from(activity).inflate(R.layout.normal_loading_dialog, null);
                TextView tvMessageText = dialogView.findViewById(R.id.tvMessageText);
                if (!TextUtils.isEmpty("正在克隆声音...")) {
                    tvMessageText.setText("正在克隆声音...");
                }
                // 配置并创建对话框
                android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(activity, R.style.dialog_common);
                dialogBuilder.setView(dialogView);
                // Not cancelable, so back presses and outside taps leave it up; mode 3 is the path
                // here that removes it.
                dialogBuilder.setCancelable(false);
                activity.dialog = dialogBuilder.create();
                activity.dialog.show();
            }
            break;
        }
    }
}
