/*
 * Lets the user review AI-generated script texts passed in the intent, edit them, tick the ones to
 * keep, and append those to a script block of a stored plan. onCreate reads the plan and block,
 * fills the parallel scriptTexts and checkedStates lists with every item ticked, and gives both
 * lists, together with the pending lists, to CommonAiScriptsAdapter. The adapter and the helper
 * classes call back through the implemented interfaces to edit texts, report selection changes,
 * change the voice or show tips. The submit button runs a sensitive-text check on edited rows
 * before submitScripts saves the plan and finishes with RESULT_OK.
 */
package com.garrato.af_pub.activity;

import app.dispatch.MessageTask;

import androidx.core.view.ViewCompat;

import app.plans.MultiRoleHolder;

import app.callbacks.ActionDispatcher;
import app.callbacks.MultiTypeHandler;
import app.callbacks.SpinnerSelectionListener;

import app.adapters.ChangeCallback;
import app.adapters.ResultCallback;
import app.adapters.VoiceNameCallback;
import app.adapters.CommonAiScriptsAdapter;
import app.adapters.TextSpinnerAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.garrato.af_pub.R;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;
import com.garrato.af_pub.view.CustomNavBar;
import com.garrato.af_pub.view.SimpleParagraphTipsView;

import base.BaseActivity;

import app.common.Logger;
import app.common.AppUtils;
import app.common.ListViewHost;
import app.common.ReplaceController;
import app.common.TagItem;
import app.common.CustomizeStore;

import java.util.ArrayList;
import java.util.List;

public class TranscriptScriptActivity extends BaseActivity implements View.OnClickListener, ChangeCallback, ListViewHost, VoiceNameCallback, ResultCallback {
    public static final int DEFAULT_FLAG = 0;
    /**
     * Parallel to scriptTexts: index i says whether text i is ticked; onClick and onChanged read
     * it.
     */
    public final ArrayList<Boolean> checkedStates = new ArrayList<>();
    public final ArrayList<String> scriptTexts = new ArrayList<>();
    /**
     * Passed unread to the adapter and to the sensitive-text check; the activity itself only
     * creates it.
     */
    public final ArrayList<Integer> pendingIndexes = new ArrayList<>();
    public final ArrayList<Boolean> pendingSelections = new ArrayList<>();
    public LinearLayout tagContainer;
    public CustomizeStore tagManager;
    public List<TagItem> tags;
    public CustomNavBar navBar;
    public BasicScripts scripts;
    /**
     * The "type" intent extra, -1 when absent; 2 switches to four-column rows with no tag spinner,
     * and 999 looks the block up by name.
     */
    public int scriptType;
    public ListView scriptListView;
    public CommonAiScriptsAdapter scriptAdapter;
    public CommonBtn extraButton;
    public CommonBtn submitButton;
    public Spinner tagSpinner;
    public EmptyView emptyView;
    public EditText nameEdit;
    public EditText contentEdit;
    public TextView titleView;
    public TextView subtitleView;
    public TextView tagView;
    public TextView tagLabelView;
    public TextView hintView;
    public MultiRoleHolder planManager;
    public PlanDetails planDetails;
    public String planId;
    public String pageType;
    public RelativeLayout optionLayout;
    public String productName;
    /**
     * Tag whose text is stored with each submitted script; null stores an empty tag.
     */
    public TagItem selectedTag;
    public SimpleParagraphTipsView tipsView;

    @Override
    public void onClick(View v) {
        // Collects the ticked texts; with none ticked it stops with a toast, and with no edited
        // rows it submits straight away.
        if (v.getId() == R.id.verify_btn) {
            ArrayList<String> selectedList = new ArrayList<>();
            for (int i = 0; i < checkedStates.size(); i++) {
                if (checkedStates.get(i)) {
                    selectedList.add(scriptTexts.get(i));
                }
            }
            if (selectedList.isEmpty()) {
                Toast.makeText(this, "请先选择要采纳的话术", Toast.LENGTH_SHORT).show();
                return;
            }
            ArrayList<Integer> changedPositions = scriptAdapter.getChangedPositions();
            if (changedPositions.isEmpty()) {
                submitScripts(selectedList);
                return;
            }
            ArrayList<String> changedTexts = new ArrayList<>();
            for (int pos : changedPositions) {
                changedTexts.add(scriptTexts.get(pos));
            }
            // Edited rows go to the sensitive-text check with their positions; the selected list
            // travels in ActionDispatcher 20, so nothing is submitted here on this path.
            AppUtils.checkSensitiveListItems(
                    this,
                    scriptListView,
                    new ActionDispatcher(this, 20, selectedList),
                    changedTexts,
                    changedPositions,
                    pendingIndexes,
                    pendingSelections
            );
        }
    }

    /**
     * Rebuilds the spinner from the stored tags and selects the newest one. The two fixed entries
     * occupy positions 0 and 1, so tag i sits at position i + 2: with 3 tags the list has 5
     * entries, position 4 is selected, and selectedTag becomes tags.get(2). With no tags the
     * placeholder is selected and selectedTag is cleared.
     */
    public final void refreshTagSpinner() {
        tags = tagManager.loadTagItems();
        ArrayList<String> tagItems = new ArrayList<>();
        tagItems.add("请选择标签");
        tagItems.add("创建标签");
        for (TagItem item : tags) {
            tagItems.add(item.text);
        }
        TextSpinnerAdapter adapter = new TextSpinnerAdapter(this, tagItems);
        tagSpinner.setAdapter(adapter);
        if (tagItems.size() > 2) {
            // Select the newest tag, which is the last entry after the two fixed items
            int newPosition = tagItems.size() - 1;
            tagSpinner.setSelection(newPosition);
            if (newPosition - 2 < tags.size()) {
                selectedTag = tags.get(newPosition - 2);
            }
        } else {
            tagSpinner.setSelection(0);
            selectedTag = null;
        }
    }

    /**
     * Builds one row per selected text and appends the rows to the script block. Type 2 rows have
     * four columns (text, tag, product name, empty) and other types have two (text, tag), so two
     * texts of type 2 give a 2 by 4 array. It then refreshes the title count, saves planDetails,
     * sets RESULT_OK and finishes. A null block only shows a toast and stays on the screen.
     */
    public final void submitScripts(ArrayList<String> selectedTexts) {
        String selectedType;
        if (scripts != null) {
            if (selectedTag != null) {
                selectedType = selectedTag.text;
            } else {
                selectedType = "";
            }
            String [][] scriptsArray;
            if (scriptType == 2) {
                scriptsArray = new String[selectedTexts.size()][4];
                for (int i = 0; i < selectedTexts.size(); i++) {
                    scriptsArray[i][0] = selectedTexts.get(i);
                    scriptsArray[i][1] = selectedType;
                    scriptsArray[i][2] = productName;
                    scriptsArray[i][3] = "";
                }
            } else {
                scriptsArray = new String[selectedTexts.size()][2];
                for (int i = 0; i < selectedTexts.size(); i++) {
                    scriptsArray[i][0] = selectedTexts.get(i);
                    scriptsArray[i][1] = selectedType;
                }
            }

            scripts.appendScripts(scriptsArray);
            int scriptCount = scripts.getScriptCount();
            String title = getString(R.string.title_transcript_and_refining) + "（已有" + scriptCount + "条）";
            navBar.setNavTitle(title);
            // Appending changes the block held inside planDetails; this call is what writes the
            // plan back through the holder.
            planManager.updatePlan(planDetails);
            Intent resultIntent = new Intent();
            setResult(RESULT_OK, resultIntent);
            finish();
            Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "话术块不存在", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemAction(int position, String newText) {
        // position must be a valid index into scriptTexts; the text there is replaced in place,
        // and its tick state is not changed.
        scriptTexts.set(position, newText);
    }

    @Override
    public ListView getListView() {
        return scriptListView;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void dismiss() {
    }

    /**
     * Picks the enabled button layout when at least one row is ticked and the disabled layout
     * otherwise.
     */
    @Override
    public void onChanged() {
        boolean anySelected = false;
        for (int i = 0; i < checkedStates.size(); i++) {
            if (checkedStates.get(i)) {
                anySelected = true;
                break;
            }
        }
        if (anySelected) {
            submitButton.rebuild(R.layout.common_btn_layout);
        } else {
            submitButton.rebuild(R.layout.common_btn_disable_layout);
        }
    }

    /**
     * Every text that contains oldText has each occurrence replaced with newText, not only the
     * first match.
     */
    @Override
    public void addItem(String oldText, String newText) {
        for (int i = 0; i < scriptTexts.size(); i++) {
            String text = scriptTexts.get(i);
            if (text.contains(oldText)) {
                text = text.replace(oldText, newText);
                scriptTexts.set(i, text);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scripts_texts);
        View mainView = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(mainView, new MultiTypeHandler(15));

        Intent intent = getIntent();
        String scriptsKey = "";

        if (intent != null) {
            // Every read below is skipped when there is no intent, but planDetails is still used
            // after this block.
            scriptType =intent.getIntExtra("type", -1);
            planId = intent.getStringExtra("planId");
            pageType = intent.getStringExtra("pageType");
            scriptsKey = intent.getStringExtra("scriptsTypeName");
            productName = intent.getStringExtra("productName");
            planManager = MultiRoleHolder.getInstance(this);
            planDetails = planManager.findPlanDetails(planId);
            PlanScriptsInfo scriptsInfo = planDetails.getScriptsInfo();
            ArrayList<String> aiScripts = intent.getStringArrayListExtra("aiScripts");
            if (aiScripts != null) {
                scriptTexts.addAll(aiScripts);
            }
            // Each incoming text starts ticked, keeping checkedStates the same length as
            // scriptTexts.
            for (int i = 0; i < scriptTexts.size(); i++) {
                checkedStates.add(true);
            }
            // Type 999 looks the script block up by its name instead of its type
            if (scriptType == 999) {
                scripts = scriptsInfo.getScriptsBlockByName(scriptsKey);
            } else {
                scripts = scriptsInfo.getScriptsBlockByType(scriptType);
            }

            optionLayout = findViewById(R.id.infoOptionLayout);
            // Type 2 hides the option layout and nulls the field, so ReplaceController.bindViews
            // receives null for it.
            if (scriptType == 2) {
                optionLayout.setVisibility(View.GONE);
                optionLayout = null;
            }

            navBar = findViewById(R.id.navBar);
            // The title shows how many scripts the block already holds, 0 when no block was found.
            int scriptCount = 0;
            if (scripts != null) {
                scriptCount = scripts.getScriptCount();
            }
            String title = getString(R.string.title_transcript_and_refining) + "（已有" + scriptCount + "条）";
            navBar.setNavTitle(title);
        }

        emptyView = findViewById(R.id.empty_view);
        submitButton = (CommonBtn) findViewById(R.id.verify_btn);
        submitButton.setOnClickListener(this);
        nameEdit = findViewById(R.id.plan_name_et);
        contentEdit = findViewById(R.id.plan_content_et);
        titleView = findViewById(R.id.header_title);
        subtitleView = findViewById(R.id.subtitle);
        tagView = findViewById(R.id.tag);
        tagLabelView = findViewById(R.id.tag_title);
        tagContainer = findViewById(R.id.tag_container);
        extraButton = findViewById(R.id.common_btn);
        hintView = findViewById(R.id.text_view);
        tipsView = findViewById(R.id.custom_tips_view);
        tagSpinner = findViewById(R.id.customizeInfoSpinner);
        scriptListView = findViewById(R.id.aiScriptsLv);
        scriptAdapter = new CommonAiScriptsAdapter(
                this,
                scriptTexts,
                checkedStates,
                pendingIndexes,
                pendingSelections,
                this,
                planId,
                pageType,
                planDetails.getVoiceId(),
                this,
                this
        );
        scriptListView = findViewById(R.id.aiScriptsLv);
        scriptListView.setAdapter(scriptAdapter);
        scriptListView.setEmptyView(emptyView);
        // Sets the button state to match the initial ticks: enabled when at least one script
        // arrived, disabled for an empty list.
        onChanged();
        // Type 2 never sets up the tag spinner, so tagManager and tags stay null for it.
        if (scriptType != 2) {
            tagManager = CustomizeStore.getInstance(this);
            tags = tagManager.loadTagItems();
            ArrayList<String> tagItems = new ArrayList<>();
            tagItems.add("请选择标签");
            tagItems.add("创建标签");
            for (TagItem item : tags) {
                tagItems.add(item.text);
            }
            TextSpinnerAdapter adapter = new TextSpinnerAdapter(this, tagItems);
            tagSpinner.setAdapter(adapter);
            tagSpinner.setSelection(0);
            // A one-element array gives the listener a flag it can change, used to tell the first
            // selection event apart from later ones.
            final boolean[] isFirstShow = {true};
            tagSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 8, isFirstShow));
        }

        ReplaceController manager = new ReplaceController(this, this);
        manager.bindViews(nameEdit, contentEdit, titleView, subtitleView, tagView, tagLabelView, extraButton, tagContainer, hintView, optionLayout);
    }

    /**
     * Asks for confirmation before acting on a voice change; the new voice name travels in
     * ActionDispatcher 22.
     */
    @Override
    public void onVoiceNameChanged(String voiceName) {
        AppUtils.showSimpleDialog(
                this,
                "提示",
                getString(R.string.change_voice_tips_str),
                "去设置",
                "取消",
                new ActionDispatcher(this, 22, voiceName),
                null
        );
    }

    @Override
    public void clear() {
        if (scriptAdapter != null) {
            scriptAdapter.clearValue();
        }
    }

    /**
     * Reveals the tips view and ties its confirm button to ActionDispatcher 21, which carries the
     * event.
     */
    @Override
    public void onResult(MessageTask event) {
        if (tipsView != null) {
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setOnConfirmClickListener(new ActionDispatcher(this, 21, event));
        }
    }

    @Override
    public void notifyDataSetChanged() {
        if (scriptAdapter != null) {
            scriptAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the live scriptTexts list, not a copy, so changes made through it affect what
     * onClick submits.
     */
    @Override
    public List<String> getItems() {
        return scriptTexts;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful return from request 1001, the plan is read again from the shared
        // holder and a non-empty voice id is passed to the adapter.
        if (requestCode == 1001
                && resultCode == RESULT_OK) {
            MultiRoleHolder planManager = MultiRoleHolder.getInstance(this);
            PlanDetails planDetails = planManager.findPlanDetails(planId);
            if (planDetails != null && !TextUtils.isEmpty(planDetails.getVoiceId())) {
                String newVoiceId = planDetails.getVoiceId();
                Logger.info("TranscriptScriptActivity", "onActivityResult: 已更新 voiceId = " + newVoiceId);
                if (scriptAdapter != null) {
                    scriptAdapter.setVoiceName(newVoiceId);
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Selection is reset whenever the screen leaves the foreground, and the player is released
        // in onDestroy.
        super.onPause();
        if (scriptAdapter != null) {
            scriptAdapter.resetSelection();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scriptAdapter != null) {
            scriptAdapter.releasePlayer();
        }
    }

}
