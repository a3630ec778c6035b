package app.callbacks;

import android.Manifest;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

import app.common.ActionCallback;

/**
 * Microphone permission of the voice-input screens: as the "去开启" action of the permission
 * dialog it asks for RECORD_AUDIO through the screen's launcher, and as the launcher's result
 * callback it tells the user when the permission was refused.
 */
public final class PermissionResultHandler implements ActionCallback, ActivityResultCallback<Boolean> {
    public final VoiceInputActivityBase activity;

    public PermissionResultHandler(VoiceInputActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onAction() {
        activity.permissionLauncher.launch(Manifest.permission.RECORD_AUDIO);
    }

    @Override
    public void onActivityResult(Boolean granted) {
        if (granted == null || !granted) {
            Toast.makeText(activity, "未获得麦克风权限，无法使用语音输入", Toast.LENGTH_SHORT).show();
        }
    }
}
