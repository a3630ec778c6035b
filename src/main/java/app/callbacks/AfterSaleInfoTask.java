/*
 * Runs one of several UI actions for the after-sale info screen, chosen by the mode given at
 * construction. Modes 0 and 1 show a one-button prompt about a missing field, mode 2 closes the
 * loading dialog, mode 3 asks the activity for the next page, and any other value hands the loaded
 * scripts to the scripts screen. AfterSaleSubmitCallback runs mode 3 on the activity's executor to
 * start loading.
 */
package app.callbacks;

import android.content.Intent;

import com.garrato.af_pub.activity.AiAfterSaleScriptsActivity;
import com.garrato.af_pub.activity.SetAiAfterSaleInfoActivity;

import app.common.AppUtils;

// 设置售后信息任务
public final class AfterSaleInfoTask implements Runnable {
    // 选择器
    public final int mode;

    // 活动对象
    public final SetAiAfterSaleInfoActivity activity;

    public AfterSaleInfoTask(SetAiAfterSaleInfoActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    // 多模式集合方法
    @Override
    public final void run() {
        // Modes 0 and 1 pass an empty second-button label and null listeners, so the prompt offers
        // only 确定.
        switch (mode) {
            // 请先填写有效核销期
            case 0 -> {
                AppUtils.showSimpleDialog(activity, "提示", "请先填写有效核销期",
                        "确定", "", null, null);
            }
            // 请先填写售后政策
            case 1 -> {
                AppUtils.showSimpleDialog(activity, "提示", "请先填写售后政策",
                        "确定", "", null, null);
            }
            // 隐藏加载框
            case 2 -> {
                // The null check and the reset to null make a second mode-2 run do nothing instead
                // of dismissing the same dialog twice.
                if (activity.loadingDialog != null) {
                    activity.loadingDialog.dismiss();
                    activity.loadingDialog = null;
                }
            }
            // 加载下一页
            case 3 -> {
                activity.loadNextPage();

            }
            // 生成AI话术
            default -> {
                // Clearing first keeps pendingItems an exact copy of loadedItems, with no entries
                // left over from an earlier hand-off.
                activity.pendingItems.clear();
                activity.pendingItems.addAll(activity.loadedItems);
                Intent intent = new Intent(activity, AiAfterSaleScriptsActivity.class);
                intent.putExtra("platformId", activity.platformId);
                intent.putExtra("planId", activity.planId);
                intent.putExtra("pageType", activity.pageType);
                intent.putStringArrayListExtra("aiScripts", activity.pendingItems);
                activity.startActivity(intent);
                // The current screen closes after the launch, so going back from the scripts
                // screen does not return here.
                activity.finish();

            }
        }
    }
}
