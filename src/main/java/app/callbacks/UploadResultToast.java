/*
 * Shows the log upload outcome as a toast on the settings activity held as the callback's target:
 * mode 0 reports failure with a long toast, and any other mode reports success with a short one.
 */
package app.callbacks;

import android.widget.Toast;

import com.garrato.af_pub.activity.SettingsActivity;

public final class UploadResultToast implements Runnable {

    public final int mode;
    public final MultiTypeCallback callback;

    public UploadResultToast(MultiTypeCallback callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                Toast.makeText((SettingsActivity) callback.target, "日志文件上传失败",
                        Toast.LENGTH_LONG).show();
                return;
            default:
                Toast.makeText((SettingsActivity) callback.target, "日志文件上传成功",
                        Toast.LENGTH_SHORT).show();
        }
    }
}
