/*
 * Shows the script-editing tips when the question icon is clicked; when the guide is dismissed it
 * hides them and calls disableGuideStatus with the EditScriptsActivity key.
 */
package app.callbacks;

import android.view.View;

import com.garrato.af_pub.activity.EditScriptsActivity;

import app.common.AppUtils;
import app.guide.GuideCallback;
import app.nav.QuestionIconListener;

// 编辑话术页面问号回调
public final class EditScriptsCallback implements QuestionIconListener, GuideCallback {

    // 活动对象
    public final EditScriptsActivity activity;

    public EditScriptsCallback(EditScriptsActivity activity) {
        this.activity = activity;
    }

    @Override
    // 显示提示
    public void onQuestionIconClick() {
        activity.tipsView.setVisibility(View.VISIBLE);
    }

    @Override
    // 隐藏提示
    public void onDismissed() {
        activity.tipsView.setVisibility(View.GONE);
        // 禁用问号显示
        AppUtils.disableGuideStatus(activity, "EditScriptsActivity");
    }
}
