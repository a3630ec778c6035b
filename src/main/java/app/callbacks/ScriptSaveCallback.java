/*
 * Saves a new script line into the plan being edited. onAction hands the text and the topic input
 * to AppUtils.checkTextInput with a fresh callback, and onComplete then finds the target script
 * block, appends the entry and saves the plan. The block is looked up by name when the activity
 * type is 999 and by type otherwise. Type 2 entries need a selected product template and store its
 * product name; other types store the selected tag's text, or an empty string. A missing block, a
 * missing product or a mismatched entry shape shows a toast and leaves the activity open.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import app.common.ActionCallback;
import app.common.AppUtils;
import app.common.CompletionCallback;
import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.activity.AddScriptActivity;

/**
 * 脚本保存提交回调，验证输入后将脚本内容写入方案。
 */
public final class ScriptSaveCallback implements ActionCallback, CompletionCallback {

    public final AddScriptActivity activity;
    public final String scriptName;

    /**
     * 构造脚本保存回调。
     *
     * @param activity 当前 AddScriptActivity 实例
     * @param scriptName 用户输入的脚本内容
     */
    public ScriptSaveCallback(AddScriptActivity activity, String scriptName) {
        this.activity = activity;
        this.scriptName = scriptName;
    }

    @Override
    public void onComplete() {
        /* 验证通过，将脚本追加到对应的 scripts 对象并保存 */
        final BasicScripts scripts;
        if (activity.type == 999) {
            scripts = activity.planScriptsInfo.getScriptsBlockByName(activity.scriptsTypeName);
        } else {
            scripts = activity.planScriptsInfo.getScriptsBlockByType(activity.type);
        }

        if (scripts == null) {
            Toast.makeText(activity, "话术块不存在", Toast.LENGTH_SHORT).show();
            return;
        }

        if (activity.type != 2) {
            try {
                scripts.appendScript(new String[] {
                        scriptName, activity.selectedTag != null ? activity.selectedTag.text : ""
                });
            } catch (ClassCastException e) {
                Toast.makeText(activity, "话术类型不匹配", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (activity.selectedTemplate == null) {
                Toast.makeText(activity, "请选择商品信息", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                scripts.appendScript(new String[] {
                        scriptName, "",
                        activity.selectedTemplate.productName, ""
                });
            } catch (ClassCastException e) {
                Toast.makeText(activity, "话术类型不匹配", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Reached only after a successful append. The plan is saved before the result is set and
        // the activity finishes.
        activity.planManager.updatePlan(activity.planDetails);

        activity.setResult(Activity.RESULT_OK, new Intent());
        activity.finish();
    }

    @Override
    public void onAction() {
        /* 使用 AppUtils 验证输入 */
        AppUtils.checkTextInput(activity, scriptName, activity.topicInput,
                new ScriptSaveCallback(activity, scriptName));
    }
}
