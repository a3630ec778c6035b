/*
 * Dispatches clicks on settings items according to the action code given at construction. Codes 0
 * and 1 call PermissionChecker.check with 1 or 2 and reveal one of two tip views on the host
 * SettingsActivity. Codes 2 to 5 start login, VIP or points activities for a result, and any other
 * code only shows a toast.
 */
package app.backup;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garrato.af_pub.activity.BuyPointsActivity;
import com.garrato.af_pub.activity.BuyVipActivity;
import com.garrato.af_pub.activity.LoginActivity;
import com.garrato.af_pub.activity.SettingsActivity;

import app.permission.PermissionChecker;

public final class SettingsClickListener implements View.OnClickListener {

    /**
     * Chooses the onClick branch; it is final, so it is fixed for this listener's lifetime.
     */
    public final int action;
    public final SettingsFragment fragment;

    public SettingsClickListener(SettingsFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                SettingsFragment fragment = this.fragment;
                ActivityHost activityHost = fragment.activityHost;
                // With no activity host the click does nothing. The host is cast to
                // SettingsActivity, so a host of any other type would throw ClassCastException.
                if (activityHost != null) {
                    SettingsActivity settingsActivity = (SettingsActivity) activityHost;
                    int index = PermissionChecker.check(1);
                    // A check result of 0 shows firstTipsView, 1 shows secondTipsView, and any
                    // other value leaves both views unchanged. setVisibility(0) is View.VISIBLE.
                    if (index == 0) {
                        settingsActivity.firstTipsView.setVisibility(0);
                        return;
                    } else if (index != 1) {
                        return;
                    } else {
                        settingsActivity.secondTipsView.setVisibility(0);
                        return;
                    }
                }
                return;
            }
            case 1: {
                SettingsFragment fragment = this.fragment;
                ActivityHost activityHost = fragment.activityHost;
                if (activityHost != null) {
                    SettingsActivity settingsActivity = (SettingsActivity) activityHost;
                    // Same as case 0, except the checker is called with 2.
                    int index = PermissionChecker.check(2);
                    if (index == 0) {
                        settingsActivity.firstTipsView.setVisibility(0);
                        return;
                    } else if (index != 1) {
                        return;
                    } else {
                        settingsActivity.secondTipsView.setVisibility(0);
                        return;
                    }
                }
                return;
            }
            case 2: {
                SettingsFragment fragment = this.fragment;
                SettingsActivity settingsActivity = (SettingsActivity) fragment.z();
                // Request code 1001 lets the receiving activity tell the login result apart from
                // the purchase results, which use 1002.
                settingsActivity.startActivityForResult(new Intent(settingsActivity, LoginActivity.class), 1001);
                return;
            }
            case 3: {
                SettingsFragment fragment = this.fragment;
                fragment.getClass();
                Intent intent = new Intent(fragment.A(), BuyVipActivity.class);
                // Cases 3 and 5 start the same BuyVipActivity, and cases 3 to 5 all use 1002, so
                // the returned result does not show which item was tapped.
                fragment.z().startActivityForResult(intent, 1002);
                return;
            }
            case 4: {
                SettingsFragment fragment = this.fragment;
                fragment.getClass();
                Intent intent = new Intent(fragment.A(), BuyPointsActivity.class);
                fragment.z().startActivityForResult(intent, 1002);
                return;
            }
            case 5: {
                SettingsFragment fragment = this.fragment;
                fragment.getClass();
                Intent intent = new Intent(fragment.A(), BuyVipActivity.class);
                fragment.z().startActivityForResult(intent, 1002);
                return;
            }
            default: {
                // Any code below 0 or above 5 lands here and only shows a toast; no activity is
                // started.
                Fragment fragment = this.fragment;
                android.content.Context host = fragment.getContext();
                Toast.makeText(host, "请先成为会员后再购买语音点数", Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }
}
