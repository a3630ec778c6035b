/*
 * Handles the login screen's HTTP results: mode 0 is the login request, and any other mode is the
 * SMS code request. Each result is logged or passed to a task posted onto the activity's UI
 * thread, since the callback itself may run off that thread.
 */
package app.callbacks;

import app.common.HttpCallback;
import app.common.Logger;
import app.dispatch.MessageTask;
import app.scripts.ActivityRunnable;

import com.garrato.af_pub.activity.LoginActivity;

public final class LoginResponseHandler implements HttpCallback {
    public final int mode;
    public final LoginActivity activity;

    public  LoginResponseHandler(LoginActivity activity ,int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(String responseBody) {
        switch (mode) {
            case 0:
                // The login response is passed to MessageTask mode 10, which handles it on the UI
                // thread.
                activity.runOnUiThread(new MessageTask(this,10,responseBody));
                break;
            default:
                Logger.verbose("LoginActivity","发送验证码接口返回： "+responseBody);
                // After the code is sent, LoginFocusTask mode 1 runs on the UI thread.
                activity.runOnUiThread(new LoginFocusTask(activity, 1));
        }
    }



    @Override
    public final void onFailure(int responseCode, String errorMessage) {
        switch (mode) {
            case 0:
                // ActivityRunnable mode 8 handles a failed login and mode 9 a failed code request;
                // both failures are logged with their code and message.
                activity.runOnUiThread(new ActivityRunnable(8,this));
                Logger.error("LoginActivity", "request \"/api/c/auth/login\" onFailure. code: " + responseCode + ", message: " + errorMessage + ";");
                break;
            default:
                activity.runOnUiThread(new ActivityRunnable(9,this));
                Logger.error("LoginActivity", "request \"/api/c/auth/sms/send\" onFailure. code: " + responseCode + ", message: " + errorMessage + ";");
        }
    }

}
