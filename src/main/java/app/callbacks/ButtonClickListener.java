/*
 * One click listener serves several screens, and the `action` code chooses what a click does. It
 * also decides what `target` and `payload` must be, since each branch casts them. Action 0 opens
 * the edit menu for a script group. Action 1 starts or stops a voice preview. Action 2 checks
 * login and then checks a voice id. Action 3 shows a list popup over a text view. Action 4 and any
 * other code dismiss a dialog and then run an optional callback. A target or payload of the wrong
 * type for its action throws `ClassCastException` on click.
 */
package app.callbacks;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapters.CommonAiScriptsAdapter;
import app.adapters.ItemViewHolder;
import app.adapters.LoginRedirect;
import app.common.Action;
import app.common.AppUtils;
import app.common.ConfirmCallback;
import app.common.Logger;
import app.dispatch.MessageTask;
import ui.UiUtils;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.OverviewScriptsActivity;
import com.garrato.af_pub.activity.VoiceActivity;
import com.garrato.af_pub.plans.scripts.BasicScripts;

import java.io.IOException;
import java.util.ArrayList;

public final class ButtonClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;
    public final Object payload;

    public ButtonClickListener(Object target, int action, Object payload) {
        this.action = action;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Fixes the action at 2 with the adapter as target and the voice id as payload; the holder
     * argument is not stored.
     */
    public ButtonClickListener(CommonAiScriptsAdapter adapter, String voiceId, ItemViewHolder holder) {
        this.action = 2;
        this.target = adapter;
        this.payload = voiceId;
    }

    @Override
    public void onClick(View view) {
        Object payload = this.payload;
        Object target = this.target;

        switch (action) {
            case 0:
                ReviewAdapter outer = (ReviewAdapter) target;
                BasicScripts scripts = (BasicScripts) payload;
                OverviewScriptsActivity activity = (OverviewScriptsActivity) outer.activityOrItems;
                // 只有自定义话术组（类型 999）可删除
                boolean hasDelete = scripts.getType() == 999;

                // Labels and listeners are built as two parallel lists, so item i of one belongs
                // to item i of the other. Each `OverviewScriptsClickListener` index (0, 1, 2)
                // matches its label's position, so any new entry must be added to both lists in
                // the same order.
                ArrayList<String> labels = new ArrayList<>();
                labels.add("设置权重");
                labels.add("筛选话术");
                if (hasDelete)
                    labels.add("删除此话术组");

                ArrayList<View.OnClickListener> listeners = new ArrayList<>();
                listeners.add(new OverviewScriptsClickListener(activity, scripts, 0));
                listeners.add(new OverviewScriptsClickListener(activity, scripts, 1));
                if (hasDelete)
                    listeners.add(new OverviewScriptsClickListener(activity, scripts, 2));

                String[] labelArr = labels.toArray(new String[0]);
                View.OnClickListener[] listenerArr = listeners.toArray(new View.OnClickListener[0]);

                // The new popup replaces whatever the activity held in `editPopup` and is shown
                // just below the clicked menu icon.
                activity.editPopup = UiUtils.createMenuPopup(activity, labelArr, listenerArr);
                activity.editPopup.showAsDropDown(view, 0, 0);
                break;
            case 1:
                ImageView currentIcon = (ImageView) payload;
                VoiceActivity voiceActivity = (VoiceActivity) target;
                String url = (String) currentIcon.getTag();
                // Clicking the icon that is already playing stops playback. Clicking any other
                // icon first restores the previous icon and then plays the clicked one.
                if (voiceActivity.playingIcon == currentIcon) {
                    // 再次点击 -> 停止
                    voiceActivity.releasePlayer();
                    voiceActivity.resetPlayingIcon(currentIcon);
                } else {
                    // 先恢复上一个
                    if (voiceActivity.playingIcon != null) {
                        voiceActivity.resetPlayingIcon(voiceActivity.playingIcon);
                    }
                    // 设置当前为播放图标
                    currentIcon.setImageResource(R.drawable.ic_playing);
                    voiceActivity.playingIcon = currentIcon;

                    // The old player is released before a new one is created, so only one
                    // `MediaPlayer` is held in `voiceActivity.mediaPlayer` at a time.
                    voiceActivity.releasePlayer();
                    try {
                        voiceActivity.mediaPlayer = new MediaPlayer();
                        voiceActivity.mediaPlayer.setDataSource(url);
                        // Preparation runs in the background, so this call returns at once; what
                        // happens once the stream is ready, finishes or fails is left to the
                        // listeners attached next.
                        voiceActivity.mediaPlayer.prepareAsync();
                        voiceActivity.mediaPlayer.setOnPreparedListener(new MediaPreparedListener(voiceActivity, 1));
                        voiceActivity.mediaPlayer.setOnCompletionListener(new VoicePlaybackCompletionListener(voiceActivity, currentIcon));
                        voiceActivity.mediaPlayer.setOnErrorListener(new VoicePlaybackErrorListener(voiceActivity, currentIcon));
                    } catch (IOException e) {
                        Logger.error("VoiceActivity", "播放失败: " + e.getMessage());
                        voiceActivity.resetPlayingIcon(currentIcon);
                        voiceActivity.releasePlayer();
                    }
                }
                break;
            case 2:
                CommonAiScriptsAdapter adapter = (CommonAiScriptsAdapter) target;
                String voiceId = (String) payload;
                Context context = adapter.context;
                // An empty token means the user is not logged in. A dialog is then shown with the
                // two button labels, a `LoginRedirect` and a null handler, and no voice check is
                // made.
                if (AppUtils.getToken(context).isEmpty()) {
                    AppUtils.showSimpleDialog(
                            adapter.context,
                            adapter.context.getString(R.string.need_login),
                            context.getString(R.string.need_login_left),
                            "立即登录",
                            "稍后再说",
                            new LoginRedirect(adapter, 0),
                            null
                    );
                } else {
                    // With a token present, the voice id is passed on inside a `MessageTask` with
                    // code 20 for the adapter to check.
                    adapter.checkVoiceId(
                            new MessageTask(adapter, 20, voiceId)
                    );
                }
                break;

            case 3:
                androidx.appcompat.widget.ListPopupWindow popupWindow = (androidx.appcompat.widget.ListPopupWindow) target;
                TextView anchorTextView = (TextView) payload;
                popupWindow.setAnchorView(anchorTextView);
                // The popup is as wide as the anchor. The negative offset of the anchor's height
                // moves it up over the anchor, so a 48 px tall text view gives an offset of -48
                // and the list starts at the anchor's top edge instead of below it.
                popupWindow.setWidth(anchorTextView.getWidth());
                popupWindow.setVerticalOffset(-anchorTextView.getHeight());
                popupWindow.show();
                break;
            // The dialog is dismissed before the callback runs, and a null payload just closes the
            // dialog.
            case 4:
                ((Dialog) target).dismiss();
                ConfirmCallback confirmListener = (ConfirmCallback) payload;
                if (confirmListener != null) confirmListener.onConfirm();
                break;
            // Every other action code behaves like 4, except that the payload is an `Action` and
            // not a `ConfirmCallback`.
            default:
                ((Dialog) target).dismiss();
                Action listener = (Action) payload;
                if (listener != null) listener.execute();
        }
    }
}
