/*
 * One class serves four unrelated callbacks, and each casts the three generic fields to the types
 * its own constructor call stored. onDismissed hides the example-voice tip for a script list and
 * runs the pending action. execute opens an update download link in a browser and falls back to a
 * copy-link dialog. onAction applies a chosen voice. onComplete creates a new store template when
 * its name is not yet used. Calling a method on an instance built for another use fails with
 * ClassCastException on the first cast.
 */
package app.callbacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import app.common.Action;
import app.common.ActionCallback;
import app.common.AppUtils;
import app.common.CompletionCallback;
import app.common.DownloadAction;
import app.common.IgnoreUpdateListener;
import app.common.Logger;
import app.common.UpgradeManager;
import app.common.UpdateInfo;
import app.plans.MultiRoleHolder;
import app.text.StringUtils;
import app.guide.GuideCallback;
import com.google.gson.Gson;
import com.garrato.af_pub.activity.EditScriptsActivity;
import com.garrato.af_pub.activity.SetAiTransitionInfoActivity;
import com.garrato.af_pub.activity.VoiceActivity;
import com.garrato.af_pub.utils.StoreTempManager.StoreTemplate;
import com.garrato.af_pub.view.SimpleParagraphTipsView;

import java.util.Iterator;
import java.util.List;

public final class PromptCallback
implements GuideCallback, CompletionCallback, ActionCallback, Action {

    /* 各回调共用的三个参数，具体类型取决于使用场景 */
    public final Object host;
    public final Object value;
    public final Object payload;

    public PromptCallback(VoiceActivity activity, String value, String payload, UpdateInfo tag) {
        host = activity;
        this.value = value;
        this.payload = payload;
    }

    public PromptCallback(Object router, Object view1, Object view2) {
        host = router;
        value = view1;
        payload = view2;
    }

    @Override
    public void onDismissed() {
        // Built by ScriptListAdapter.checkVoiceThen, with the tips view as value and the deferred
        // action as payload.
        final ScriptListAdapter adapter = (ScriptListAdapter) host;
        ((SimpleParagraphTipsView) value).setVisibility(8);
        AppUtils.enableExampleVoiceTips((EditScriptsActivity) adapter.checkedOrActivity);
        ((Runnable) payload).run();
    }

    @Override
    public void execute() {
        final UpgradeManager upgradeManager = ((UpgradeManager) host);
        final String downloadUrl = (String) payload;
        final Context context = upgradeManager.context;
        try {
            final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is needed to start an activity from a context that is not itself an
            // activity, such as the upgrade manager's.
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            browserIntent.setData(Uri.parse(downloadUrl));

            // resolveActivity returns null when no app can open the link. Throwing here sends that
            // case into the same fallback as a failed start.
            if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(browserIntent);
            } else {
                throw new Exception("没有可用的浏览器");
            }
        } catch (final Exception e) {
            final String errorMessage = StringUtils
                    .concat("无法打开下载链接，请手动复制链接到浏览器打开：\n\n", downloadUrl);
            final DownloadAction copyHandler = new DownloadAction(upgradeManager, downloadUrl,
                    1);
            final IgnoreUpdateListener cancelHandler = new IgnoreUpdateListener(upgradeManager, 2);
            // The fallback dialog puts DownloadAction mode 1 behind the copy-link button and
            // IgnoreUpdateListener mode 2 behind cancel. value must be the Activity that hosts the
            // dialog.
            upgradeManager.dialog = AppUtils.showSimpleDialog((Activity) value,
                    "浏览器下载失败", // title
                    errorMessage, // message
                    "复制链接", // positiveText
                    "取消", // negativeText
                    copyHandler, // positive listener
                    cancelHandler // negative listener
            );
            Logger.error("UpgradeManager", "打开下载链接失败: " + e.getMessage());
        }

        upgradeManager.dialog = null;
    }

    @Override
    public void onAction() {
        final VoiceActivity activity = (VoiceActivity) host;
        // value and payload are the two strings given to the VoiceActivity constructor, passed on
        // in that order.
        activity.applyVoice((String) value, (String) payload);
    }

    @Override
    public void onComplete() {
        final SetAiTransitionInfoActivity activity = (SetAiTransitionInfoActivity) host;
        final String newStoreName = (String) value;
        final AlertDialog dialog = (AlertDialog) payload;
        final MultiRoleHolder store = activity.storeManager;

        final List templates = store.loadTemplates();
        List updatedTemplates = null;
        boolean nameExists = false;
        final Iterator iterator = templates.iterator();
        while (iterator.hasNext()) {
            final StoreTemplate existing = (StoreTemplate) iterator.next();
            // Templates with id -1 are ignored by this check, so a name held only by such an entry
            // can still be used again.
            if (existing.storeName.equals(newStoreName) && existing.id != -1) {
                nameExists = true;
                break;
            }
        }
        if (!nameExists) {
            int newId;
            // The id counter is read and raised under the store's lock so two creations cannot get
            // the same id. For example, current_id 4 gives the new template id 5 and stores 5.
            synchronized (store) {
                newId = ((SharedPreferences) store.primary).getInt("current_id", 0) + 1;
                ((SharedPreferences) store.primary).edit().putInt("current_id", newId).apply();
            }
            final StoreTemplate template = new StoreTemplate();
            template.id = newId;
            template.storeName = newStoreName;
            templates.add(template);
            ((SharedPreferences) store.primary).edit()
                    .putString("templates", ((Gson) store.secondary).toJson(templates)).apply();
            updatedTemplates = store.loadTemplates();
        }

        // updatedTemplates is null only when the name already exists. The dialog then stays open
        // so another name can be entered.
        if (updatedTemplates != null) {
            activity.loadStores();
            /* 将新创建的模板设置为当前选中项 */
            final int position = activity.storeAdapter.getPosition(newStoreName);
            if (position != -1) {
                activity.storeSpinner.setSelection(position);
            }
            dialog.dismiss();
        } else {
            Toast.makeText(activity, "店铺名称已存在", Toast.LENGTH_SHORT).show();
        }
    }
}
