/*
 * Shows AI-generated promotion scripts from the intent so the user can edit them, uncheck them and
 * pick an optional tag, then appends the checked ones to the plan's promotion script block.
 * onCreate loads the plan and fills the parallel lists scriptTexts and checkedFlags. It hands
 * them, with the plan id, page type and voice id, to CommonAiScriptsAdapter, which calls back
 * through the interfaces this class implements. Confirming either saves directly or, when the
 * adapter reports edited rows, first sends the edited texts through
 * AppUtils.checkSensitiveListItems. Saving appends the rows, persists the plan through planRepo
 * and closes the screen.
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

public class AiPromotionScriptsActivity extends BaseActivity implements View.OnClickListener, ChangeCallback, ListViewHost, VoiceNameCallback, ResultCallback {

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
     * Tag text written into every row that saveScripts appends; null means the rows get an empty
     * tag. Only loadTags sets it.
     */
    public TagItem selectedTag;

    public ListView listView;
    public CommonAiScriptsAdapter adapter;
    public SimpleParagraphTipsView tipsView;
    public EmptyView emptyView;

    /**
     * Index-aligned with scriptTexts: entry i says whether script i is checked. onCreate adds one
     * true flag per script, so every script starts checked.
     */
    public final ArrayList<Boolean> checkedFlags = new ArrayList<>();
    public final ArrayList<String> scriptTexts = new ArrayList<>();
    /**
     * Created here and passed to both the adapter and checkSensitiveListItems; this class never
     * reads them itself.
     */
    public final ArrayList<Integer> tempScripts = new ArrayList<>();
    public final ArrayList<Integer> tempTags = new ArrayList<>();

    public String planId;
    public String pageType; // 来自哪个页面
    public MultiRoleHolder planRepo;
    public PlanDetails plan;
    public BasicScripts scripts;
    /**
     * Spinner position of the leading prompt entry; position 1 is the create-tag entry and saved
     * tags start at position 2.
     */
    public static final int DEFAULT_INDEX = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_promotion_scripts);

        // 监听根布局的窗口 insets
        View rootView = findViewById(R.id.root);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new  MultiTypeHandler(16));

        Intent intent = getIntent();
        // 获取传递的 planId
        planId = intent.getStringExtra("planId");
        // 获取传递的 pageType
        pageType = intent.getStringExtra("pageType");

        planRepo = MultiRoleHolder.getInstance(this);
        plan = planRepo.findPlanDetails(planId);
        PlanScriptsInfo info = plan.getScriptsInfo();

        // 获取 AI 脚本
        ArrayList<String> aiPromotionScripts = intent.getStringArrayListExtra("aiScripts");

        // A missing extra leaves both lists empty, so the list shows emptyView and onChanged gives
        // the confirm button the secondary style.
        if (aiPromotionScripts != null)
            scriptTexts.addAll(aiPromotionScripts);

        for (int i = 0; i < scriptTexts.size(); i++)
            checkedFlags.add(true);

        // 获取 推广话术块
        scripts = info.getScriptsBlockByType(3);

        // 记录推广话术的总数
        int count = 0;
        // The block can be null; the title then shows 0, and saveScripts later only shows an error
        // toast.
        if (scripts != null) {
            count = scripts.getScriptCount();
        }

        navBar = findViewById(R.id.nav_bar);
        navBar.setNavTitle(getString(R.string.promote_scripts) + "（已有" + count + "条）");
        navBar.setOnNavBackClickListener(new DispatchingCallback(8, this));

        TextView subtitleTextView = findViewById(R.id.tv_scripts_subtile);
        int size = scriptTexts.size();
        subtitleTextView.setText(getString(R.string.ai_promotion_scripts) + "（共" + size + "条）");

        emptyView = findViewById(R.id.plan_empty_view);

        confirmBtn = findViewById(R.id.btn_confirm);
        confirmBtn.setOnClickListener(this);

        contentInput = findViewById(R.id.et_content);
        titleInput = findViewById(R.id.et_title);
        nameLabel = findViewById(R.id.tv_name);
        hintLabel = findViewById(R.id.tv_hint);
        tagLabel = findViewById(R.id.tv_label_name);
        timeLabel = findViewById(R.id.tv_time_name);
        tagPanel = findViewById(R.id.ll_add_tag);

        countLabel = findViewById(R.id.tv_input_count);
        actionBtn = findViewById(R.id.btn_record);
        tagSpinner = findViewById(R.id.tag_spinner);
        bottomBar = findViewById(R.id.rl_ai_done);
        tipsView = findViewById(R.id.iv_scripts_tips);

        // The adapter receives the same list objects held here, plus this activity in several
        // callback roles; onItemAction writes text edits back into scriptTexts by index.
        adapter = new CommonAiScriptsAdapter(this, scriptTexts, checkedFlags, tempScripts, tempTags, this, planId, pageType, plan.getVoiceId(), this, this);
        listView = findViewById(R.id.lv_scripts);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);

        // 初始化标签管理器
        tagManager = CustomizeStore.getInstance(this);

        // 加载已保存的标签
        tags = tagManager.loadTagItems();

        ArrayList<String> tagsList = new ArrayList<>();

        // The two fixed entries come first, so saved tag i sits at spinner position i + 2;
        // loadTags depends on this offset.
        tagsList.add("请选择标签");
        tagsList.add("创建标签");

        for (TagItem tag : tags)
            tagsList.add(tag.text);
        tagSpinner.setAdapter(new TextSpinnerAdapter(this, tagsList));
        tagSpinner.setSelection(0);
        // A one-element array serves as a mutable boolean that the listener can read and change
        // after onCreate returns.
        final boolean[] isSelectionUserAction = new boolean[]{true};
        tagSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 4, isSelectionUserAction));

        // Sets the starting confirm-button style from checkedFlags before the user acts.
        onChanged();

        ReplaceController controller = new ReplaceController(this, this);

        // Argument order matters here: tagLabel holds the tv_label_name view and countLabel holds
        // the tv_input_count view.
        controller.bindViews(contentInput, titleInput, nameLabel, hintLabel, tagLabel, timeLabel, actionBtn, tagPanel, countLabel, bottomBar);

        AppUtils.launchWithResult(this, R.string.promote_scripts);
    }

    /**
     * Rebuilds the spinner from the tag store and selects the newest tag. With three saved tags
     * the list has five entries, so position 4 is selected and dataIndex 2 picks tags.get(2), the
     * last tag; the bound check always holds by construction. With no saved tags it falls back to
     * the prompt entry and clears selectedTag.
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
            tagSpinner.setSelection(AiPromotionScriptsActivity.DEFAULT_INDEX);

            // 清空选择
            selectedTag = null;
        }
    }

    @Override
    public final void onResult(MessageTask tag) {
        // Shows the tips view and wires its confirm button to a dispatcher carrying the task, so
        // the task is passed on only when the user confirms there.
        if (tipsView == null)
            return;

        tipsView.setVisibility(View.VISIBLE);
        // 设置点击事件
        tipsView.setOnConfirmClickListener(new ActionDispatcher(this, 10, tag));
    }

    @Override
    public void onClick(View v) {
        // Checked texts are collected in list order. Example: flags [true, false, true] over texts
        // A, B, C give [A, C].
        if (v.getId() == R.id.btn_confirm) {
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
                // The adapter reports no edits, so the AI texts are saved without the
                // sensitive-word check.
                saveScripts(newlySelectedScripts);
            }
            else {
                // 执行修改，并进行敏感词过滤
                // 收集修改过的话术文本
                ArrayList<String> modifiedScripts = new ArrayList<>();
                // Edited texts are gathered in the order of positions, so modifiedScripts.get(k)
                // belongs to positions.get(k); the dispatcher carries the selection collected
                // above.
                for (int position : positions)
                    modifiedScripts.add(scriptTexts.get(position));

                // 将选中的项的索引也传给方法
                AppUtils.checkSensitiveListItems(this, listView, new ActionDispatcher(this, 9, newlySelectedScripts), modifiedScripts, positions, tempScripts, tempTags);
            }
        }
    }

    // 更新指定位置的话术文本
    @Override
    public final void onItemAction(int position, String newText) {
        // Keeps scriptTexts current so that a later confirm saves the edited wording.
        scriptTexts.set(position, newText);
    }

    /**
     * Appends one row per selected text, each row being [text, tag text]. Example: two texts with
     * tag T give {{t1, T}, {t2, T}}, and without a tag the second column is empty. It then
     * refreshes the title count, persists the plan and closes the screen.
     */
    public final void saveScripts(ArrayList<String> newlySelectedScripts) {
        if (scripts != null) {
            // 话术特殊类型
            String scriptType = selectedTag != null ? selectedTag.text : "";
            // 使用新的选中项列表
            String[][] aiScripts = new String[newlySelectedScripts.size()][2];

            for (int i = 0; i < newlySelectedScripts.size(); i++) {
                aiScripts[i][0] = newlySelectedScripts.get(i);
                aiScripts[i][1] = scriptType;
            }

            // 添加话术
            scripts.appendScripts(aiScripts);

            // 记录推广话术的总数
            int count = scripts.getScriptCount();
            navBar.setNavTitle(getString(R.string.promote_scripts) + "（已有" + count + "条）");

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
     * Clears the adapter's selection state each time the screen leaves the foreground, including
     * on finish.
     */
    @Override
    public final void onPause() {
        super.onPause();

        // 重置列表项状态
        if (adapter != null)
            adapter.resetSelection();
    }

    /**
     * Uses the primary style when any flag is true, and the light secondary style when none is
     * true or the list is empty.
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
     * No-op; this screen has nothing to clear in its ListViewHost role.
     */
    @Override
    public final void clear() {}

    /**
     * Replaces every literal occurrence of positionStr in every script. Example: "Hi X, X" with
     * positionStr "X" and value "Ann" becomes "Hi Ann, Ann". Only the data changes; the list
     * redraws when notifyDataSetChanged is called.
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

        // The positive button runs this dispatcher with the voice name; the negative button has no
        // action.
        Runnable runnable = new ActionDispatcher(this, 11, voiceName);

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
     * Returns the live list rather than a copy, so a caller's changes reach this screen's data.
     */
    @Override
    public final List<String> getItems() {
        return scriptTexts;
    }

    @Override
    public final void onDestroy() {
        // Releases the adapter's player once the screen is destroyed.
        super.onDestroy();

        // 释放播放资源
        if (adapter != null)
            adapter.releasePlayer();
    }

    /**
     * For request 1001 with RESULT_OK, re-reads the plan and passes a non-empty voice id to the
     * adapter. Only the adapter changes; the plan field keeps the object loaded in onCreate.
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
                Logger.info("AiPromotionScriptsActivity", "onActivityResult: 已更新 voiceId = " + voiceName);
                // 更新 adapter 的音色名称
                if (adapter != null) {
                    adapter.setVoiceName(voiceName);
                }
            }
        }
    }
}
