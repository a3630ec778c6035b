/*
 * Guards a voice-generation click in the script list: an empty stored token counts as logged out
 * and brings up a login prompt, and otherwise the click is passed on as a generation task. The
 * prompt's confirm action is LoginVoiceActionHandler with code 0, which opens LoginActivity. The
 * task is ScriptGenerationRunnable kind 0, carrying this row's text, position and view holder, and
 * it is handed to ScriptListAdapter.checkVoiceThen.
 */
package app.callbacks;

import android.content.Context;
import android.view.View;

import app.common.AppUtils;
import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.EditScriptsActivity;

/**
 * 点击生成语音时先检查登录状态，未登录则提示去登录。
 */
public final class AiLoginGuardClickListener implements View.OnClickListener {
    public final ScriptListAdapter owner;
    public final String text;
    public final ScriptViewHolder callback;
    public final int position;

    public AiLoginGuardClickListener(ScriptListAdapter owner,
                                     String text,
                                     ScriptViewHolder callback,
                                     int position) {
        this.owner = owner;
        this.text = text;
        this.callback = callback;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        ScriptListAdapter owner;
        owner = this.owner;
        Context activity;
        activity = (EditScriptsActivity) owner.activity;
        boolean isEmpty;
        isEmpty = AppUtils.getToken(activity).isEmpty();
        if (isEmpty) {
            Context orig;
            orig = (EditScriptsActivity) owner.activity;
            String loginTitle;
            loginTitle = orig.getString(R.string.login_prompt_title);
            String loginMessage;
            loginMessage = activity.getString(R.string.login_prompt_message);
            AppUtils.showSimpleDialog(orig, loginTitle, loginMessage, "立即登录", "稍后再说", new LoginVoiceActionHandler(owner, 0), null);
        } else {
            ScriptViewHolder callback;
            callback = this.callback;
            // Nothing is generated here; checkVoiceThen decides when the runnable runs, and kind 0
            // makes it toggle or start audio for this row's position.
            owner.checkVoiceThen(new ScriptGenerationRunnable(owner, this.text, this.position, callback, 0));
        }
    }
}
