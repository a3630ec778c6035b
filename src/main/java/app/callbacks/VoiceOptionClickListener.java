/*
 * Handles clicks on VoiceActivity according to mode. Mode 0 makes the clicked view the selected
 * voice option, restyles the old and new views, and stops any preview that is playing. Any other
 * mode stops the preview. It then opens the recording page if the voice list is empty, and
 * otherwise shows a dialog saying only one voice can be cloned.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.RecordVoiceActivity;
import com.garrato.af_pub.activity.VoiceActivity;

import app.common.AppUtils;

/**
 * 音色选项点击回调
 *
 * @see VoiceActivity
 */
public final class VoiceOptionClickListener implements View.OnClickListener {

    public final int mode;
    public final VoiceActivity activity;

    public VoiceOptionClickListener(VoiceActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0 -> {
                VoiceActivity parentActivity = activity;

                // 重置之前选中项
                if (parentActivity.selectedVoiceView != v) {
                    // On the first selection there is no earlier view to restyle back.
                    if (parentActivity.selectedVoiceView != null) {
                        parentActivity.selectedVoiceView.setBackgroundResource(R.drawable.unselected);
                        ((TextView) parentActivity.selectedVoiceView.findViewById(R.id.voice_option_txt))
                                .setTextColor(
                                        androidx.core.content.ContextCompat.getColor(parentActivity, R.color.item_text));
                    }
                    // 设置当前选中项
                    parentActivity.selectedVoiceView = v;
                    v.setBackgroundResource(R.drawable.selected);
                    ((TextView) v.findViewById(R.id.voice_option_txt)).setTextColor(
                            androidx.core.content.ContextCompat.getColor(parentActivity, R.color.text_selected));

                    parentActivity.selectedVoiceView = v;

                    // 如果有正在播放的图标，重置它
                    if (parentActivity.playingIcon != null) {
                        // 重置图标状态
                        parentActivity.resetPlayingIcon(parentActivity.playingIcon);

                        // 释放播放器资源
                        parentActivity.releasePlayer();
                    }
                }
            }

            default -> {
                // 停止当前试听
                activity.releasePlayer();
                activity.resetPlayingIcon(activity.playingIcon);

                // The limit is checked by list size alone: any existing entry blocks a new
                // recording, matching the dialog's limit of one cloned voice.
                if (!activity.voices.isEmpty()) {
                    // Empty cancel label and no callbacks, so the dialog only informs.
                    AppUtils.showSimpleDialog(
                            activity,
                            "提示",
                            "最多可克隆一个音色，请删除其他克隆音色后再尝试新增",
                            "确定",
                            "",
                            null,
                            null
                    );
                    return;
                }

                // 语音克隆的点击事件
                Intent intent = new Intent(activity, RecordVoiceActivity.class);
                // Started for a result with request code 1002, so the recording outcome comes back
                // to this activity.
                activity.startActivityForResult(intent, 1002);
            }
        }
    }
}
