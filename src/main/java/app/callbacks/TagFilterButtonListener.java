/*
 * Handles the two buttons of the tag-filter dialog on the scripts overview screen: kind 0
 * dismisses the dialog, and any other value applies the selection. Applying reads the checked
 * flags, tag names and script set from the result handler stored in the dispatcher. It then writes
 * the active tags into the scripts, saves the plan and refreshes the list before dismissing the
 * dialog.
 */
package app.callbacks;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.garrato.af_pub.activity.OverviewScriptsActivity;
import com.garrato.af_pub.plans.scripts.BasicScripts;

import app.dispatch.CallDispatcher;
import app.plans.MultiRoleHolder;

import java.util.ArrayList;

/**
 * Handles ok/cancel button clicks; kind 0 = cancel, 1 = confirm (OverviewScripts tag filter).
 */
public final class TagFilterButtonListener implements View.OnClickListener {
    public final CallDispatcher state;
    public final int kind;

    public TagFilterButtonListener(CallDispatcher state, int kind){
        this.kind = kind;
        this.state = state;
    }

    @Override
    public void onClick(View v){
        switch (kind) {
            case 0:
                ((AlertDialog) ((MultiRoleHolder) state.dialogHolder).primary).dismiss();
                break;
            default:
                CallDispatcher dialogState = state;
                boolean anySelected = false;
                // When nothing is checked, a toast is shown and the dialog stays open so the
                // choice can be corrected.
                for (boolean item : (boolean[]) dialogState.checked) {
                    if (item) {
                        anySelected = true;
                        break;
                    }
                }
                if (!anySelected) {
                    Toast.makeText(((OverviewScriptsActivity) dialogState.context), "请至少勾选一项", Toast.LENGTH_SHORT).show();
                } else {
                    EditScriptsResultHandler handler = (EditScriptsResultHandler) dialogState.listener;
                    OverviewScriptsActivity overviewActivity = (OverviewScriptsActivity) handler.activity;
                    boolean[] selected = (boolean[]) handler.script;
                    BasicScripts scripts = (BasicScripts) handler.productName;
                    // Entry 0 clears the filter; otherwise pass the individually checked entries
                    if (!selected[0]) {
                        ArrayList<String> tags = new ArrayList<>();
                        String[] names = (String[]) handler.tag;
                        // Index 0 is skipped because it is the clear-filter entry. For example,
                        // names {all, a, b, c} with flags {false, true, false, true} give {a, c}.
                        for (int i = 1; i < names.length; i++) {
                            if (selected[i]) {
                                tags.add(names[i]);
                            }
                        }
                        scripts.setActivatedTags(tags.toArray(new String[0]));
                    } else {
                        scripts.setActivatedTags(null);
                    }
                    // Persists the updated plan, then reloads the script list and closes the
                    // dialog.
                    overviewActivity.planManager.updatePlan(overviewActivity.planDetails);
                    overviewActivity.refreshScripts();
                    ((AlertDialog) ((MultiRoleHolder) dialogState.dialogHolder).primary).dismiss();
                }
                break;
        }
    }
}
