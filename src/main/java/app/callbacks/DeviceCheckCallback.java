/*
 * Listens to playback state changes on the device-check screen, with mode 0 attached to the
 * recording player and any other mode to the playback player.
 */
package app.callbacks;

import com.garrato.af_pub.activity.DeviceCheckActivity;

import androidx.media3.common.Player;
import app.scripts.ActivityRunnable;

// 设备检测页面播放器监听回调
public final class DeviceCheckCallback implements Player.Listener {
    // 选择器
    public final int mode;

    // 活动对象
    public final DeviceCheckActivity activity;

    public DeviceCheckCallback(DeviceCheckActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    // 播放器状态改变
    public final void onPlaybackStateChanged(int state) {
        switch (mode) {
            // 录音播放
            case 0 -> {
                // State 4 is Player.STATE_ENDED; when the recording player has ended and is still
                // set, an action is scheduled on the activity handler after 10 * 1000 = 10000 ms.
                if (state == 4 && activity.recordPlayer != null) {
                    activity.handler.postDelayed(new ActivityRunnable(6, activity),
                            10 * 1000
                    );
                }
            }
            // 播放录音
            default -> {
                if (state == 4) {
                    if (activity.playbackPlayer != null) {
                        // The ended playback player is released and cleared, so the next play
                        // click builds a fresh one.
                        activity.playbackPlayer.release();
                        activity.playbackPlayer = null;
                    }
                }
            }
        }
    }
}
