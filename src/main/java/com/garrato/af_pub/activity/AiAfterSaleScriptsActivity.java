/*
 * Reviews AI-generated after-sale scripts passed in the aiScripts extra and appends the chosen
 * ones to the plan's script block of type 4. scriptTexts and selectedFlags are parallel lists
 * indexed by position, and they are shared by reference with CommonAiScriptsAdapter, which works
 * on them as the user toggles, edits or previews entries. ReplaceController drives
 * find-and-replace with this activity as its host. Saving collects the checked texts and sends
 * them through a sensitive-word check when the adapter reports edited positions. It then writes
 * them with the chosen tag, persists the plan and closes the screen.
 */
package com.garrato.af_pub.activity;

import app.callbacks.MultiTypeHandler;

import app.dispatch.MessageTask;

import app.media.seek.DispatchingCallback;

import androidx.core.view.ViewCompat;

import app.plans.MultiRoleHolder;

import app.callbacks.ActionDispatcher;
import app.callbacks.SpinnerSelectionListener;
import app.callbacks.VoiceInputActivityBase;

import app.adapters.ChangeCallback;
import app.adapters.CommonAiScriptsAdapter;
import app.adapters.ResultCallback;
import app.adapters.TextSpinnerAdapter;
import app.adapters.VoiceNameCallback;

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

import com.garrato.af_pub.R;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;
import com.garrato.af_pub.view.CustomNavBar;
import com.garrato.af_pub.view.SimpleParagraphTipsView;

import app.common.AppUtils;
import app.common.ListViewHost;
import app.common.Logger;
import app.common.ReplaceController;
import app.common.TagItem;
import app.common.CustomizeStore;

import java.util.ArrayList;
import java.util.List;

public class AiAfterSaleScriptsActivity extends VoiceInputActivityBase implements View.OnClickListener, ChangeCallback, ListViewHost, VoiceNameCallback, ResultCallback {

    public CommonAiScriptsAdapter scriptAdapter;
    public PlanDetails planDetails;
    public MultiRoleHolder planManager;
    public PlanScriptsInfo planScripts;

    public EmptyView emptyView;

    public TextView footerTitle, headerText, subtitleText, statusText;

    public SimpleParagraphTipsView tipsView;

    /**
     * Parallel to scriptTexts: entry i says whether script i is checked, and onCreate starts every
     * entry as true.
     */
    public final ArrayList<Boolean> selectedFlags = new ArrayList<>();
    public final ArrayList<String> scriptTexts = new ArrayList<>();
    /**
     * These two lists are not written in this class. The adapter and
     * AppUtils.checkSensitiveListItems receive them by reference.
     */
    public final ArrayList<Integer> selectedIndexes = new ArrayList<>();

    public final ArrayList<Boolean> tagSelections = new ArrayList<>();

    public List<TagItem> tags;
    public CustomizeStore tagManager;

    public RelativeLayout overlayLayout;

    public CustomNavBar navBar;
    public CommonBtn actionButton, secondaryButton;

    public LinearLayout bottomBar;

    public EditText searchInput, replyInput;

    public ListView scriptList;

    public TextView summaryText;

    public Spinner tagSpinner;

    public TagItem selectedTag;

    public String planId, pageType;

    public BasicScripts basicScripts;

    /**
     * Used as the column index of the script text in saveScripts, which makes each row
     * DEFAULT_FLAG + 2 = 2 columns wide.
     */
    public static final int DEFAULT_FLAG = 0;

    /**
     * With n tags the spinner holds n + 2 rows. For n > 0, position n + 1 and tags[n - 1] are
     * chosen, which is the last tag. For n = 0, the placeholder is selected and selectedTag is
     * cleared.
     */
    public final void loadTagSpinner() {
        // 获取所有标签
        tags = tagManager.loadTagItems();

        // 创建数据列表
        ArrayList<String> tagNames = new ArrayList<>();
        tagNames.add("请选择标签");

        tagNames.add("创建标签");

        for (TagItem tag : tags) {
            tagNames.add(tag.text);
        }

        //使用自定义的 Adapter
        TextSpinnerAdapter tagSpinnerAdapter = new TextSpinnerAdapter(this, tagNames);
        tagSpinner.setAdapter(tagSpinnerAdapter);

        // 设置默认选中
        if (tagNames.size() > 2) {
            tagSpinner.setSelection(tagNames.size() - 1);
            int tagIndex = tagNames.size() - 3;
            if (tagIndex < tags.size()) {
                selectedTag = tags.get(tagIndex);
            }
        } else {
            tagSpinner.setSelection(0);
            selectedTag = null;
        }
    }

    /**
     * Shows only a toast when onCreate found no type-4 block.
     */
    public final void saveScripts(ArrayList<String> selectedScripts) {
        if (basicScripts != null) {

            String scriptTypeName = selectedTag != null ? selectedTag.text : "";

            // Each row is [script text, tag name]. For example, two selected scripts with tag A
            // give {{s1, A}, {s2, A}}, and with no tag the name is empty.
            String[][] newScripts = new String[selectedScripts.size()][DEFAULT_FLAG + 2];

            for (int i = 0; i < selectedScripts.size(); i++) {
                newScripts[i][DEFAULT_FLAG] = selectedScripts.get(i);
                newScripts[i][1] = scriptTypeName;
            }

            // 添加话术
            basicScripts.appendScripts(newScripts);

            // The count is read after the append, so the title shows the new total.
            int countLeft = basicScripts.getScriptCount();

            // 更新UI标题显示话术数量
            String newTitle = getString(R.string.plan_details_basic_scripts) + "（已有" + countLeft + "条）";

            navBar.setNavTitle(newTitle);

            // Persists planDetails through the holder before the screen closes.
            planManager.updatePlan(planDetails);

            finish();

            Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "话术块不存在", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adapter callback for an edited row. position must be a valid index into scriptTexts, and
     * selectedFlags is left unchanged.
     */
    @Override
    public final void onItemAction(int position, String newText) {
        scriptTexts.set(position, newText);
    }

    @Override
    public final ListView getListView() {
        return scriptList;
    }

    @Override
    public final void refresh() {

    }

    @Override
    public final void dismiss() {

    }

    /**
     * Styles the save button as active when at least one script is checked and colorless when none
     * is. The loop keeps scanning after a hit, which does not change the result.
     */
    @Override
    public final void onChanged() {

        boolean state = false;
        for (int i = 0; i < selectedFlags.size(); i++) {
            boolean flag = selectedFlags.get(i);
            if (flag) {
                state = true;
            }
        }

        if (state) {
            actionButton.rebuild(R.layout.common_button_selector);
        } else {
            actionButton.rebuild(R.layout.common_button_colorless);
        }
    }

    @Override
    public final void clear() {
    }

    /**
     * Asks the user to set a model name. The confirm button runs ActionDispatcher kind 1 with
     * currentName, and the cancel button gets a null listener.
     */
    @Override
    public final void onVoiceNameChanged(String currentName) {
        AppUtils.showSimpleDialog(
                this,
                "提示",
                getString(R.string.plan_details_set_model_name),
                "去设置",
                "取消",
                new ActionDispatcher(this, 1, currentName),
                null
        );
    }

    /**
     * Shows the tips view and arms its confirm button to run ActionDispatcher kind 2 with the
     * given task. Nothing happens if the view was not found.
     */
    @Override
    public final void onResult(MessageTask runnable) {
        if (tipsView != null) {
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setOnConfirmClickListener(new ActionDispatcher(this, 2, runnable));
        }
    }

    /**
     * Replaces every literal occurrence of name with match in each script that contains it; for
     * example, name A and match B turn xAyA into xByB. The list changes in place, and the adapter
     * only redraws after notifyDataSetChanged. An empty name is contained in every text, and
     * String.replace then inserts match between every character.
     */
    @Override
    public final void addItem(String name, String match) {

        for (int i = 0; i < scriptTexts.size(); i++) {
            String text = scriptTexts.get(i);
            if (text.contains(name)) {
                scriptTexts.set(i, text.replace(name, match));
            }
        }

    }

    @Override
    public final void notifyDataSetChanged() {
        if (scriptAdapter != null) {
            scriptAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, so callers that change it also change the adapter's data.
     */
    @Override
    public final List getItems() {
        return scriptTexts;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 reloads the plan from the holder. Only when its voiceId is non-empty is
        // that id pushed into the adapter through setVoiceName.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            PlanDetails updatedDetails = MultiRoleHolder.getInstance(this).findPlanDetails(planId);
            if (updatedDetails != null && !TextUtils.isEmpty(updatedDetails.getVoiceId())) {
                // 重新设置声音名称
                String newVoiceId = updatedDetails.getVoiceId();
                Logger.info("AiAfterScriptsActivity", "onActivityResult: 已更新 voiceId = " + newVoiceId);
                // 同步更新Adapter中的声音
                if (scriptAdapter != null) {
                    scriptAdapter.setVoiceName(newVoiceId);
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_scripts);

        View mainView = findViewById(R.id.main);
        MultiTypeHandler listener = new MultiTypeHandler(13);
        ViewCompat.setOnApplyWindowInsetsListener(mainView, listener);

        Intent intent = getIntent();

        planId = intent.getStringExtra("planId");
        pageType = intent.getStringExtra("pageType");

        planManager = MultiRoleHolder.getInstance(this);
        // planId must name an existing plan, because getScriptsInfo is called on the result
        // without a check.
        planDetails = planManager.findPlanDetails(planId);
        planScripts = planDetails.getScriptsInfo();

        ArrayList<String> aiGeneratedScripts = intent.getStringArrayListExtra("aiScripts");
        // A missing extra leaves the list empty, so the header shows 0 and the list shows
        // emptyView.
        if (aiGeneratedScripts != null) {
            scriptTexts.addAll(aiGeneratedScripts);
        }

        // Fills selectedFlags to the same length as scriptTexts with every script checked, so the
        // indexes stay aligned.
        for (int i = 0; i < scriptTexts.size(); i++) {
            selectedFlags.add(true);
        }

        TextView scriptsHeader = findViewById(R.id.scripts_header);
        scriptsHeader.setText(getString(R.string.plan_details_ai_after_scripts) + "（共" + scriptTexts.size() + "条）");

        emptyView = findViewById(R.id.empty_view);

        actionButton = findViewById(R.id.save_btn);

        navBar = findViewById(R.id.custom_nav_bar);

        actionButton.setOnClickListener(this);

        navBar.setOnNavBackClickListener(new DispatchingCallback(5, this));

        searchInput = findViewById(R.id.find_input);
        replyInput = findViewById(R.id.replace_input);
        summaryText = findViewById(R.id.changed_count_text);
        footerTitle = findViewById(R.id.replace_info);
        headerText = findViewById(R.id.replace_label);
        subtitleText = findViewById(R.id.find_label);
        bottomBar = findViewById(R.id.bottom_bar);

        secondaryButton = findViewById(R.id.replace_all_btn);

        statusText = findViewById(R.id.info_text);
        tagSpinner = findViewById(R.id.tag_spinner_local);
        overlayLayout = findViewById(R.id.overlay_layout);

        tipsView = findViewById(R.id.rank_tips);

        // The same list objects are handed to the adapter, so its edits and this activity's reads
        // share one state.
        scriptAdapter = new CommonAiScriptsAdapter(this, scriptTexts, selectedFlags, selectedIndexes, tagSelections, this, planId, pageType
                , planDetails.getVoiceId(), this, this);

        scriptList = findViewById(R.id.scripts_list);
        scriptList.setAdapter(scriptAdapter);

        scriptList.setEmptyView(emptyView);

        // Sets the save button's initial style. With at least one AI script, every flag is true
        // and the button shows as active.
        onChanged();

        // Binds the find and replace inputs, the counters and the replace-all button. Both host
        // arguments are this activity.
        new ReplaceController(this, this).bindViews(searchInput, replyInput, summaryText, footerTitle, headerText, subtitleText, secondaryButton, bottomBar, statusText, overlayLayout);

        tagManager = CustomizeStore.getInstance(this);

        //获取所有标签
        tags = tagManager.loadTagItems();

        //创建数据列表
        ArrayList<String> tagNames = new ArrayList<>();
        tagNames.add("请选择标签");

        tagNames.add("创建标签");

        for (TagItem tag : tags) {
            tagNames.add(tag.text);
        }

        //使用自定义的 Adapter
        TextSpinnerAdapter tagSpinnerAdapter = new TextSpinnerAdapter(this, tagNames);
        tagSpinner.setAdapter(tagSpinnerAdapter);

        // Starts on the placeholder with selectedTag null, so scripts saved without picking a tag
        // get an empty tag name.
        tagSpinner.setSelection(0);

        //设置 Spinner 的点击事件
        boolean[] select = {true};

        SpinnerSelectionListener listener2 = new SpinnerSelectionListener(
                this,
                2,
                select
        );
        tagSpinner.setOnItemSelectedListener(listener2);

        // 查找要添加话术的话术块
        basicScripts = planScripts.getScriptsBlockByType(4);

        int count = 0;
        if (basicScripts != null) {
            count = basicScripts.getScriptCount();
        }

        String newTitle = getString(R.string.plan_details_basic_scripts) + "（已有" + count + "条）";

        navBar.setNavTitle(newTitle);

        AppUtils.launchWithResult(this, R.string.plan_details_basic_scripts);
    }

    @Override
    public final void onPause() {
        // Clears the adapter's selection whenever the screen leaves the foreground.
        super.onPause();
        if (scriptAdapter != null) {
            scriptAdapter.resetSelection();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (scriptAdapter != null) {
            // Frees the adapter's player when the screen is destroyed.
            scriptAdapter.releasePlayer();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.save_btn) {

            ArrayList<String> limitScripts = new ArrayList<>();

            for (int i = 0; i < selectedFlags.size(); i++) {
                Boolean isChecked = selectedFlags.get(i);
                if (isChecked) {
                    limitScripts.add(scriptTexts.get(i));
                }
            }

            if (limitScripts.isEmpty()) {
                Toast.makeText(this, "请先选择要采纳的话术", Toast.LENGTH_SHORT).show();
                return;
            }

            // Edited positions decide the path. With none, the checked scripts are saved directly.
            // Otherwise the edited texts, checked or not, go through
            // AppUtils.checkSensitiveListItems, and ActionDispatcher kind 0 carries the checked
            // list for the save.
            ArrayList<Integer> changedIndexes = scriptAdapter.getChangedPositions();

            if (changedIndexes.isEmpty()) {
                saveScripts(limitScripts);
            } else {
                ArrayList<String> sensitiveScripts = new ArrayList<>();

                for (Integer index : changedIndexes) {
                    sensitiveScripts.add(scriptTexts.get(index));
                }

                AppUtils.checkSensitiveListItems(this, scriptList, new ActionDispatcher(this, 0, limitScripts), sensitiveScripts, changedIndexes, selectedIndexes, tagSelections);
            }
        }
    }
}
