/*
 * Backs a list of editable AI script rows, each with a checkbox, a text field with keyword
 * highlighting, and voice and delete actions. getView attaches an EditTextWatcher and a
 * CheckedChangeListener that write edits and check state back into the parallel items and checked
 * lists. It also posts a ScriptTask that highlights the row's keywords from options and voiceIds.
 * originalItems keeps the starting texts, so getChangedPositions can report checked rows whose
 * text changed. Playback goes through an AudioGenerationManager built on a ScriptsAudioHelper for
 * the current voice name.
 */
package app.adapters;

import com.garrato.af_pub.R;
import app.audio.scripts.ScriptsAudioHelper;
import app.callbacks.ButtonClickListener;
import app.common.AudioGenerationManager;
import app.common.ListViewHost;
import app.common.Logger;
import app.dispatch.MessageTask;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class CommonAiScriptsAdapter extends BaseAdapter implements ListViewHost {
    public final Context context;
    public final List<String> items;
    /**
     * One flag per row, indexed like items, written by CheckedChangeListener and read by
     * getChangedPositions.
     */
    public final List<Boolean> checked;
    /**
     * options and voiceIds hold one keyword array per row; ScriptTask kind 0 highlights row i's
     * entries, and rows past a list's end get none.
     */
    public final List<String[]> options;
    public final List<String[]> voiceIds;
    public final ChangeCallback changeCallback;
    public final ArrayList<String> originalItems;
    /**
     * One flag per row, all false at construction, set true by EditTextWatcher on any edit of that
     * row.
     */
    public final ArrayList<Boolean> edited;
    public AudioGenerationManager player;
    public ScriptsAudioHelper voiceSession;
    public final String scriptId;
    public final String mode;
    public final ResultCallback loginDialogHost;
    public final boolean showOptions;
    public final VoiceNameCallback editListener;
    /**
     * Current voice name; while it is null, checkVoiceId takes its edit or create branch instead
     * of running the callback at once.
     */
    public String voiceKey;
    public int selectedPosition;

    public CommonAiScriptsAdapter(Context context, List<String> items, List<Boolean> checked,
                                 List optionsList, List voiceIds,
                                 ChangeCallback listener, String scriptId, String mode,
                                 String voiceName, VoiceNameCallback voiceNameListener,
                                 ResultCallback callback) {
        new ArrayList<>();
        this.selectedPosition = -1;
        this.context = context;
        this.items = items;
        this.checked = checked;
        this.options = optionsList;
        this.voiceIds = voiceIds;
        this.changeCallback = listener;
        this.voiceSession = new ScriptsAudioHelper(context, voiceName);
        this.player = new AudioGenerationManager(context, this.voiceSession);
        this.mode = mode;
        this.scriptId = scriptId;
        this.voiceKey = voiceName;
        this.editListener = voiceNameListener;
        this.loginDialogHost = callback;
        this.showOptions = true;
        // A copy, so later edits to items leave the baseline for getChangedPositions unchanged.
        this.originalItems = new ArrayList<>(items);
        this.edited = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            this.edited.add(false);
        }

        this.voiceSession = new ScriptsAudioHelper(this.context, this.voiceKey);
        this.player = new AudioGenerationManager(this.context, this.voiceSession);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_common_ai_script, parent, false);
            holder = new ItemViewHolder();
            holder.checkBox = convertView.findViewById(R.id.item_ai_script_check);
            LinearLayout layout = convertView.findViewById(R.id.item_ai_script_content);
            holder.voiceText = convertView.findViewById(R.id.item_ai_script_voice);
            holder.deleteText = convertView.findViewById(R.id.item_ai_script_delete);
            holder.editText = convertView.findViewById(R.id.item_ai_script_edit);
            holder.optionsLayout = convertView.findViewById(R.id.item_ai_script_options);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
            // A recycled EditText still carries the watcher bound to its previous position;
            // removing it before setText keeps the new text from being written into that old row.
            TextWatcher watcher = (TextWatcher) holder.editText.getTag();
            if (watcher != null) {
                holder.editText.removeTextChangedListener(watcher);
            }
        }

        String itemText = (String) items.get(position);
        holder.editText.setText(itemText);
        // Posted so the highlighting runs after setText has been applied, using this row's keyword
        // arrays.
        holder.editText.post(new ScriptTask(this, position, holder, 0));

        EditTextWatcher newWatcher = new EditTextWatcher(this, position);
        holder.editText.addTextChangedListener(newWatcher);
        holder.editText.setTag(newWatcher);

        holder.checkBox.setTag(position);
        // Detaching first keeps setChecked from firing the previous listener, which would write to
        // checked and call changeCallback for a change the user didn't make.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked((Boolean) checked.get(position));
        holder.checkBox.setOnCheckedChangeListener(new CheckedChangeListener(this, holder));

        if (showOptions) {
            holder.optionsLayout.setVisibility(View.VISIBLE);
            holder.voiceText.setOnClickListener(new VoiceSelectClickListener(this, holder, position));
            holder.deleteText.setOnClickListener(new ButtonClickListener(this, itemText, holder));
        } else {
            holder.optionsLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void refresh() {}

    /**
     * Rebuilds the audio helper and player for the new voice, releasing the previous player first.
     */
    public void setVoiceName(String voiceName) {
        this.voiceKey = voiceName;
        this.voiceSession = new ScriptsAudioHelper(this.context, voiceName);
        if (this.player != null) {
            this.player.release();
        }
        this.player = new AudioGenerationManager(this.context, this.voiceSession);
    }

    
    /**
     * Runs callback at once when a voice name is set. With none, edit mode hands scriptId to
     * editListener without running callback. Create mode runs callback only if the example-voice
     * tip was already shown, otherwise it passes a MessageTask wrapping callback to
     * loginDialogHost. Any other mode only logs.
     */
    public void checkVoiceId(Runnable callback) {
        if (voiceKey == null) {
            if (Objects.equals(mode, "edit")) {
                if (editListener != null) {
                    editListener.onVoiceNameChanged(scriptId);
                }
            } else if (Objects.equals(mode, "create")) {
                Logger.info("CommonAiScriptsAdapter", "checkVoiceIdValidity: lite版新建流程，不用选择语音也能试听");
                SharedPreferences sharedPreferences = context.getSharedPreferences("common_settings", Context.MODE_PRIVATE);
                // The key defaults to false, so until something stores true the create flow always
                // goes through loginDialogHost.
                boolean isShown = sharedPreferences.getBoolean("if_show_example_voice_tips", false);
                if (!isShown) {
                    if (loginDialogHost != null) {
                        loginDialogHost.onResult(new MessageTask(this, 21, callback));
                    }
                } else {
                    callback.run();
                }
            } else {
                Logger.error("CommonAiScriptsAdapter", "checkVoiceIdValidity: 其他未知的浏览类型");
            }
        } else {
            callback.run();
        }
    }

    /**
     * Cancels the player's current work, sets the selection back to -1 and rebinds the visible
     * rows through notifyDataSetChanged.
     */
    public void resetSelection() {
        AudioGenerationManager audioPlayer = player;
        if (audioPlayer != null) {
            audioPlayer.cancelCurrent();
        }
        selectedPosition = -1;
        super.notifyDataSetChanged();
    }

    /**
     * Afterwards player and voiceSession stay null until setVoiceName builds new ones;
     * resetSelection and setVoiceName both check player for null.
     */
    public void releasePlayer() {
        AudioGenerationManager audioPlayer = player;
        if (audioPlayer != null) {
            audioPlayer.release();
            player = null;
        }
        if (voiceSession != null) {
            voiceSession = null;
        }
    }

    /**
     * Reports checked rows whose text differs from the construction-time text, e.g. checked [true,
     * false, true], items [a, b, c2], original [a, b, c] gives [2].
     */
    public ArrayList<Integer> getChangedPositions() {
        ArrayList<Integer> changedPositions = new ArrayList<>();

        for (int i = 0; i < checked.size(); i++) {
            if ((Boolean) checked.get(i)) {
                boolean changed = false;
                if (i >= 0 && i < items.size()) {
                    String currentText = (String) items.get(i);
                    String originalText = (String) originalItems.get(i);
                    changed = !TextUtils.equals(currentText, originalText);
                }

                if (changed) {
                    changedPositions.add(i);
                }
            }
        }
        return changedPositions;
    }

    @Override
    public void dismiss() {}

    @Override
    public void onItemAction(int position, String paramString) {
        // Ignores positions out of range; originalItems is not touched, so the new text counts as
        // a change in getChangedPositions.
        if (position >= 0 && position < items.size()) {
            items.set(position, paramString);
        }
    }

    @Override
    public void clear() {}

    /**
     * Drops the sensitive-word results of every row, so no stale highlight is drawn after the
     * texts were replaced; the next check fills them again.
     */
    public void clearValue() {
        options.clear();
        voiceIds.clear();
    }

    @Override
    public void addItem(String original, String replacement) {
        // Replaces every occurrence in every row, e.g. original "ab" and replacement "x" turn
        // "abcab" into "xcx"; originalItems keeps the old texts.
        for (int i = 0; i < items.size(); i++) {
            String item = (String) items.get(i);
            if (item.contains(original)) {
                items.set(i, item.replace(original, replacement));
            }
        }
    }

    @Override
    public List getItems() {
        return items;
    }

    @Override
    public ListView getListView() {
        return null;
    }
}
