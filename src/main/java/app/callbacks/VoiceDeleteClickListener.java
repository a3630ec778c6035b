/*
 * A click listener that looks up the voice at position in the activity's voice list and asks for
 * confirmation before deleting it. Confirming runs ActionDispatcher kind 23 with that voice;
 * cancel has no action.
 */
package app.callbacks;

import android.view.View;

import com.garrato.af_pub.activity.VoiceActivity;

import app.common.AppUtils;
import app.common.UpdateInfo;

/**
 * 删除克隆语音前弹出确认框
 */
public final class VoiceDeleteClickListener implements View.OnClickListener {

    public final VoiceActivity activity;
    public final int position;

    public VoiceDeleteClickListener(VoiceActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The voice is read at click time, so position must still be a valid index into voices
        // then.
        final UpdateInfo voice = activity.voices.get(position);

        AppUtils.showSimpleDialog(activity,
                "确定删除",
                "删除后将无法恢复，且所有使用该克隆语音的方案中，该语音将同步无法使用。确定要删除此克隆语音吗？",
                "删除",
                "取消",
                new ActionDispatcher(activity, 23, voice),
                null
        );
    }
}
