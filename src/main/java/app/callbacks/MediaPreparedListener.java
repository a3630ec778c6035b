/*
 * Reacts to a MediaPlayer finishing preparation and picks the owner activity's type by mode. Mode
 * 0 treats the owner as RecordVoiceActivity and hands the prepared player to an ActivityRunnable
 * on the UI thread. Any other mode treats it as VoiceActivity and starts that activity's own
 * mediaPlayer field rather than the mp argument.
 */
package app.callbacks;

import android.media.MediaPlayer;

import com.garrato.af_pub.activity.RecordVoiceActivity;
import com.garrato.af_pub.activity.VoiceActivity;

import app.scripts.ActivityRunnable;

public final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    public final int mode;
    public final androidx.appcompat.app.AppCompatActivity owner;

    public MediaPreparedListener(androidx.appcompat.app.AppCompatActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        androidx.appcompat.app.AppCompatActivity owner = this.owner;
        // A mode that does not match the owner's real class makes the cast throw
        // ClassCastException.
        switch (mode) {
            case 0: {
                RecordVoiceActivity _this = (RecordVoiceActivity) owner;
                // 在主线程处理准备完成的播放器
                ActivityRunnable r = new ActivityRunnable(10, mp);
                _this.runOnUiThread(r);
            }
            break;
            default: {
                // 准备完成，开始播放
                VoiceActivity _this = (VoiceActivity) owner;
                _this.mediaPlayer.start();
            }
            break;
        }
    }
}
