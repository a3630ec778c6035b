/*
 * Shows AI-generated transition scripts from the intent so the user can edit them, uncheck them
 * and choose an optional tag, then appends the checked ones to the plan's transition script block.
 * onCreate builds scriptTexts and a parallel list of checkedFlags and gives both to
 * CommonAiScriptsAdapter, which reports back through this class's callback interfaces. Confirm
 * saves at once when no row was edited; otherwise the edited texts first go through
 * AppUtils.checkSensitiveListItems. Saving appends rows, persists the plan through planRepo and
 * finishes the activity, and the cancel button just finishes it.
 */
package com.garrato.af_pub.activity;

import app.callbacks.MultiTypeHandler;

import androidx.core.view.ViewCompat;

import app.adapters.ChangeCallback;
import app.adapters.CommonAiScriptsAdapter;
import app.adapters.ResultCallback;
import app.adapters.TextSpinnerAdapter;
import app.adapters.VoiceNameCallback;
import app.callbacks.ActionDispatcher;
import app.callbacks.SpinnerSelectionListener;
import app.dispatch.MessageTask;
import app.media.seek.DispatchingCallback;
import app.plans.MultiRoleHolder;

import base.BaseActivity;

import app.common.AppUtils;
import app.common.CustomizeStore;
import app.common.ListViewHost;
import app.common.Logger;
import app.common.ReplaceController;
import app.common.TagItem;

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

import java.util.ArrayList;
import java.util.List;

public class AiTransitionScriptsActivity extends BaseActivity implements View.OnClickListener, ChangeCallback, ListViewHost, VoiceNameCallback, ResultCallback {

    public CustomNavBar navBar;
    public TextView nameLabel, hintLabel, tagLabel, timeLabel, countLabel;
    public EditText contentInput, titleInput;
    public LinearLayout tagPanel;
    public CommonBtn actionBtn, confirmBtn;
    public RelativeLayout bottomBar;
    public Spinner tagSpinner;
    public List<TagItem> tags;
    public CustomizeStore tagManager;
    /**
     * Applied as the second column of every appended row; null gives an empty tag. Assigned only
     * in loadTags.
     */
    public TagItem selectedTag;

    public ListView listView;
    public CommonAiScriptsAdapter adapter;
    public SimpleParagraphTipsView tipsView;
    public EmptyView emptyView;

    /**
     * Entry i matches scriptTexts entry i; onCreate adds one true flag per script, so all scripts
     * start checked.
     */
    public final ArrayList<Boolean> checkedFlags = new ArrayList<>();
    public final ArrayList<String> scriptTexts = new ArrayList<>();
    /**
     * Handed to the adapter and to checkSensitiveListItems; this activity only allocates them.
     */
    public final ArrayList<Integer> tempScripts = new ArrayList<>();
    public final ArrayList<Integer> tempTags = new ArrayList<>();

    public String planId;
    public String pageType; // 来自哪个页面
    public MultiRoleHolder planRepo;
    public PlanDetails plan;
    public BasicScripts scripts;

    /**
     * Position of the prompt entry in the spinner; the create-tag entry is position 1 and stored
     * tags begin at position 2.
     */
    public static final int DEFAULT_INDEX = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_transition_scripts);

        // 监听根布局的窗口 insets
        View rootView = findViewById(R.id.root);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new  MultiTypeHandler(17));

        Intent intent = getIntent();
        // 获取传递的 planId
        planId = intent.getStringExtra("planId");
        // 获取传递的 pageType
        pageType = intent.getStringExtra("pageType");

        planRepo = MultiRoleHolder.getInstance(this);
        plan = planRepo.findPlanDetails(planId);
        PlanScriptsInfo info = plan.getScriptsInfo();

        // 获取 AI 脚本
        ArrayList<String> aiTransitionScripts = intent.getStringArrayListExtra("aiScripts");

        // Without the extra both lists stay empty: the empty view shows and the confirm button
        // keeps the secondary style.
        if (aiTransitionScripts != null)
            scriptTexts.addAll(aiTransitionScripts);

        for (int i = 0; i < scriptTexts.size(); i++)
            checkedFlags.add(true);

        scripts = info.getScriptsBlockByType(1);

        // 记录过渡话术的总数
        int count = 0;
        // A null block leaves the title count at 0 and makes saveScripts show only an error toast.
        if (scripts != null)
            count = scripts.getScriptCount();

        navBar = findViewById(R.id.nav_bar);
        navBar.setOnNavBackClickListener(new DispatchingCallback(9, this));
        String title = getString(R.string.transition_scripts) + "（已有" + count + "条）";
        navBar.setNavTitle(title);

        TextView subtitleTextView = findViewById(R.id.tv_scripts_subtile);
        int size = scriptTexts.size();
        subtitleTextView.setText(getString(R.string.ai_promotion_scripts) + "（共" + size + "条）");

        emptyView = findViewById(R.id.plan_empty_view);

        confirmBtn = findViewById(R.id.btn_confirm);
        confirmBtn.setOnClickListener(this);
        // The cancel button shares this click handler and just closes the screen.
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        contentInput = findViewById(R.id.et_content);
        titleInput = findViewById(R.id.et_title);
        nameLabel = findViewById(R.id.tv_name);
        hintLabel = findViewById(R.id.tv_hint);
        // Field names run opposite to the view ids here: countLabel holds tv_label_name and
        // tagLabel holds tv_input_count.
        countLabel = findViewById(R.id.tv_label_name);
        timeLabel = findViewById(R.id.tv_time_name);
        tagPanel = findViewById(R.id.ll_add_tag);

        actionBtn = findViewById(R.id.btn_record);

        tagLabel = findViewById(R.id.tv_input_count);
        tagSpinner = findViewById(R.id.tag_spinner);

        bottomBar = findViewById(R.id.rl_ai_done);
        tipsView = findViewById(R.id.iv_scripts_tips);

        // The same list objects held here go to the adapter along with this activity in several
        // callback roles; edits return through onItemAction.
        adapter = new CommonAiScriptsAdapter(this, scriptTexts, checkedFlags, tempScripts, tempTags, this, planId, pageType, plan.getVoiceId(), this, this);
        listView = findViewById(R.id.lv_scripts);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);

        // 初始化标签管理器
        tagManager = CustomizeStore.getInstance(this);

        // 加载已保存的标签
        tags = tagManager.loadTagItems();

        ArrayList<String> tagsList = new ArrayList<>();
        // Saved tags follow the two fixed entries, so tag i is at spinner position i + 2, which
        // loadTags relies on.
        tagsList.add("请选择标签");
        tagsList.add("创建标签");

        for (TagItem tag : tags)
            tagsList.add(tag.text);
        TextSpinnerAdapter tagAdapter = new TextSpinnerAdapter(this, tagsList);
        tagSpinner.setAdapter(tagAdapter);
        tagSpinner.setSelection(0);
        // A single-element array works as a mutable flag shared with the listener after onCreate
        // returns.
        final boolean[] isSelectionUserAction = new boolean[]{true};
        tagSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 5, isSelectionUserAction));

        // Applies the starting button style from checkedFlags.
        onChanged();

        ReplaceController controller = new ReplaceController(this, this);

        // Because of the swapped field names, bindViews still gets tv_label_name as its fifth view
        // and tv_input_count as its ninth.
        controller.bindViews(contentInput, titleInput, nameLabel, hintLabel, countLabel, timeLabel, actionBtn, tagPanel, tagLabel, bottomBar);

        AppUtils.launchWithResult(this, R.string.transition_scripts);
    }

    /**
     * Reloads tags into the spinner and selects the newest. With two saved tags the list has four
     * entries, so position 3 is selected and dataIndex 1 picks the last tag; the bound check
     * always holds by construction. With no tags the spinner returns to the prompt entry and
     * selectedTag is cleared.
     */
    public final void loadTags() {
        // 加载已保存的标签
        tags = tagManager.loadTagItems();

        ArrayList<String> tagsList = new ArrayList<>();
        tagsList.add("请选择标签");
        tagsList.add("创建标签");

        for (TagItem tag : tags)
            tagsList.add(tag.text);

        // 更新下拉框数据源
        tagSpinner.setAdapter(new TextSpinnerAdapter(this, tagsList));

        // 设置当前选中项
        if (tagsList.size() > 2) {
            // 选中最后一个选项
            int newlySelectedIndex = tagsList.size() - 1;
            tagSpinner.setSelection(newlySelectedIndex);

            // 数据项是去除了头部的两项
            int dataIndex = newlySelectedIndex - 2;

            // 记录选中的标签
            if (dataIndex < tags.size())
                selectedTag = tags.get(dataIndex);
        }
        else {
            tagSpinner.setSelection(AiTransitionScriptsActivity.DEFAULT_INDEX);

            // 清空选择
            selectedTag = null;
        }
    }

    @Override
    public final void onResult(MessageTask tag) {
        // Without a tips view nothing happens; otherwise the view is shown and its confirm button
        // carries the task to the dispatcher.
        if (tipsView == null)
            return;

        tipsView.setVisibility(View.VISIBLE);
        // 设置点击事件
        tipsView.setOnConfirmClickListener(new ActionDispatcher(this, 13, tag));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Gathers checked texts in order; for example flags [false, true] over A, B give [B].
        if (id == R.id.btn_confirm) {
            // 存储选中的项
            ArrayList<String> newlySelectedScripts = new ArrayList<>();

            // 遍历并收集选中的项
            for (int i = 0; i < checkedFlags.size(); i++) {
                if (checkedFlags.get(i))
                    newlySelectedScripts.add(scriptTexts.get(i));
            }

            // 验证是否存在选中项
            if (newlySelectedScripts.isEmpty()) {
                Toast.makeText(this, "请先选择要采纳的话术", Toast.LENGTH_SHORT).show();
                return;
            }

            // 验证 修改过的列表 是否为空
            ArrayList<Integer> positions = adapter.getChangedPositions();

            // 为空，表示没有修改过话术，可直接保存，无需敏感词过滤
            if (positions.isEmpty()) {
                // No edited rows, so the sensitive-word check is skipped and saving happens at
                // once.
                saveScripts(newlySelectedScripts);
            }
            else {
                // 执行修改，并进行敏感词过滤
                // 收集修改过的话术文本
                ArrayList<String> modifiedScripts = new ArrayList<>();
                // modifiedScripts keeps the order of positions, so its k-th text belongs to the
                // k-th position; the dispatcher holds the selection collected above.
                for (int position : positions)
                    modifiedScripts.add(scriptTexts.get(position));

                // 将选中的项的索引也传给方法
                AppUtils.checkSensitiveListItems(this, listView, new ActionDispatcher(this, 12, newlySelectedScripts), modifiedScripts, positions, tempScripts, tempTags);
            }
        }
        else if (id == R.id.btn_cancel)
            finish();
    }

    // 更新指定位置的话术文本
    @Override
    public final void onItemAction(int position, String newText) {
        // Stores an edited row's text so that a later confirm saves the new wording.
        scriptTexts.set(position, newText);
    }

    /**
     * Builds one [text, tag text] row per selected script and appends them all. Example: three
     * texts and no tag give three rows whose second column is empty. Then the title count is
     * refreshed, the plan persisted and the activity finished.
     */
    public final void saveScripts(ArrayList<String> newlySelectedScripts) {
        if (scripts != null) {
            // 话术特殊类型
            String scriptType = selectedTag != null ? selectedTag.text : "";
            // 使用新的选中项列表
            String[][] aiScripts = new String[newlySelectedScripts.size()][2];

            for (int i = 0; i < newlySelectedScripts.size(); i++) {
                aiScripts[i][0] =  newlySelectedScripts.get(i);
                aiScripts[i][1] = scriptType;
            }

            // 添加话术
            scripts.appendScripts(aiScripts);

            // 记录过渡话术的总数
            int count = scripts.getScriptCount();
            navBar.setNavTitle(getString(R.string.transition_scripts) + "（已有" + count + "条）");

            // 保存方案
            planRepo.updatePlan(plan);

            // 关闭当前页面
            finish();

            Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
        }
        else
            Toast.makeText(this, "话术块不存在", Toast.LENGTH_SHORT).show();
    }

    /**
     * Resets the adapter's selection each time the activity pauses, including when it finishes.
     */
    @Override
    public final void onPause() {
        super.onPause();

        // 重置列表项状态
        if (adapter != null)
            adapter.resetSelection();
    }

    /**
     * Any true flag gives the primary style; none, or an empty list, gives the light secondary
     * style.
     */
    @Override
    public final void onChanged() {
        // 如果至少有一个项目被选中，则设置确认按钮的样式
        boolean hasSelectedItem = false;

        for (int i = 0; i < checkedFlags.size(); i++) {
            if (checkedFlags.get(i)) {
                hasSelectedItem = true;
                break; // 找到一个选中项即可跳出循环
            }
        }

        if (hasSelectedItem)
            confirmBtn.rebuild(R.layout.btn_primary_selector);
        else
            confirmBtn.rebuild(R.layout.btn_light_secondary_selector);
    }

    @Override
    public final ListView getListView() {
        return listView;
    }

    /**
     * Empty on purpose: this screen keeps nothing to clear for its host role.
     */
    @Override
    public final void clear() {}

    /**
     * Substitutes every literal occurrence of positionStr in each script. Example: "Go X now" with
     * "X" and "left" becomes "Go left now". Redrawing waits for notifyDataSetChanged.
     */
    @Override
    public final void addItem(String positionStr, String replacementValue) {
        for (int i = 0; i < scriptTexts.size(); i++) {
            String script = scriptTexts.get(i);
            // 包含指定的变量
            if (script.contains(positionStr))
                scriptTexts.set(i, script.replace(positionStr, replacementValue));
        }
    }

    @Override
    public final void onVoiceNameChanged(String voiceName) {
        // 弹窗提示去设置
        String title = "提示";
        String message = getString(R.string.voice_name_default_hint);
        String btnPositive = "去设置";
        String btnNegative = "取消";

        // Confirming the dialog runs this dispatcher with the voice name; cancelling runs nothing.
        Runnable runnable = new ActionDispatcher(this, 14, voiceName);

        AppUtils.showSimpleDialog(this, title, message, btnPositive, btnNegative, runnable, null);
    }

    @Override
    public final void refresh() {}

    @Override
    public final void dismiss() {}

    @Override
    public final void notifyDataSetChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Hands out the live list, so changes made by callers change this screen's data.
     */
    @Override
    public final List<String> getItems() {
        return scriptTexts;
    }

    @Override
    public final void onDestroy() {
        // Releases the adapter's player when the activity is destroyed.
        super.onDestroy();

        // 释放播放资源
        if (adapter != null)
            adapter.releasePlayer();
    }

    /**
     * On request 1001 with RESULT_OK, the plan is looked up again and a non-empty voice id goes to
     * the adapter. The plan field is not reassigned, so saveScripts still saves the object loaded
     * in onCreate.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1001 && resultCode == RESULT_OK) {
            // 通过 planId 重新获取 planDetails
            MultiRoleHolder repo = MultiRoleHolder.getInstance(this);
            PlanDetails updatedPlan = repo.findPlanDetails(planId);
            if (updatedPlan != null && !TextUtils.isEmpty(updatedPlan.getVoiceId())) {
                String voiceName = updatedPlan.getVoiceId();
                Logger.info("AiTransitionScriptsActivity", "onActivityResult: 已更新 voiceId = " + voiceName);
                // 更新 adapter 的音色名称
                if (adapter != null) {
                    adapter.setVoiceName(voiceName);
                }
            }
        }
    }
}
