/*
 * Serves as every callback in the save flow for a custom info entry, carrying the activity, the
 * info and extra strings and a mode. onComplete picks a dialog by the length of info and wires new
 * instances with modes 1, 2 and 3 to its buttons. onAction, in any mode, hands both strings to the
 * activity's polishScript. saveInfo stores them as an InfoItem and closes the activity with the
 * new id as its result.
 */
package app.callbacks;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.CreateCustomizeInfoActivity;

import app.common.ActionCallback;
import app.common.AppUtils;
import app.common.CompletionCallback;
import app.common.InfoItem;
import app.common.SaveCallback;

public final class CustomizeInfoCallback implements CompletionCallback, ActionCallback, SaveCallback {
    public final int mode;
    public final CreateCustomizeInfoActivity activity;
    public final String info;
    public final String extra;

    public CustomizeInfoCallback(CreateCustomizeInfoActivity activity, String info, String extra, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.info = info;
        this.extra = extra;
    }

    @Override
    public void saveInfo() {
        // 创建自定义信息对象并保存
        final CreateCustomizeInfoActivity activity = this.activity;
        final String infoName = this.info;
        final String infoContent = this.extra;
        InfoItem info = new InfoItem(infoName, infoContent);
        // The id from addInfoItem goes back to the caller under "newInfoId".
        int infoId = activity.infoManager.addInfoItem(info);
        // 返回并传递新创建的信息ID
        android.content.Intent resultIntent = new android.content.Intent();
        resultIntent.putExtra("newInfoId", infoId);
        // RESULT_OK with the intent goes to the activity that started this one, and finish follows
        // so that result is delivered.
        activity.setResult(android.app.Activity.RESULT_OK, resultIntent);
        activity.finish();
    }

    @Override
    public void onComplete() {
        final CreateCustomizeInfoActivity activity = this.activity;
        final String infoName = this.info;
        final String infoContent = this.extra;
        // The limit is strict: 2000 chars takes the else branch and 2001 shows the shorten prompt.
        // Over the limit, only the shorten button gets a callback (mode 1) and the other button
        // gets null. Otherwise the shorten button gets mode 2 and the save-directly button gets
        // mode 3.
        if (infoName.length() > 2000) {
            // 超过2000字，弹窗提示进行内容精简
            AppUtils.showSimpleDialog(activity, "信息整理", activity.getString(R.string.content_shorten_limit_tip), "整理", "返回修改",
                    new CustomizeInfoCallback(activity, infoName, infoContent, 1), null);
        } else {
            // 提示是否使用AI整理信息
            AppUtils.showSimpleDialog(activity, "是否使用AI整理", activity.getString(R.string.content_shorten_tip), "整理", "直接保存",
                    new CustomizeInfoCallback(activity, infoName, infoContent, 2), new CustomizeInfoCallback(activity, infoName, infoContent, 3));
        }
    }

    @Override
    public void onAction() {
        // Mode 1 and every other mode run the same polishScript call with the same two strings.
        switch (mode) {
            case 1: {
                final CreateCustomizeInfoActivity activity = this.activity;
                final String infoName = this.info;
                final String infoContent = this.extra;
                activity.polishScript(infoName, infoContent);
            }
            break;
            default: {
                final CreateCustomizeInfoActivity activity = this.activity;
                final String infoName = this.info;
                final String infoContent = this.extra;
                activity.polishScript(infoName, infoContent);
            }
            break;
        }
    }
}
