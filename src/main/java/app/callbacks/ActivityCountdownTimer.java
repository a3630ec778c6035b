/*
 * Runs a one-second countdown for one of two screens, chosen by which constructor is used: a
 * 60-second wait on the login screen or a 30-second cap on voice recording. Each tick updates a
 * label on that screen. The finish callback either makes the code button usable again or stops the
 * recording and shows a toast. The mode field fixes how the stored activity is cast, so it must
 * match the constructor that set it.
 */
package app.callbacks;

import android.os.CountDownTimer;
import android.widget.Toast;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.LoginActivity;
import com.garrato.af_pub.activity.RecordVoiceActivity;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public final class ActivityCountdownTimer extends CountDownTimer {

    /**
     * Set only by the constructors: 0 with the login screen, 1 with the recording screen.
     */
    public final int mode;
    public final AppCompatActivity activity;

    public ActivityCountdownTimer(LoginActivity activity) {
        super(60000L, 1000L);
        mode = 0;
        this.activity = activity;
    }

    public ActivityCountdownTimer(RecordVoiceActivity activity) {
        super(30000L, 1000L);
        mode = 1;
        this.activity = activity;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        switch (mode) {
            case 0: {
                // Shows whole seconds left, truncated, so 59400 ms remaining becomes 59 and the
                // label reads "59s".
                long remaining = millisUntilFinished / 1000L;
                ((LoginActivity) activity).sendCodeButton.setText(remaining + "s");
                break;
            }
            default: {
                // Counts up from the fixed 30-second total rather than down. With 12000 ms left,
                // elapsed is 18000, which gives 0 minutes 18 seconds and "00:18".
                long elapsed = 30000L - millisUntilFinished;
                long minutes = (elapsed / 1000L) / 60L;
                long seconds = (elapsed / 1000L) % 60L;
                String timeStr = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
                ((RecordVoiceActivity) activity).timerText.setText(timeStr);
                break;
            }
        }
    }

    @Override
    public final void onFinish() {
        switch (mode) {
            case 0: {
                LoginActivity loginActivity = (LoginActivity) activity;
                // Once the wait ends, the button is enabled again and its label and text color are
                // reset.
                loginActivity.sendCodeButton.setEnabled(true);
                String text = "获取验证码";
                loginActivity.sendCodeButton.setText(text);
                int textColor = loginActivity.getColor(R.color.text_dark);
                loginActivity.sendCodeButton.setTextColor(textColor);
                break;
            }
            default: {
                RecordVoiceActivity voiceActivity = (RecordVoiceActivity) activity;
                voiceActivity.stopRecording();
                String message = "已达到最大录音时间30秒";
                int duration = Toast.LENGTH_SHORT;
                Toast.makeText(voiceActivity, message, duration).show();
                break;
            }
        }
    }
}
