/*
 * Handles the tag spinner in the script editor. Entry 0 means no tag, entry 1 is an action that
 * opens an add-tag dialog, and entries from 2 on map to the templates list. The one-element
 * selectedPosition array remembers the last entry other than 1, so choosing the add action can put
 * the spinner back where it was. The dialog's create button uses TagNameConfirmListener, which is
 * given a MessageTask wrapping this listener and the store.
 */
package app.callbacks;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;

import app.common.CustomizeStore;
import app.common.TagItem;
import app.dispatch.MessageTask;
import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.CommonBtn;
import com.garrato.af_pub.activity.EditScriptsActivity;

import java.util.List;

/**
 * 标签名称下拉框选择时的处理，以及处理创建标签的点击按钮事件。
 */
public final class TemplateSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final EditScriptsActivity activity;
    public final int[] selectedPosition;
    public final CustomizeStore tagList;
    public final List templates;

    public TemplateSpinnerListener(EditScriptsActivity activity,
                                   int[] selectedPosition,
                                   CustomizeStore store,
                                   List templates) {
        this.activity = activity;
        this.selectedPosition = selectedPosition;
        this.tagList = store;
        this.templates = templates;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent,
                               View view,
                               int position,
                               long id) {
        EditScriptsActivity activity;
        int[] selected;
        selected = this.selectedPosition;
        CustomizeStore tagList;
        activity = this.activity;
        // Any entry other than the add action is recorded in selected[0], including entries past
        // the end of the list, which then set currentTag to null.
        if (position != 1) {
            int index;
            selected[0] = position;
            if (position == 0) {
                activity.currentTag = null;
                return;
            }

            // Entries are offset by the two fixed items; for example, entry 3 gives index 1 and
            // selects templates.get(1).
            index = position - 2;
            if (index >= 0) {
                List templates = this.templates;
                if (index < templates.size()) {
                    activity.currentTag = (TagItem) templates.get(index);
                    return;
                }
            }
            activity.currentTag = null;
            return;
        }

        // Restoring the last recorded entry keeps the add action from staying selected as if it
        // were a tag.
        activity.tagSpinner.setSelection(selected[0]);
        tagList = this.tagList;
        MessageTask confirmCallback;
        confirmCallback = new MessageTask(this, 8, tagList);
        Dialog dialog;
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dlg_add_tag);
        // Touching outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false);
        EditText nameInput;
        nameInput = (EditText) dialog.findViewById(R.id.et_tag_name);
        CommonBtn cancelButton;
        cancelButton = (CommonBtn) dialog.findViewById(R.id.dlg_tag_cancel);
        View cancelBtn = cancelButton;
        CommonBtn createButton;
        createButton = (CommonBtn) dialog.findViewById(R.id.dlg_tag_create);
        cancelBtn.setOnClickListener(new DismissDialogListener2(dialog, 5));
        createButton.setOnClickListener(new TagNameConfirmListener(activity, nameInput, tagList, dialog, confirmCallback));
        Window window;
        window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes;
            Resources resources;
            window.setBackgroundDrawable(new ColorDrawable(0));
            attributes = window.getAttributes();
            resources = activity.getResources();
            int i;
            // The width is 80% of the screen width, truncated to an int; a display 1080 px wide
            // gives 864 px.
            i = (int) (resources.getDisplayMetrics().widthPixels * 0.8);
            attributes.width = i;
            window.setAttributes(attributes);
        }
        dialog.show();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        // With nothing selected the tag is cleared, as for entry 0, so the editor does not keep
        // the previous tag.
        this.activity.currentTag = null;
    }
}
