/*
 * Click handler for the script overview screen. actionType selects which activity action runs, and
 * most branches first close the "more" popup. The handler reads and changes the activity's fields
 * directly: the sort flag, button and view visibility, and the scripts adapter. The last branch
 * scans the adapter for script groups whose status is ERROR. If any are found it asks for
 * confirmation; otherwise it loads templates at once.
 */
package app.callbacks;

import android.text.TextUtils;
import android.view.View;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.OverviewScriptsActivity;
import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;

import app.common.AppUtils;
import app.sidesheet.SideSheetUtils;
import app.util.DispatchWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * OverviewScriptsActivity 按钮点击事件监听器。
 * 通过 actionType 区分不同的按钮行为：
 * <ul>
 *   <li>0 - 显示输入弹窗</li>
 *   <li>1 - 进入排序模式</li>
 *   <li>2 - 调整话术组间停顿</li>
 *   <li>3 - 显示提示视图</li>
 *   <li>4 - 显示输入弹窗</li>
 *   <li>5 - 关闭页面</li>
 *   <li>其他 - 检查话术数量后进入下一步</li>
 * </ul>
 */
public final class OverviewClickListener implements View.OnClickListener {
    public final int actionType;
    public final OverviewScriptsActivity activity;

    public OverviewClickListener(OverviewScriptsActivity activity, int actionType) {
        this.actionType = actionType;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        OverviewScriptsActivity context = this.activity;
        switch (actionType) {
            case 0: {
                context.dismissMorePopup();
                context.showInputDialog();
                break;
            }

            case 1: {
                context.dismissMorePopup();
                // Entering sort mode is guarded by the flag, so a second tap while already sorting
                // only closes the popup.
                if (!context.sortMode) {
                    context.sortMode = true;
                    context.actionBtn.setVisibility(View.GONE);
                    context.cancelSortBtn.setVisibility(View.VISIBLE);
                    // The footer is null-checked. The other views here are used without a check.
                    if (context.addScriptFooter != null) {
                        context.addScriptFooter.setVisibility(View.GONE);
                    }
                    context.summaryText.setVisibility(View.GONE);
                    // Rebuilds the list rows after the flag and visibility changes.
                    context.scriptsAdapter.notifyDataSetChanged();
                }
                break;
            }

            case 2: {
                context.dismissMorePopup();
                // Opens with the current blocks interval as its initial value. The chosen value
                // comes back through a DispatchWrapper with code 26 bound to this activity.
                SideSheetUtils.showRatioDialog(context, "话数组间停顿",
                        context.getString(R.string.xuan_interval_tips), "当前停顿时长：%d秒",
                        context.scriptsInfo.getBlocksInterval(), 10, 1,
                        new DispatchWrapper(26, context));
                break;
            }

            case 3: {
                context.tipsView.setVisibility(View.VISIBLE);
                break;
            }

            case 4: {
                context.dismissMorePopup();
                context.showInputDialog();
                break;
            }

            case 5: {
                context.finish();
                break;
            }

            default: {
                // Collects the names of the script groups that report ERROR when getStatus is
                // called with true.
                List<String> scriptsTypes = new ArrayList<>();
                int size = context.scriptsAdapter.getCount();
                for (int index = 0; index < size; index++) {
                    // Assumes every adapter item is a BasicScripts; any other type throws
                    // ClassCastException.
                    BasicScripts scripts = (BasicScripts) context.scriptsAdapter.getItem(index);
                    if (scripts.getStatus(true) == PlanScriptsInfo.ScriptsStatus.ERROR) {
                        scriptsTypes.add(scripts.getName());
                    }
                }

                if (!scriptsTypes.isEmpty()) {
                    // For example, groups named A and B in ERROR become "A、B" inside the warning
                    // message.
                    String joinType = TextUtils.join("、", scriptsTypes);
                    String msg = "当前" + joinType + "话术数量较少，可能影响直播的自然度和播放效果。为获得更好的直播体验，建议完善后再继续。" + "\n确定进入下一步吗？";
                    // Confirm is wired to ContinueClickListener; cancel gets no listener.
                    AppUtils.showSimpleDialog(context, "话术数量偏少", msg,
                            "确定", "取消", new ContinueClickListener(context), null);
                } else {
                    // With no ERROR groups, goes straight to loadTemplates without asking.
                    context.loadTemplates();
                }
                break;
            }
        }
    }
}
