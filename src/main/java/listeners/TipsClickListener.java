package listeners;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrato.af_pub.activity.FeedbackActivity;
import com.garrato.af_pub.activity.LoginActivity;
import com.garrato.af_pub.activity.SettingsActivity;
import com.garrato.af_pub.fragment.HomeFragmentPlan;
import com.garrato.af_pub.plans.PlanAbstract;

import app.adapters.PlanActionListener;
import app.adapters.PlanListAdapter;
import app.common.AppUtils;

/**
 * Click listener of the small "tips"/entry views; `kind` decides what a click does.
 */
public final class TipsClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public TipsClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 3:
                AppUtils.showSimpleDialog((Activity) target, "说明",
                        "参考信息会在AI生成话术时作为素材使用，请填写与直播内容相关的真实信息。", "我知道了", "", null, null);
                return;
            case 4:
                AppUtils.showSimpleDialog((Activity) target, "说明",
                        "商品信息会在AI生成商品讲解话术时使用，请如实填写商品名称、价格与卖点。", "我知道了", "", null, null);
                return;
            case 5: {
                // Dictate the feedback text by voice.
                FeedbackActivity activity = (FeedbackActivity) target;
                activity.startVoiceInput(activity.contentEdit);
                return;
            }
            case 6: {
                // Home's entry to the account and settings page.
                Activity activity = (Activity) target;
                activity.startActivity(new Intent(activity, SettingsActivity.class));
                return;
            }
            case 7:
                ((Activity) target).finish();
                return;
            case 8:
                AppUtils.showSimpleDialog((Activity) target, "说明",
                        "售后信息会在AI生成售后话术时使用，请按平台要求填写核销有效期或售后政策。", "我知道了", "", null, null);
                return;
            case 9:
                showPlanMenu((PlanListAdapter) target, view);
                return;
            case 10: {
                // The empty-plan "register" entry: sign up / log in by SMS code.
                HomeFragmentPlan fragment = (HomeFragmentPlan) target;
                fragment.startActivity(new Intent(fragment.requireContext(), LoginActivity.class));
                return;
            }
            default:
                return;
        }
    }

    /** The plan row's popup menu: 复制 / 导出 / 删除 → PlanActionListener 0 / 1 / 2. */
    private static void showPlanMenu(PlanListAdapter adapter, View anchor) {
        PlanAbstract plan = (PlanAbstract) anchor.getTag();
        if (adapter.popupWindow != null && adapter.popupWindow.isShowing()) {
            adapter.popupWindow.dismiss();
        }
        LinearLayout menu = new LinearLayout(adapter.context);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.WHITE);
        int pad = AppUtils.dpToPx(adapter.context, 12);
        String[] labels = {"复制", "导出", "删除"};
        for (int i = 0; i < labels.length; i++) {
            TextView item = new TextView(adapter.context);
            item.setText(labels[i]);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            item.setPadding(pad * 2, pad, pad * 2, pad);
            item.setOnClickListener(new PlanActionListener(adapter, plan, i));
            menu.addView(item);
        }
        PopupWindow popup = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.getContentView().setTag(plan);
        popup.setElevation(8f);
        adapter.popupWindow = popup;
        popup.showAsDropDown(anchor);
    }
}
