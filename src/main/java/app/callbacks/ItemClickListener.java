/*
 * Handles list-item taps in two modes chosen by action. Action 0 toggles entries of a boolean
 * array held in a CallDispatcher, treating row 0 as select-all, then refreshes the
 * ScriptListAdapter reached through its MultiRoleHolder. Any other action opens
 * ExecutePlanActivity for the tapped plan of a HomeFragmentPlan.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.garrato.af_pub.activity.ExecutePlanActivity;
import com.garrato.af_pub.fragment.HomeFragmentPlan;

import app.dispatch.CallDispatcher;
import app.plans.MultiRoleHolder;

import java.util.Arrays;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final int action;
    public final Object target;

    public ItemClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        switch (this.action) {
            case 0:
                CallDispatcher callDispatcher = (CallDispatcher) this.target;
                boolean[] checked = (boolean[]) callDispatcher.first;
                boolean wasChecked = checked[position];
                boolean nowChecked = !wasChecked;
                // Item 0 toggles all; it stays checked only while every other item is checked
                if (position == 0) {
                    Arrays.fill(checked, nowChecked);
                } else {
                    checked[position] = nowChecked;
                    // When an item becomes checked, rows 1 to n-1 are scanned and the first
                    // unchecked row ends the scan with row 0 left as it was. For example, [F,T,F]
                    // with row 2 tapped becomes [F,T,T]; the scan finds every row checked, so row
                    // 0 is set to true.
                    if (!wasChecked) {
                        int length = checked.length;
                        for (int index = 1; index < length; index++) {
                            if (!checked[index]) {
                                ((ScriptListAdapter) ((MultiRoleHolder) callDispatcher.second).secondary).notifyDataSetChanged();
                                return;
                            }
                        }
                        checked[0] = true;
                    } else {
                        // Unchecking any single item clears the select-all row.
                        checked[0] = false;
                    }
                }
                ((ScriptListAdapter) ((MultiRoleHolder) callDispatcher.second).secondary).notifyDataSetChanged();
                return;
            default:
                // position indexes the adapter's plans array directly, so it must match the row
                // order shown; the fragment's selectedId is sent along as activePlanID.
                HomeFragmentPlan homeFragmentPlan = (HomeFragmentPlan) this.target;
                homeFragmentPlan.getClass();
                Intent intent = new Intent(homeFragmentPlan.requireContext(), ExecutePlanActivity.class);
                intent.putExtra("planId", homeFragmentPlan.planAdapter.plans[position].getId());
                intent.putExtra("activePlanID", homeFragmentPlan.selectedId);
                homeFragmentPlan.startActivity(intent);
                return;
        }
    }
}
