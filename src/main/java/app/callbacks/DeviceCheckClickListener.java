/*
 * Handles the device-check screen buttons by mode: 0 closes the screen, 1 toggles recording, and
 * any other value plays back the recorded file in a loop. Recording starts only when a wired
 * headset is detected and microphone permission is granted; otherwise a toast is shown or the
 * permission is requested. Playback builds a new ExoPlayer on each click and attaches a
 * DeviceCheckCallback in mode 1, which releases that player once playback ends.
 */
package app.callbacks;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.garrato.af_pub.activity.DeviceCheckActivity;

import java.io.File;

import app.permission.PermissionChecker;
import app.common.AppUtils;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.core.app.ActivityCompat;

// 设备检测页面点击事件监听器
public final class DeviceCheckClickListener implements View.OnClickListener {
    // 选择器
    public final int mode;

    // 活动对象
    public final DeviceCheckActivity activity;

    public DeviceCheckClickListener(DeviceCheckActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    // 重载方法
    @Override
    public final void onClick(View view) {
        switch (mode) {
            // 关闭
            case 0 -> {
                activity.finish();
            }
            // 录音
            case 1 -> {
                // The recording flag drives the toggle: a click while recording stops the
                // recording instead of starting another.
                if (!activity.recording) {
                    // 检测耳机连接状态
                    if (!AppUtils.hasWiredHeadset(activity)) {
                        Toast.makeText(activity, "未检测到所需设备，请确认设备已连接好", Toast.LENGTH_SHORT).show();
                    } else {
                        // 检查权限
                        if (PermissionChecker.check(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            // When permission is missing, only the request is made; recording does
                            // not start from this click.
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 200);
                        } else {
                            activity.startRecording();
                        }
                    }
                } else {
                    activity.stopRecording();
                }
            }
            // 播放录音
            default -> {
                // Releasing the old player first keeps at most one playback player alive across
                // repeated clicks.
                if (activity.playbackPlayer != null) {
                    activity.playbackPlayer.release();
                }
                activity.playbackPlayer = new ExoPlayer.Builder(activity).build();
                // The source is the file at the activity's recordFilePath.
                MediaItem mediaSource = MediaItem.fromUri(Uri.fromFile(new File(activity.recordFilePath)));
                activity.playbackPlayer.setMediaItem(mediaSource);
                activity.playbackPlayer.prepare();
                // REPEAT_MODE_ALL loops the single recording until the player is released.
                activity.playbackPlayer.setRepeatMode(ExoPlayer.REPEAT_MODE_ALL);
                activity.playbackPlayer.addListener(new DeviceCheckCallback(activity, 1));
                activity.playbackPlayer.play();
                activity.playButton.setText("停止");
            }
        }
    }
}
