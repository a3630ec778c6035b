package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import app.adapters.ProductTemplateAdapter;
import app.adapters.ReferenceInfoAdapter;
import app.common.ActionCallback;
import app.common.AppUtils;
import app.common.CompletionCallback;
import app.common.HttpUtils;
import app.common.InfoItem;
import app.common.Logger;
import app.common.TemplateStore;
import app.common.UpdateInfo;
import app.common.UpgradeManager;
import app.dispatch.MessageTask;
import app.guide.GuideCallback;
import app.plans.MultiRoleHolder;
import app.scripts.ActivityRunnable;

import com.google.gson.JsonObject;
import com.garrato.af_pub.activity.AiAfterSaleScriptsActivity;
import com.garrato.af_pub.activity.AiCustomizeScriptsActivity;
import com.garrato.af_pub.activity.AiProductDescScriptsActivity;
import com.garrato.af_pub.activity.AiPromotionScriptsActivity;
import com.garrato.af_pub.activity.AiTransitionScriptsActivity;
import com.garrato.af_pub.activity.ExecutePlanActivity;
import com.garrato.af_pub.activity.HomeActivity;
import com.garrato.af_pub.activity.OverviewScriptsActivity;
import com.garrato.af_pub.activity.ProductTempActivity;
import com.garrato.af_pub.activity.RecordVoiceActivity;
import com.garrato.af_pub.activity.TranscriptScriptActivity;
import com.garrato.af_pub.activity.VoiceActivity;
import com.garrato.af_pub.fragment.HomeFragmentPlan;
import com.garrato.af_pub.plans.PlanAbstract;
import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.utils.ProductTemplateManager;
import com.garrato.af_pub.view.SimpleParagraphTipsView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// Shared callback object; "kind" selects which action runs on target with payload.
public final class ActionDispatcher implements CompletionCallback, ActionCallback, GuideCallback, Runnable {
    /**
     * Kind values are split across the callback methods. Each method's default branch takes every
     * kind it does not list, so a kind meant for another method lands there and fails its cast.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    public ActionDispatcher(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void onDismissed() {
        // The mask is hidden before the payload runs, so the task runs with the tips overlay
        // already gone.
        final Object payload = this.payload;
        final Object target = this.target;
        switch (kind) {
            case 2: {
                ((AiAfterSaleScriptsActivity) target).tipsView.setVisibility(View.GONE);
                ((Runnable) payload).run();
                break;
            }
            case 4: {
                AiCustomizeScriptsActivity ctx = (AiCustomizeScriptsActivity) target;
                ctx.tipsView.setVisibility(View.GONE);
                ((Runnable) payload).run();
                break;
            }
            case 7: {
                AiProductDescScriptsActivity ctx = (AiProductDescScriptsActivity) target;
                ctx.tipsView.setVisibility(View.GONE);
                ((Runnable) payload).run();
                break;
            }
            case 10: {
                AiPromotionScriptsActivity ctx = (AiPromotionScriptsActivity) target;
                ctx.tipsView.setVisibility(View.GONE);
                ((Runnable) payload).run();
                break;
            }
            case 13: {
                ((AiTransitionScriptsActivity) target).tipsView.setVisibility(View.GONE);
                ((Runnable) payload).run();
                break;
            }
            // For these kinds the payload is the tip view itself. The guide is marked disabled
            // under a per-screen key so it does not show again.
            case 15: { // ExecutePlanActivity
                SimpleParagraphTipsView tip = (SimpleParagraphTipsView) payload;

                tip.setVisibility(View.GONE);
                AppUtils.disableGuideStatus((ExecutePlanActivity) target, "ExecutePlanActivity");

                break;
            }
            case 16: { // HomeActivity
                SimpleParagraphTipsView tip = (SimpleParagraphTipsView) payload;

                tip.setVisibility(View.GONE);
                AppUtils.disableGuideStatus((HomeActivity) target, "guide_share_pre_home_welcome");

                // The home screen also queues ActivityRunnable kind 7 on its executor, after the
                // guide flag has been written.
                HomeActivity context = (HomeActivity) target;
                    context.executor.execute(new ActivityRunnable(7, context));

                break;
            }
            case 19: { // RecordVoiceActivity
                SimpleParagraphTipsView tip = (SimpleParagraphTipsView) payload;

                RecordVoiceActivity context = (RecordVoiceActivity) target;

                tip.setVisibility(View.GONE);
                AppUtils.disableGuideStatus(context, "RecordVoiceActivity");

                break;
            }
            case 21: {
                TranscriptScriptActivity ctx = (TranscriptScriptActivity) target;
                ctx.tipsView.setVisibility(View.GONE);
                ((Runnable) payload).run();
                break;
            }
            // Every kind not listed above ends up here. Such a kind throws ClassCastException
            // unless the target is a VoiceActivity and the payload is a tip view.
            default: {  // VoiceActivity
                SimpleParagraphTipsView tip = (SimpleParagraphTipsView) payload;

                VoiceActivity context = (VoiceActivity) target;

                tip.setVisibility(View.GONE);
                AppUtils.disableGuideStatus(context, "VoiceActivity");

                break;
            }
        }
    }

    @Override
    public void onComplete() {
        // The payload is cast to ArrayList before the switch, so every kind routed here must carry
        // a list or null.
        final ArrayList result = (ArrayList) payload;
        final Object target = this.target;
        switch (kind) {
            case 0: {
                ((AiAfterSaleScriptsActivity) target).saveScripts(result);
                break;
            }
            case 3: {
                ((AiCustomizeScriptsActivity) target).saveScripts(result);
                break;
            }
            case 6: {
                ((AiProductDescScriptsActivity) target).saveScripts(result);
                break;
            }
            case 9: {
                ((AiPromotionScriptsActivity) target).saveScripts(result);
                break;
            }
            case 12: {
                ((AiTransitionScriptsActivity) target).saveScripts(result);
                break;
            }
            // Any kind not listed above is handled as a transcript screen and submits the list
            // instead of saving it.
            default: {
                ((TranscriptScriptActivity) target).submitScripts(result);
                break;
            }
        }

    }

    /** Runs the action (callers that hold it as a Runnable, e.g. dialog buttons). */
    @Override
    public void run() {
        onAction();
    }

    @Override
    public void onAction() {
        final Object payload = this.payload;
        final Object target = this.target;
        switch (kind) {
            case 1: {
                String planId = (String) payload;

                // Each script screen opens the voice editor in edit mode for the given plan.
                // Request code 1001 is what the activity matches when the result comes back.
                Intent intent = new Intent((AiAfterSaleScriptsActivity) target, VoiceActivity.class);
                intent.putExtra("planId", planId);
                intent.putExtra("pageType", "edit");
                ((AiAfterSaleScriptsActivity) target).startActivityForResult(intent, 1001); // 跳转到VoiceActivity，并携带请求代码
                break;
            }
            case 5: {
                String planId = (String) payload;
                Intent intent = new Intent((AiCustomizeScriptsActivity) target, VoiceActivity.class);
                intent.putExtra("planId", planId);
                intent.putExtra("pageType", "edit");
                ((AiCustomizeScriptsActivity) target).startActivityForResult(intent, 1001); // 跳转到VoiceActivity，并携带请求代码
                break;
            }
            case 8: {
                String planId = (String) payload;
                Intent intent = new Intent((AiProductDescScriptsActivity) target, VoiceActivity.class);
                intent.putExtra("planId", planId);
                intent.putExtra("pageType", "edit");
                ((AiProductDescScriptsActivity) target).startActivityForResult(intent, 1001); // 跳转到VoiceActivity，并携带请求代码
                break;
            }
            case 11: {
                String planId = (String) payload;
                Intent intent = new Intent((AiPromotionScriptsActivity) target, VoiceActivity.class);
                intent.putExtra("planId", planId);
                intent.putExtra("pageType", "edit");
                ((AiPromotionScriptsActivity) target).startActivityForResult(intent, 1001); // 跳转到VoiceActivity，并携带请求代码
                break;
            }
            case 14: {
                String planId = (String) payload;
                Intent intent = new Intent((AiTransitionScriptsActivity) target, VoiceActivity.class);
                intent.putExtra("planId", planId);
                intent.putExtra("pageType", "edit");
                ((AiTransitionScriptsActivity) target).startActivityForResult(intent, 1001); // 跳转到VoiceActivity，并携带请求代码
                break;
            }
            case 17: {
                OverviewScriptsActivity activity = (OverviewScriptsActivity) target;
                // The scripts are removed before the plan is saved, so the saved plan no longer
                // contains them. The refresh comes last so it shows the saved state.
                activity.planDetails.getScriptsInfo().removeScriptsBlock(((BasicScripts) payload).getName());
                activity.planManager.updatePlan(activity.planDetails);
                activity.refreshScripts();
                break;
            }
            case 18: {
                ProductTempActivity activity = (ProductTempActivity) target;
                TemplateStore store = activity.templateManager;
                ProductTemplateManager.ProductTemplate template = (ProductTemplateManager.ProductTemplate) payload;
                store.removeTemplate(template.id, template.platformId);
                // The value "all" selects every template. Any other value filters by platform, so
                // the list stays consistent with the tab that is open.
                List list = activity.filterKey.equals("all")
                        ? activity.templateManager.getAllTemplates()
                        : activity.templateManager.getTemplates(activity.filterKey);
                ProductTemplateAdapter adapter = activity.listAdapter;
                adapter.products = list;
                adapter.notifyDataSetChanged();
                // The follow-up task runs 200 ms later, after the adapter has been given the
                // reloaded list.
                activity.mainHandler.postDelayed(new MessageTask(activity, 12, template), 200L);
                break;
            }
            case 22: {
                String planId = (String) payload;
                Intent intent = new Intent((TranscriptScriptActivity) target, VoiceActivity.class);
                intent.putExtra("planId", planId);
                intent.putExtra("pageType", "edit");
                ((TranscriptScriptActivity) target).startActivityForResult(intent, 1001); // 跳转到VoiceActivity，并携带请求代码
                break;
            }
            case 23: {
                VoiceActivity context = (VoiceActivity) target;
                UpdateInfo updateInfo = (UpdateInfo) payload;

                JsonObject param = new JsonObject();
                // The url field of the update info is what gets sent as audioId.
                param.addProperty("audioId", updateInfo.id);

                HttpUtils.postJson("/api/c/audio/delete", param.toString(),
                        new SessionCallback(context, updateInfo, 7));
                break;
            }
            case 25: {  // ReferenceInfoAdapter
                ReferenceInfoAdapter target1 = (ReferenceInfoAdapter) target;
                View v = (View) payload;
                // The tag must be an Integer. A null tag throws NullPointerException on unboxing,
                // and any other type throws ClassCastException.
                final int tag = (int) v.getTag();
                TemplateStore settings = target1.settings;
                List<InfoItem> list = settings.getInfoItems();
                List<InfoItem> toDelete = new ArrayList<>();

                boolean changed = false;

                // toDelete collects every item whose id differs from the tag, and that list is
                // what gets saved. All items with the matching id are dropped, duplicates
                // included. Nothing is written when no item matches.
                for (InfoItem item : list) {
                    if (item.id != tag) {
                        toDelete.add(item);
                        continue;
                    }
                    changed = true;
                }
                // 保存到SharedPreferences
                if (changed) {
                    String json = settings.gson.toJson(toDelete);
                    settings.preferences.edit().putString("customize_info_items", json).apply();
                }
                // 刷新UI
                target1.items = settings.getInfoItems();
                target1.notifyDataSetChanged();
                break;
            }
            case 26: { // HomeFragmentPlan
                ((HomeFragmentPlan) target).importPlan((Uri) payload);
                break;
            }
            case 27: {
                PlanAbstract plan = (PlanAbstract) payload;
                HomeFragmentPlan context = (HomeFragmentPlan) target;

                String planId = plan.getId();

                Logger.debug("HomeFragmentPlan", "被删除的id为: " + planId);

                MultiRoleHolder planManager = context.planManager;

                String planIdToRemove = plan.getId();

                boolean removed = false;

                // Only the first plan with a matching id is removed, because the loop breaks right
                // after the removal.
                for (int i = 0; i < ((ArrayList) planManager.secondary).size(); i++) {
                    PlanAbstract candidate = (PlanAbstract) ((ArrayList) planManager.secondary).get(i);
                    if (candidate.getId().equals(planIdToRemove)) {
                        // 🔴 删除这一项
                        ((ArrayList) planManager.secondary).remove(i);
                        removed = true;

                        // 1️⃣ 删除 qVector 缓存文件
                        File qVectorFile = new File(((Context) planManager.primary).getFilesDir(), "q_vectors_" + planIdToRemove + ".dat");
                        if (qVectorFile.exists()) {
                            if (qVectorFile.delete()) {
                                Logger.debug("QMatcher", "Cached vectors successfully deleted.");
                            } else {
                                Logger.error("QMatcher", "Failed to delete cached vectors!");
                            }
                        }

                        // The plan list is saved only when deleteDetailsDir returns true.
                        // Otherwise the removal exists only in memory.
                        if (candidate.deleteDetailsDir()) {
                            // 3️⃣ 持久化保存更新后的计划列表
                            planManager.savePlans();
                        }
                        break;
                    }
                }

                // The after-sale entry is removed only when the plan was found. A missing key
                // leaves the preferences untouched. Malformed JSON is logged and the stored data
                // is kept.
                if (removed) {
                    SharedPreferences pref = context.requireContext().getSharedPreferences("afterSaleInfo", Context.MODE_PRIVATE);
                    String oldData = pref.getString("data", "{}");

                    try {
                        JSONObject json = new JSONObject(oldData);
                        // The lookup uses planId, which was read before the loop. It holds the
                        // same value as planIdToRemove.
                        if (json.has(planId)) {
                            json.remove(planId);
                            pref.edit().putString("data", json.toString()).apply();
                        }
                    } catch (JSONException e) {
                        Logger.errorWithThrowable("AfterSalePrefManager", "Error removing after sale info.", e);
                    }
                } else {
                    // A plan that is not in the list throws before refreshPlanList, so the list is
                    // not refreshed.
                    throw new IllegalStateException("尝试删除的方案并不在PlanManager当前的方案例表中！");
                }
                context.refreshPlanList();
                // The refresh runs only when the removal succeeded, because the not-found case
                // throws above.
                break;
            }
            default: {
                UpgradeManager manager = (UpgradeManager) target;

                // readyToInstall is set before installApk is called, and the dialog reference is
                // cleared only after the install call returns.
                manager.readyToInstall = true;
                manager.installApk((Uri) payload);
                manager.dialog = null;
                break;
            }
        }
    }
}
