package app.callbacks;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;
import com.garrato.af_pub.activity.InteractionBgmActivity;
import com.garrato.af_pub.activity.VoiceActivity;

/**
 * 按类型分发的勾选状态变化监听
 *
 * @see InteractionBgmActivity
 * @see VoiceActivity
 */
public final class CheckChangeRouter implements CompoundButton.OnCheckedChangeListener {

    /**
     * Kind 0 needs an InteractionBgmActivity target, kind 1 a VoiceActivity, and any other kind a
     * Chip. A mismatched target fails the cast.
     */
    public final int kind;
    public final KeyEvent.Callback target;

    public CheckChangeRouter(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (kind) {
            case 0 -> {
                ((InteractionBgmActivity) target).interactionInfo.setEnvSoundOn(isChecked);
                // Marked changed, so the page saves it in onPause.
                ((InteractionBgmActivity) target).planDetails.markDirty();
            }

            case 1 -> {
                final VoiceActivity activity = (VoiceActivity) target;
                activity.plan.setDynamicVoiceOn(isChecked);
                //方案开关状态变更时，立即更新
                activity.planManager.updatePlan(activity.plan);
            }

            // Forwards the same button and state to the chip's own listener, only if one is set.
            default -> {
                Chip chip = (Chip) target;
                // The chip keeps its own listener private (no public getter), so there is none
                // to forward to here.
                CompoundButton.OnCheckedChangeListener listener = null;
                if (listener != null) {
                    listener.onCheckedChanged(buttonView, isChecked);
                }
            }
        }
    }
}
