/*
 * Handles the buttons of a script group's edit popup: setting its weight, filtering it by tags,
 * and deleting it. Each branch dismisses the edit popup. The tag branch builds a multi-choice
 * dialog by hand. It uses a tag array prefixed with an "all" entry and a parallel boolean array of
 * checked states. A MultiRoleHolder ends up holding both the list adapter and the created dialog.
 * The CallDispatcher, the list item listener and the cancel and confirm button listeners all share
 * that same boolean array and holder, so a change made through one is visible to the others.
 */
package app.callbacks;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.OverviewScriptsActivity;
import com.garrato.af_pub.plans.scripts.AutoQAScripts;
import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.plans.scripts.ProductDescriptionScripts;

import app.common.AppUtils;
import app.dispatch.CallDispatcher;
import app.scripts.MultiTaskHandler;
import app.plans.MultiRoleHolder;
import app.sidesheet.SideSheetUtils;

import java.util.Arrays;
import java.util.List;

/**
 * OverviewScriptsActivity 脚本编辑弹窗按钮点击事件监听器。
 * 通过 actionType 区分不同的按钮行为：
 * <ul>
 *   <li>0 - 设置话术权重</li>
 *   <li>1 - 按标签筛选话术</li>
 *   <li>其他 - 删除自定义话术组</li>
 * </ul>
 */
public final class OverviewScriptsClickListener implements View.OnClickListener {
    public final int actionType;
    public final OverviewScriptsActivity activity;
    public final BasicScripts scripts;

    public OverviewScriptsClickListener(OverviewScriptsActivity activity, BasicScripts scripts, int actionType) {
        this.actionType = actionType;
        this.activity = activity;
        this.scripts = scripts;
    }

    @Override
    public final void onClick(View v) {
        switch (actionType) {
            case 0: {
                OverviewScriptsActivity activity = this.activity;
                activity.dismissEditPopup();
                // Type 999 gets a ceiling of 300 instead of 100. The weight is a fraction scaled
                // to a percent and truncated by the int cast: 1.5 becomes 150, and 0.257 becomes
                // 25.
                int max = scripts.getType() == 999 ? 300 : 100;
                SideSheetUtils.showRatioDialog(activity, "设置话术权重",
                        activity.getString(R.string.scripts_weight_tips), "当前权重：%d%%",
                        (int) (scripts.getWeight() * 100.0F), max, 10,
                        new MultiTaskHandler(activity, scripts, 5, false));
                break;
            }

            case 1: {
                OverviewScriptsActivity activity = this.activity;
                activity.dismissEditPopup();
                // Auto Q&A groups are rejected before any tag lookup.
                if (scripts instanceof AutoQAScripts) {
                    Toast.makeText(activity, "自动问答话术不支持筛选", Toast.LENGTH_SHORT).show();
                    break;
                }

                boolean isProductDesc = scripts instanceof ProductDescriptionScripts;
                String[] scriptTags = scripts.getScriptTags();
                // A null or empty array, or a single placeholder entry, counts as having no tags.
                // The comparison is exact, trailing spaces included, so an entry that differs only
                // in whitespace is treated as a real tag.
                if (scriptTags == null || (scriptTags.length == 0) ||
                        (scriptTags.length == 1 && "无标签  ".equals(scriptTags[0]))) {
                    Toast.makeText(activity, isProductDesc ? "找不到任何商品，无法进行编辑，恢复讲解商品为全部商品" : "此话术组不包含任何标签，无法进行筛选", Toast.LENGTH_SHORT).show();
                    // A stale filter is cleared and the plan saved only when a filter was set. The
                    // list is refreshed in both cases.
                    if (scripts.getActivatedTags() != null) {
                        scripts.setActivatedTags(null);
                        activity.planManager.updatePlan(activity.planDetails);
                    }
                    activity.refreshScripts();
                    break;
                }

                // Index 0 is the added "all" entry and tag i sits at index i+1. This keeps
                // selectedTags aligned with tagsWithAll, one element longer than scriptTags.
                String[] tagsWithAll = new String[scriptTags.length + 1];
                tagsWithAll[0] = "全部";
                System.arraycopy(scriptTags, 0, tagsWithAll, 1, scriptTags.length);
                boolean[] selectedTags = new boolean[tagsWithAll.length];

                String[] previousTags = scripts.getActivatedTags();
                if (previousTags != null) {
                    List<String> tagOrXuanArray = Arrays.asList(previousTags);
                    // Starts at 1 so the "all" entry is never matched against saved tags. Saved
                    // tags no longer present in scriptTags are ignored.
                    for (int i = 1; i < tagsWithAll.length; i++) {
                        if (tagOrXuanArray.contains(tagsWithAll[i])) {
                            selectedTags[i] = true;
                        }
                    }

                    // “全部”仅在其余标签全部选中时选中
                    boolean different = true;
                    for (int i = 1; i < tagsWithAll.length; i++) {
                        if (!selectedTags[i]) {
                            different = false;
                            break;
                        }
                    }
                    selectedTags[0] = different;
                } else {
                    // With no saved filter, every entry starts checked, "all" included.
                    Arrays.fill(selectedTags, true);
                }

                String title = activity.getString(R.string.scripts_title);
                String desc = activity.getString(isProductDesc ? R.string.scripts_description : R.string.tags_description);
                EditScriptsResultHandler listener = new EditScriptsResultHandler(activity, selectedTags, scripts, tagsWithAll);
                // The holder's fields are filled in below, after the dispatcher already holds the
                // holder. Because it is the same object, the dispatcher sees the adapter and
                // dialog once they are set.
                MultiRoleHolder dialogHolder = new MultiRoleHolder(7);
                CallDispatcher dispatcher = new CallDispatcher(activity, selectedTags, dialogHolder, listener);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.BaseDialogStyle);
                View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_lv_btns, null);
                ((TextView) dialogView.findViewById(R.id.dialogTitle)).setText(title);
                ((TextView) dialogView.findViewById(R.id.dialogDescription)).setText(desc);

                ListView listView = (ListView) dialogView.findViewById(R.id.dialogListView);
                ScriptListAdapter adapter = new ScriptListAdapter(activity, tagsWithAll, selectedTags);
                dialogHolder.secondary = adapter;
                listView.setAdapter(adapter);
                // Row taps go through the shared dispatcher with item mode 0.
                listView.setOnItemClickListener(new ItemClickListener(0, dispatcher));

                builder.setView(dialogView);
                // The dialog is stored in the holder before the buttons are wired and before show.
                // Cancel and confirm share one dispatcher with modes 0 and 1.
                dialogHolder.primary = builder.create();
                dialogView.findViewById(R.id.cancelBtn).setOnClickListener(new TagFilterButtonListener(dispatcher, 0));
                dialogView.findViewById(R.id.confirmBtn).setOnClickListener(new TagFilterButtonListener(dispatcher, 1));
                ((AlertDialog) dialogHolder.primary).show();
                break;
            }

            default: {
                OverviewScriptsActivity activity = this.activity;
                // Confirm is wired to an ActionDispatcher with code 17 and this group. The edit
                // popup is dismissed after the dialog is requested.
                AppUtils.showSimpleDialog(activity, "删除话术", "确定要删除这个自定义话术组吗？",
                        "确定", "取消", new ActionDispatcher(activity, 17, scripts), null);
                activity.dismissEditPopup();
                break;
            }
        }
    }
}
