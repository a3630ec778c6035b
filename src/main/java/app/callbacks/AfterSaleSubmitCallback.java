/*
 * Starts after-sale script generation. Once submission completes it asks how many scripts to
 * generate; after a count is chosen it validates and saves the platform-specific after-sale
 * fields, resets the activity's counter and script list, shows a progress dialog and starts
 * loading the first page on the activity's executor.
 */
package app.callbacks;

import com.garrato.af_pub.R;
import android.text.TextUtils;
import android.widget.Toast;

import com.garrato.af_pub.activity.SetAiAfterSaleInfoActivity;

import app.common.AppUtils;
import app.common.CompletionCallback;
import app.common.CountCallback;
import app.platform.PlatformNames;
import app.sync.EventChannel;
import app.text.StringUtils;

// 售后信息提交回调
public final class AfterSaleSubmitCallback implements CompletionCallback, CountCallback {

    // 活动对象
    public final SetAiAfterSaleInfoActivity activity;

    public AfterSaleSubmitCallback(SetAiAfterSaleInfoActivity activity) {
        this.activity = activity;
    }

    // 提交成功
    @Override
    public void onComplete() {
        // 需要生成条数确认
        AppUtils.showEditNumberDialog(this.activity, 5, new AfterSaleSubmitCallback(activity));
    }

    // 选择生成条数
    @Override
    public void onCountSelected(int count) {
        // Platforms in afterSalePlatforms need a non-empty policy and platforms in
        // reservationPlatforms need a validity period; a platform in neither list skips validation
        // and saving and goes straight to generation.
        String platformId = this.activity.platformId;
        // 需要售后政策的平台
        if (PlatformNames.afterSalePlatforms.contains(platformId)) {
            // 获取售后政策
            String policy = StringUtils.getText(this.activity.policyInput);
            // 售后政策不能为空
            if (TextUtils.isEmpty(policy)) {
                // An empty required field stops here, so the counters, the list and any earlier
                // dialog keep their previous state.
                Toast.makeText(this.activity, "售后政策不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // 保存售后信息
            AppUtils.saveAfterSaleInfo(this.activity, this.activity.planId, "", "", policy);
        } else if (PlatformNames.reservationPlatforms.contains(this.activity.platformId)) {
            // 获取核销期与是否需要预约
            String validity = StringUtils.getText(this.activity.validityInput);
            // A checked yes button maps to "1" and anything else to "2"; the value is stored on
            // the activity before validation, so it changes even when the validity check then
            // fails.
            String requireReservation = this.activity.reservationYesButton.isChecked() ? "1" : "2";
            this.activity.reservationStatus = requireReservation;
            // 核销期不能为空
            if (TextUtils.isEmpty(validity)) {
                Toast.makeText(this.activity, "核销期不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // 保存售后信息
            AppUtils.saveAfterSaleInfo(this.activity, this.activity.planId, requireReservation, validity, "");
        }

        // 保存生成话术数量、初始化已加载话术计数器
        this.activity.totalCount = count;
        // Resetting the count and clearing loadedItems here lets the response callbacks append
        // page after page starting from zero.
        this.activity.loadedCount = 0;
        // 清空已加载话术列表
        this.activity.loadedItems.clear();

        String loadingText = this.activity.getString(R.string.ai_generating);
        // The dialog is built with the requested total and kept in loadingDialog, where the mode-2
        // AfterSaleInfoTask later dismisses it.
        this.activity.loadingDialog = new EventChannel(this.activity.totalCount, this.activity, loadingText);
        activity.loadingDialog.show();

        // 加载下一页
        this.activity.executor.execute(new AfterSaleInfoTask(activity,3));
    }
}
