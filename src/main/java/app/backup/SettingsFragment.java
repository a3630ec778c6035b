package app.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garrato.af_pub.R;

import app.common.AppUtils;

/**
 * The account card of the settings screen. Logged out it offers the login button; logged in it
 * shows the phone, the membership (from account_info, as last synced from the server) and the
 * voice-point balances, with the purchase buttons and the logout button. The buttons are wired to
 * {@link SettingsClickListener}: 0 logout tips, 2 login, 3/5 buy or renew VIP, 4 buy points
 * (members only; otherwise the default action tells the user to become a member first).
 */
public class SettingsFragment extends Fragment {
    public ActivityHost activityHost;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ActivityHost) {
            activityHost = (ActivityHost) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activityHost = null;
    }

    /** The hosting activity (the listener starts the screens from it). */
    public final FragmentActivity z() {
        return requireActivity();
    }

    /** The hosting context. */
    public final Context A() {
        return requireContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The logged-out card (fragment_container) and the logged-in one (settings_options_container)
        // live in different containers; the card of the earlier login state goes.
        for (Fragment other : getParentFragmentManager().getFragments()) {
            if (other != this && other instanceof SettingsFragment) {
                getParentFragmentManager().beginTransaction().remove(other).commit();
            }
        }
        Context context = requireContext();
        boolean loggedIn = !AppUtils.getToken(context).isEmpty();
        view.findViewById(R.id.account_login_layout).setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.account_info_layout).setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btn_account_login).setOnClickListener(new SettingsClickListener(this, 2));
        if (!loggedIn) {
            return;
        }
        SharedPreferences account = context.getSharedPreferences("account_info", Context.MODE_PRIVATE);
        ((TextView) view.findViewById(R.id.account_phone)).setText(account.getString("user_phone", ""));
        boolean member = account.getInt("account_type", 0) == 1;
        TextView vipText = view.findViewById(R.id.account_vip_info);
        TextView vipButton = view.findViewById(R.id.btn_buy_vip);
        if (member) {
            vipText.setText("会员到期日 " + AppUtils.formatDateTime(account.getLong("member_expire_time", 0L), false));
            vipButton.setText("续费会员");
            vipButton.setOnClickListener(new SettingsClickListener(this, 5));
        } else {
            vipText.setText("尚未开通会员");
            vipButton.setText("开通会员");
            vipButton.setOnClickListener(new SettingsClickListener(this, 3));
        }
        int monthly = account.getInt("monthly_voice_credit_balance", 0);
        int longTerm = account.getInt("long_term_voice_credit_balance", 0);
        ((TextView) view.findViewById(R.id.account_points)).setText(
                "语音点数：" + (monthly + longTerm) + "（月度 " + monthly + "，长期 " + longTerm + "）");
        view.findViewById(R.id.btn_buy_points).setOnClickListener(new SettingsClickListener(this, member ? 4 : 6));
        view.findViewById(R.id.btn_account_logout).setOnClickListener(new SettingsClickListener(this, 0));
    }
}
