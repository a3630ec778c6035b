/*
 * Acts on a dialog or button choice for the script editor, chosen by the action code. Codes 0 and
 * 1 both open LoginActivity from the editor, and any other code opens VoiceActivity to pick a
 * voice. AiLoginGuardClickListener uses code 0 as the confirm action of its login prompt. The
 * voice page is opened for a result, so its answer comes back to EditScriptsActivity's result
 * handling with request code 1001.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;

import app.common.ActionCallback;
import com.garrato.af_pub.activity.EditScriptsActivity;
import com.garrato.af_pub.activity.LoginActivity;
import com.garrato.af_pub.activity.VoiceActivity;

/**
 * 引导登录，或打开语音选择页面。
 */
public final class LoginVoiceActionHandler implements ActionCallback {
    public final int action;
    public final ScriptListAdapter owner;

    public LoginVoiceActionHandler(ScriptListAdapter owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onAction() {
        ScriptListAdapter owner;
        switch (action) {
            case 0:
                owner = this.owner;
                Context context;
                context = (EditScriptsActivity) owner.activity;
                Intent loginIntent = new Intent(context, LoginActivity.class);
                context.startActivity(loginIntent);
                break;

            case 1:
                owner = this.owner;
                Context loginContext;
                loginContext = (EditScriptsActivity) owner.activity;
                Intent loginIntent2;
                loginIntent2 = new Intent(loginContext, LoginActivity.class);
                loginContext.startActivity(loginIntent2);
                break;
            default:
                owner = this.owner;
                EditScriptsActivity activity;
                activity = (EditScriptsActivity) owner.activity;
                Intent voiceIntent;
                String pageType;
                voiceIntent = new Intent(activity, VoiceActivity.class);
                voiceIntent.putExtra("planId", activity.planId);
                // VoiceActivity always receives the fixed "edit" page type alongside the editor's
                // planId, whatever pageType the editor itself was opened with.
                pageType = "edit";
                voiceIntent.putExtra("pageType", pageType);
                activity.startActivityForResult(voiceIntent, 1001);
                break;
        }
    }
}
