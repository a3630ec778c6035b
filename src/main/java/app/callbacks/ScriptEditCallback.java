/*
 * Applies an edited script once the edit dialog completes. It writes the text into column 0 of the
 * selected scriptArray row, which must be a String[]. It then rewrites the matching message in the
 * plan's room messages, saves the plan, refreshes the adapter and closes the dialog. If the plan,
 * its interaction info or its room messages are missing, only the local row changes.
 */
package app.callbacks;

import com.garrato.af_pub.activity.ProductRelatedScriptsActivity;
import com.garrato.af_pub.plans.Interactions.PlanInteractionInfo;
import com.garrato.af_pub.plans.Interactions.RoomMessageInteraction;
import com.garrato.af_pub.plans.PlanDetails;

import app.common.CompletionCallback;

public final class ScriptEditCallback implements CompletionCallback {
    public final ProductRelatedScriptsActivity activity;
    public final int position;
    public final ScriptMatch info;
    public final String text;
    public final androidx.appcompat.app.AlertDialog dialog;

    public ScriptEditCallback(ProductRelatedScriptsActivity activity, int position, ScriptMatch info, String text, androidx.appcompat.app.AlertDialog dialog) {
        this.activity = activity;
        this.position = position;
        this.info = info;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public final void onComplete() {
        final ProductRelatedScriptsActivity activity = this.activity;
        final int finalSelectedPosition = this.position;
        final ScriptMatch info = this.info;
        final String finalEditedScript = this.text;
        final androidx.appcompat.app.AlertDialog finalDialog = this.dialog;
        ((String[]) activity.scriptArray[finalSelectedPosition])[0] = finalEditedScript;
        PlanDetails planDetails = activity.planManager.findPlanDetails(info.planId);
        if (planDetails != null) {
            PlanInteractionInfo interactionInfo = planDetails.getInteractionInfo();
            if (interactionInfo != null) {
                RoomMessageInteraction roomMessageInteraction = interactionInfo.getRoomMessageInteraction();
                if (roomMessageInteraction != null) {
                    // The edit removes the entry at info.index and then adds the edited text;
                    // the later messages are moved behind it, so it keeps its place. info.index
                    // must still point at the original message.
                    String[] messageArray = roomMessageInteraction.getMessages();
                    // messageArray is read before the first removal because the loop below re-adds
                    // the later messages from it. If addMessage appends, editing index 1 of [A, B,
                    // C] to X goes: remove 1 gives [A, C], add X gives [A, C, X], then for k = 2,
                    // remove 1 gives [A, X] and add C gives [A, X, C].
                    roomMessageInteraction.removeMessage(info.index);
                    roomMessageInteraction.addMessage(finalEditedScript);
                    for (int k = info.index + 1; k < messageArray.length; k++) {
                        roomMessageInteraction.removeMessage(info.index);
                        roomMessageInteraction.addMessage(messageArray[k]);
                    }
                    activity.planManager.updatePlan(planDetails);
                }
            }
        }
        activity.adapter.notifyDataSetChanged();
        finalDialog.dismiss();
    }
}
