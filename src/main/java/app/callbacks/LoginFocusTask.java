/*
 * A Runnable for LoginActivity whose mode picks one of two jobs. Mode 0 focuses the phone field
 * and raises the soft keyboard. Any other mode restarts the resend countdown: it cancels the
 * running timer, disables and greys the send-code button, and starts a new ActivityCountdownTimer.
 */
package app.callbacks;

import com.garrato.af_pub.R;
import android.os.CountDownTimer;
import android.view.inputmethod.InputMethodManager;

import com.garrato.af_pub.activity.LoginActivity;

public final class LoginFocusTask implements Runnable {
   public final LoginActivity activity;
    public final int mode;

   public LoginFocusTask(LoginActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
    public final void run() {
        LoginActivity act;

        switch (mode) {
            case 0:
                act = activity;
                act.phoneEdit.requestFocus();
                ((InputMethodManager)act.getSystemService("input_method")).showSoftInput(act.phoneEdit, 1);
                break;
            default:
                act = activity;
                CountDownTimer timer = act.countDownTimer;
                // Cancelling the old timer keeps two countdowns from updating the button at once
                // when the code is requested again.
                if (timer != null) {
                    timer.cancel();
                }

                act.sendCodeButton.setEnabled(false);
                act.sendCodeButton.setTextColor(act.getColor(R.color.item_text));
                // The new timer is stored on the activity so the next run can cancel it.
                act.countDownTimer = new ActivityCountdownTimer(act);
                act.countDownTimer.start();
        }

   }
}
