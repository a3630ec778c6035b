/*
 * Backs two kinds of list, chosen by the constructor. Mode 0 lists script names for the script
 * editing screen, greys out names whose audio file is missing and wires an edit and a delete
 * button on each row. Mode 1 shows a label and a checkbox for each string of a choice array, with
 * its matching boolean flag. The generic fields change meaning by mode, so each method switches on
 * mode before casting them. checkVoiceThen guards actions that need a voice: with no voice set it
 * prompts, shows a tip or logs, depending on the page type.
 */
package app.callbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.common.AppUtils;
import app.common.AudioGenerationManager;
import app.common.Logger;
import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.EditScriptsActivity;
import com.garrato.af_pub.view.SimpleParagraphTipsView;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public final class ScriptListAdapter extends BaseAdapter {

    /* 0：脚本列表；1：带复选框的选项列表 */
    public final int mode;
    /**
     * Mode 0: a mutable copy of the script names. Mode 1: the Context used to inflate rows.
     */
    public Object items;
    /**
     * Mode 0: the AudioGenerationManager. Mode 1: the row labels.
     */
    public final Object choices;
    /**
     * Mode 0: the EditScriptsActivity. Mode 1: the checked flags, read by the same index as
     * choices, so the flags array must be at least as long as the labels array.
     */
    public final Object checkedOrActivity;
    /** Mode 0: the activity, under the name the callers read (same object as checkedOrActivity). */
    public Object activity;
    /** Mode 0: the AudioGenerationManager, under the name the callers read (same as choices). */
    public Object audioManager;
    /** Mode 0: the AudioGenerationManager again, under the name EditScriptsActivity reads. */
    public Object generator;

    public ScriptListAdapter(EditScriptsActivity activity, ArrayList<String> scriptNames) {
        mode = 0;
        checkedOrActivity = activity;
        // Copying the list means later changes to the caller's list do not change the rows.
        items = new ArrayList<>(scriptNames);
        choices = new AudioGenerationManager(activity, activity.voiceSession);
        this.activity = activity;
        audioManager = choices;
        generator = choices;
    }

    /**
     * In mode 1 the activity, audioManager and generator fields stay null.
     */
    public ScriptListAdapter(android.content.Context ctx, String[] values, boolean[] flags) {
        mode = 1;
        items = ctx;
        choices = values;
        checkedOrActivity = flags;
    }

    public void checkVoiceThen(Runnable nextAction) {
        final EditScriptsActivity activity = (EditScriptsActivity) checkedOrActivity;
        // When a voice is already set, all prompts are skipped and the action runs at once.
        if (activity.voiceId == null) {
            if (Objects.equals(activity.pageType, "edit")) {
                // In edit mode the action is not run. The dialog's handler
                // (LoginVoiceActionHandler mode 2) receives this adapter, not the action.
                AppUtils.showSimpleDialog(activity, "提示",
                        activity.getString(R.string.set_role_tips), "去设置", "取消",
                        new LoginVoiceActionHandler(this, 2), null);
            } else if (Objects.equals(activity.pageType, "create")) {
                Logger.info(EditScriptsActivity.class.getSimpleName(),
                        "checkVoiceIdValidity: lite版新建流程，不用选择语音也能试听");
                final SharedPreferences sp = activity.getSharedPreferences("common_settings",
                        Context.MODE_PRIVATE);
                final boolean checked = sp.getBoolean("if_show_example_voice_tips", false);
                // While the "if_show_example_voice_tips" flag is unset, the action waits for the
                // tip's confirm button. PromptCallback.onDismissed then hides the tip and runs it.
                if (!checked) {
                    final SimpleParagraphTipsView view = activity
                            .findViewById(R.id.example_voice_tips_view);
                    view.setVisibility(View.VISIBLE);
                    view.setOnConfirmClickListener(new PromptCallback(this, view, nextAction));
                } else {
                    nextAction.run();
                }
            } else {
                // For an unknown page type there is no prompt and the action is not run.
                Logger.error(EditScriptsActivity.class.getSimpleName(),
                        "checkVoiceIdValidity: 其他未知的浏览类型");
            }
            return;
        }
        nextAction.run();
    }

    /**
     * Runs the action once the voice check passes (the same path as {@link #checkVoiceThen}).
     */
    public void execute(Runnable action) {
        checkVoiceThen(action);
    }

    @Override
    public final int getCount() {
        switch (mode) {
            case 0:
                return ((ArrayList<String>) items).size();
            default:
                return ((String[]) choices).length;
        }
    }

    @Override
    public final Object getItem(int i) {
        switch (mode) {
            case 0:
                return ((ArrayList<String>) items).get(i);
            default:
                return ((String[]) choices)[i];
        }
    }

    @Override
    public final long getItemId(int i) {
        switch (mode) {
            case 0:
                // Both modes use the row position as the id.
                return i;
            default:
                return i;
        }
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        switch (mode) {
            case 0:
                final EditScriptsActivity activity = (EditScriptsActivity) this.checkedOrActivity;
                final ScriptViewHolder holder;
                // Rows are recycled: a new row is inflated and its views are cached in a
                // ScriptViewHolder stored as the tag, and a reused row takes its holder back from
                // that tag.
                if (convertView == null) {
                    convertView = activity.getLayoutInflater().inflate(R.layout.script_list_item, parent, false);
                    holder = new ScriptViewHolder();
                    holder.indexView = convertView.findViewById(R.id.script_id);
                    holder.nameView = convertView.findViewById(R.id.script_name);
                    holder.editView = convertView.findViewById(R.id.edit_button);
                    holder.deleteView = convertView.findViewById(R.id.delete_button);
                    holder.textView = holder.nameView;
                    convertView.setTag(holder);
                } else {
                    holder = (ScriptViewHolder) convertView.getTag();
                }
                final String scriptName = ((ArrayList<String>) items).get(position);
                // The index shown starts at 1: position 0 displays "1".
                holder.indexView.setText(String.valueOf(position + 1));
                holder.nameView.setText(scriptName);
                final File scriptFile = activity.voiceSession.audioFile(scriptName, true);
                // audioFile must not return null here. Names without a script file on disk
                // are shown in grey.
                boolean hasFile = scriptFile.exists();
                holder.nameView.setTextColor(hasFile ? Color.BLACK : Color.GRAY);
                // Listeners are replaced on every bind so a recycled row acts on its current
                // script name and position, not on the ones it first showed.
                holder.editView
                        .setOnClickListener(new AiLoginGuardClickListener(this, scriptName, holder, position));
                holder.deleteView.setOnClickListener(
                        new ActionClickListener(this, scriptName, holder, 6));
                return convertView;
            default:
                final CheckableRowHolder viewHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from((Context) this.items)
                            .inflate(R.layout.checkable_row, parent, false);
                    viewHolder = new CheckableRowHolder();
                    viewHolder.checkBox = convertView.findViewById(R.id.rowCheckBox);
                    viewHolder.label = convertView.findViewById(R.id.rowTextLabel);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (CheckableRowHolder) convertView.getTag();
                }

                viewHolder.label.setText(((String[]) this.choices)[position]);
                // This binding only reads the flag array; the checkbox state is never written back
                // here.
                viewHolder.checkBox.setChecked(((boolean[]) checkedOrActivity)[position]);
                return convertView;
        }
    }
}
