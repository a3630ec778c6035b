/*
 * The confirm action for a store template on StoreTempActivity, with two modes. Mode 0 removes the
 * template from the stored list, writes the list back as JSON under "templates", reloads it into
 * the page and adapter, then posts a delayed message for it. Any other mode walks every plan,
 * deletes the type-1 script groups whose first entry contains the store name, saves each plan and
 * toasts the total removed.
 */
package app.callbacks;

import android.content.SharedPreferences;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garrato.af_pub.activity.StoreTempActivity;
import com.garrato.af_pub.plans.PlanAbstract;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.utils.StoreTempManager;

import java.util.ArrayList;
import java.util.List;

import app.common.ActionCallback;
import app.common.Logger;
import app.dispatch.MessageTask;
import app.plans.MultiRoleHolder;

/**
 * 删除门店模板及其相关话术的动作，这里用单一结构来处理
 *
 * @see StoreTempActivity
 */
public final class StoreTemplateRemover implements ActionCallback {

    /**
     * 0 removes the template itself; any other value removes the scripts that mention its store
     * name.
     */
    public final int mode;
    public final StoreTempActivity activity;
    public final StoreTempManager.StoreTemplate template;

    public StoreTemplateRemover(
            StoreTempActivity activity,
            StoreTempManager.StoreTemplate template,
            int mode) {
        this.mode = mode;
        this.activity = activity;
        this.template = template;
    }

    @Override
    public void onAction() {
        switch (mode) {
            case 0 -> {
                final MultiRoleHolder manager = activity.storeManager;
                // Matching is by id alone, so every stored entry with this id is dropped, not just
                // the first one.
                final int removeId = template.id;
                final List<StoreTempManager.StoreTemplate> templates = manager.loadTemplates();
                final List<StoreTempManager.StoreTemplate> updatedTemplates = new ArrayList<>();

                boolean removed = false;
                for (final StoreTempManager.StoreTemplate template : templates) {
                    if (template.id == removeId)
                        removed = true;
                    else
                        updatedTemplates.add(template);
                }

                final List<StoreTempManager.StoreTemplate> finalTemplates
                        ;

                // If nothing matched, the loaded list is kept and nothing is written. Otherwise
                // the filtered list is saved and then loaded again, so the page shows what was
                // actually stored.
                if (!removed) {
                    finalTemplates = templates;
                } else {
                    ((SharedPreferences) manager.primary).edit()
                            .putString("templates",
                                    ((Gson) manager.secondary)
                                            .toJson(updatedTemplates))
                            .apply();

                    finalTemplates = manager.loadTemplates();
                }

                // The page field and the adapter are given the same list before the adapter is
                // told to redraw.
                activity.storeTemplates = finalTemplates;
                activity.storeAdapter.templates = finalTemplates;
                activity.storeAdapter.notifyDataSetChanged();

                // The loop variable is out of scope here, so message kind 16 receives the field
                // template, posted on the main handler after 200 ms.
                activity.mainHandler.postDelayed(new MessageTask(activity, 16, template), 200);
            }

            default -> {
                final String storeName = template.storeName;
                final PlanAbstract[] plans = activity.storeRepository.getPlanArray();
                // A null plan array is only logged, and no toast is shown.
                if (plans == null) {
                    Logger.debug("StoreTempActivity", "未找到任何方案");
                } else {
                    int totalDeleted = 0;

                    for (final PlanAbstract plan : plans) {
                        // Each plan is handled in its own try block. An exception is logged with
                        // that plan's display name, the rest of that plan is skipped, and the loop
                        // moves on to the next plan.
                        try {
                            // 加载完整的方案数据
                            final PlanDetails fullPlan = activity.storeRepository.findPlanDetails(
                                    plan.getId());

                            // 确保加载成功
                            if (fullPlan == null) {
                                continue;
                            }

                            final BasicScripts scripts = fullPlan.getScriptsInfo().getScriptsBlockByType(1);

                            if (scripts == null) {
                                continue;
                            }

                            // Each row of the array is a group, and its first entry holds the text
                            // matched against the store name.
                            String[][] scriptGroup = (String[][]) scripts.getScriptsArray();
                            if (scriptGroup == null) {
                                continue;
                            } else {
                                int size = scriptGroup.length;

                                // 从后向前遍历，避免删除元素影响索引
                                for (int i = size - 1; i >= 0; i--) {
                                    final String[] group = scriptGroup[i];

                                    if (group == null) {
                                        continue;
                                    }

                                    // 根据门店名称匹配
                                    if (!group[0].contains(storeName)) {
                                        continue;
                                    }

                                    scripts.removeScriptAt(i);
                                    totalDeleted++;
                                }
                            }

                            // 保存更新
                            activity.storeRepository.updatePlan(fullPlan);

                        } catch (Exception e) {
                            Logger.error("StoreTempActivity", "处理方案 "
                                    + plan.getDisplayName() + " 时出错: " + e.getMessage());
                        }
                    }

                    // The toast appears only when at least one group was removed across all plans.
                    if (totalDeleted > 0) {
                        Toast.makeText(activity,
                                String.format(
                                        "成功删除 %d 条相关话术", totalDeleted),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
