/*
 * Runs one of three actions for the promotion scripts screen by mode: 0 dismisses and clears the
 * loading dialog, 1 loads the next page, and any other value passes a copy of the loaded scripts
 * to the AI promotion scripts screen.
 */
package app.callbacks;

import android.content.Intent;

import com.garrato.af_pub.activity.AiPromotionScriptsActivity;
import com.garrato.af_pub.activity.ScriptsPromotionActivity;

// 获取推品话术列表任务
public final class ScriptsPromotionTask implements Runnable {
    // 选择器
    public final int mode;

    // 活动对象
    public final ScriptsPromotionActivity activity;

    public ScriptsPromotionTask(ScriptsPromotionActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    // 活动方法集合
    @Override
    public final void run() {
        switch (mode) {
            // 隐藏加载框
            case 0 -> {
                // Nulling the dialog after dismissal makes repeated mode-0 runs do nothing.
                if (activity.loadingDialog != null) {
                    activity.loadingDialog.dismiss();
                    activity.loadingDialog = null;
                }

            }
            // 加载下一页
            case 1 -> {
                activity.loadNextPage();

            }
            // 生成AI话术
            default -> {
                // The list is cleared before copying so it mirrors loadedItems exactly.
                activity.pendingItems.clear();
                activity.pendingItems.addAll(activity.loadedItems);
                Intent intent = new Intent(activity, AiPromotionScriptsActivity.class);
                // The activity's planSource is sent under the platformId key.
                intent.putExtra("platformId", activity.planSource);
                intent.putExtra("planId", activity.planId);
                intent.putExtra("pageType", activity.pageType);
                intent.putStringArrayListExtra("aiScripts", activity.pendingItems);
                // Unlike the other hand-off tasks, this one starts the screen for a result with
                // request code 200 and keeps the current screen open.
                activity.startActivityForResult(intent, 200);

            }
        }
    }
}
