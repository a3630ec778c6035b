/*
 * Validates a new tag name from the add-tag dialog and stores it. The trimmed input must be
 * non-empty and must not already be in the CustomizeStore. Each failed check, including a failed
 * insert, shows a toast and leaves the dialog open for another try. Only after a successful
 * insertTag is the dialog dismissed and the onConfirm task run; TemplateSpinnerListener supplies
 * that task.
 */
package app.callbacks;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.common.CustomizeStore;
import app.dispatch.MessageTask;
import com.garrato.af_pub.activity.EditScriptsActivity;
import app.text.StringUtils;

/**
 * 确认创建标签名称的按钮点击监听器。
 */
public final class TagNameConfirmListener implements View.OnClickListener {
    public final EditScriptsActivity activity;
    public final EditText nameInput;
    public final CustomizeStore tagList;
    public final Dialog dialog;
    public final MessageTask onConfirm;

    public TagNameConfirmListener(EditScriptsActivity activity,
                                  EditText nameInput,
                                  CustomizeStore tagList,
                                  Dialog dialog,
                                  MessageTask onConfirm) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.tagList = tagList;
        this.dialog = dialog;
        this.onConfirm = onConfirm;
    }

    @Override
    public void onClick(View v) {
        EditScriptsActivity activity;
        activity = this.activity;
        String trimmedText;
        trimmedText = StringUtils.getTrimmedText(this.nameInput);
        if (TextUtils.isEmpty(trimmedText)) {
            String message;
            message = "标签名称不能为空";
            Toast.makeText(activity, message,
                    Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        CustomizeStore tagList = this.tagList;
        // The duplicate check runs before insertTag, so a name already in the store is never
        // inserted again.
        if (tagList.containsTag(trimmedText)) {
            String warnMsg;
            warnMsg = "标签已存在，请更换名称";
            Toast.makeText(activity, warnMsg, Toast.LENGTH_SHORT)
                    .show();
            return;
        }


        int addedId;
        addedId = tagList.insertTag(trimmedText);
        // insertTag returns -1 when the insert fails.
        if (addedId == -1) {
            String message = "标签创建失败，请重试";
            Toast.makeText(activity, message, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // Dismissing before onConfirm runs means the dialog is already closed when the follow-up
        // task starts.
        this.dialog.dismiss();
        this.onConfirm.run();
    }
}
