/*
 * Click handler for a row's voice action. It requires a login token, then passes the row's text
 * and position to a ScriptGenerationRunnable, which runs only if the adapter's checkVoiceId lets
 * it.
 */
package app.adapters;

import com.garrato.af_pub.R;
import app.callbacks.ScriptGenerationRunnable;
import app.common.AppUtils;

public final class VoiceSelectClickListener implements android.view.View.OnClickListener {
    public final CommonAiScriptsAdapter adapter;
    public final int position;
    public final ItemViewHolder holder;

    public VoiceSelectClickListener(CommonAiScriptsAdapter adapter, ItemViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(android.view.View view) {
        CommonAiScriptsAdapter adapter = this.adapter;
        android.content.Context context = adapter.context;
        
        // 检查登录状态
        String token = AppUtils.getToken(context);
        // An empty token shows a dialog whose confirm button opens LoginActivity through
        // LoginRedirect; the other button gets no action, and the click ends here.
        if (token.isEmpty()) {
            AppUtils.showSimpleDialog(
                    context,
                    context.getString(R.string.login_prompt_title),
                    context.getString(R.string.login_prompt_message), 
                    "立即登录", 
                    "稍后再说",
                    new LoginRedirect(adapter, 1),
                    null
            );
            return;
        }

        // 取出该条目的文本，发音人校验通过后再执行
        String voiceId = (String) adapter.items.get(this.position);
        // checkVoiceId runs this at once when a voice is set, or in create mode once the tip was
        // shown; in edit mode it does not run it.
        adapter.checkVoiceId(new ScriptGenerationRunnable(adapter, voiceId, this.position, this.holder, 1));
    }
}
