/*
 * Opens the login screen when a dialog action fires, starting LoginActivity with a plain intent
 * from the adapter's context. VoiceSelectClickListener creates it with mode 1. Every mode value
 * leads to the same activity start.
 */
package app.adapters;

import com.garrato.af_pub.activity.LoginActivity;

import app.common.ActionCallback;

public final class LoginRedirect implements ActionCallback {
    public final CommonAiScriptsAdapter adapter;
    public final int mode;

    public LoginRedirect(CommonAiScriptsAdapter adapter, int mode) {
        this.mode = mode;
        this.adapter = adapter;
    }

    @Override
    public final void onAction() {
        switch (this.mode) {
            case 0:
                CommonAiScriptsAdapter adapter = this.adapter;
                android.content.Context context = adapter.context;
                android.content.Intent intent = new android.content.Intent(context, LoginActivity.class);
                context.startActivity(intent);
                break;
            default:
                CommonAiScriptsAdapter adapter1 = this.adapter;
                android.content.Context context1 = adapter1.context;
                android.content.Intent intent1 = new android.content.Intent(context1, LoginActivity.class);
                context1.startActivity(intent1);
                break;
        }
    }
}
