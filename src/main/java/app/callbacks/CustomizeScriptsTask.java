/*
 * Runs one of three actions for the customize-info screen by mode: 0 dismisses and clears the
 * progress helper, 1 asks the activity to generate scripts, and any other value copies the batch
 * results into pendingItems and opens the customize scripts screen with the platform, plan, page
 * type and script type name before closing the current screen.
 */
package app.callbacks;

import android.content.Intent;

import com.garrato.af_pub.activity.AiCustomizeScriptsActivity;
import com.garrato.af_pub.activity.SetAiCustomizeInfoActivity;

// 定制话术页面任务
public final class CustomizeScriptsTask implements Runnable {
    // 选择器
    public final int mode;

    // 活动对象
    public final SetAiCustomizeInfoActivity activity;

    public CustomizeScriptsTask(SetAiCustomizeInfoActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    // 重载方法
    @Override
    public final void run() {
        switch (mode) {
            // 隐藏loading
            case 0 -> {
                // Nulling the helper after dismissal makes repeated mode-0 runs harmless.
                if (activity.progressHelper != null) {
                    activity.progressHelper.dismiss();
                    activity.progressHelper = null;
                }
            }
            // 生成话术
            case 1 -> {
                activity.generateScripts();
            }
            // 生成AI话术
            default -> {
                // The list is rebuilt from batchItems each time, so the passed list holds only the
                // current batch.
                activity.pendingItems.clear();
                activity.pendingItems.addAll(activity.batchItems);
                Intent intent = new Intent(activity, AiCustomizeScriptsActivity.class);
                intent.putExtra("platformId", activity.platformId);
                intent.putExtra("planId", activity.planId);
                intent.putExtra("pageType", activity.pageType);
                intent.putExtra("scriptsTypeName", activity.scriptsTypeName);
                intent.putStringArrayListExtra("aiScripts", activity.pendingItems);
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }
}
