/*
 * Handles taps on a plan row's popup menu, with kind choosing one of three actions on the row's
 * plan. Kind 0 duplicates the plan through a Gson round trip and adds the copy to the fragment's
 * plan manager. Kind 1 records the plan id and starts choosing an export folder. Any other kind
 * asks for confirmation before handing the plan to an ActionDispatcher. Each path reaches the
 * hosting fragment through the adapter and closes the adapter's popup.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.callbacks.ActionDispatcher;
import app.backup.PlanFileResultHandler;
import app.common.AppUtils;
import app.plans.MultiRoleHolder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garrato.af_pub.fragment.HomeFragmentPlan;
import com.garrato.af_pub.plans.PlanAbstract;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfoAdapter;

public final class PlanActionListener implements View.OnClickListener
{
    /**
     * Chosen action: 0 duplicates, 1 exports, and any other value deletes.
     */
    public final int kind;
    public final PlanListAdapter adapter;
    public final PlanAbstract plan;

    public PlanActionListener(PlanListAdapter adapter, PlanAbstract plan, int kind)
    {
        this.kind = kind;
        this.adapter = adapter;
        this.plan = plan;
    }

    @Override
    public void onClick(View v)
    {
        switch (this.kind)
        {
            case 0:
            {
                final HomeFragmentPlan fragment = this.adapter.fragment;
                final MultiRoleHolder manager = fragment.planManager;
                // The row holds only a PlanAbstract, so the full PlanDetails is fetched by id.
                // When none matches, nothing is copied, but the list is still refreshed and the
                // popup closed.
                final PlanDetails originalPlan = manager.findPlanDetails(this.plan.getId());
                if (originalPlan != null)
                {
                    // 深拷贝：序列化再反序列化
                    Gson gson = new GsonBuilder()
                            .registerTypeAdapter(PlanScriptsInfo.class, new PlanScriptsInfoAdapter())
                            .setPrettyPrinting()
                            .create();
                    // Gson uses the registered PlanScriptsInfoAdapter for that type in both
                    // directions and parses the string back into a fresh PlanDetails. Pretty
                    // printing only shapes this intermediate string.
                    String json = gson.toJson(originalPlan);
                    PlanDetails copy = gson.fromJson(json, PlanDetails.class);

                    // 修改复制后方案的名称
                    copy.setDisplayName(originalPlan.getDisplayName() + "-复制");

                    // The copy has already been renamed with the suffix appended to the original
                    // name, e.g. "A" becomes "A-复制", before it is added.
                    manager.addPlan(copy);
                }
                fragment.refreshPlanList();
                fragment.planAdapter.dismissPopup();
            }
            break;
            case 1:
            {
                final HomeFragmentPlan fragment = this.adapter.fragment;
                // The id is stored on the fragment before either branch opens the folder picker,
                // because the picker's result comes back to the fragment later.
                fragment.pendingPlanId = this.plan.getId();

                // The flag defaults to false when absent, so the explanatory dialog is shown first
                // until it is set. Once it is set, the system folder picker opens directly.
                if (!fragment.hostActivity.getSharedPreferences("common_settings", Context.MODE_PRIVATE).getBoolean("no_more_storage_write", false))
                {
                    AppUtils.showConfirmDialog(fragment.hostActivity,
                            "选择导出目录",
                            "程序需要您选择一个用于保存方案导出文件的目录，以便将方案内容导出到设备中。\n"
                                    + "选择“继续”后将打开系统目录选择页面，部分设备可能还会提示您确认目录访问权限。",
                            "继续",
                            "取消",
                            new PlanFileResultHandler(fragment, 2));
                }
                else
                {
                    fragment.createLauncher.launch(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE));
                }

                fragment.planAdapter.dismissPopup();
            }
            break;
            default:
            {
                final HomeFragmentPlan fragment = this.adapter.fragment;
                // The popup is closed before the confirmation dialog appears. Confirming passes
                // the fragment and this plan to the dispatcher.
                fragment.planAdapter.dismissPopup();
                AppUtils.showSimpleDialog(fragment.requireContext(),
                        "删除确认",
                        "确定要删除此方案吗？",
                        "确定",
                        "取消",
                        new ActionDispatcher(fragment, 27, this.plan),
                        null);
            }
            break;
        }
    }
}
