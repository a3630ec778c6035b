/*
 * Shows AI-generated scripts passed in through the launching Intent and lets the user tick, edit
 * and tag them, then appends the ticked ones to one named script block of a plan. onCreate reads
 * the plan through MultiRoleHolder, fills the parallel lists scriptTexts and checkedFlags, and
 * hands those same list objects to CommonAiScriptsAdapter. Edits then reach the lists through the
 * callback methods. On the add click, the ticked texts go straight to saveScripts if no row was
 * edited. Otherwise the edited rows first pass AppUtils.checkSensitiveListItems, whose dispatcher
 * carries the ticked list onward.
 */
package com.garrato.af_pub.activity;

import app.dispatch.MessageTask;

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

import app.common.AppUtils;
import app.common.ListViewHost;
import app.common.Logger;
import app.common.ReplaceController;
import app.common.CustomizeStore;
import app.common.TagItem;

import app.media.seek.DispatchingCallback;

import app.callbacks.MultiTypeHandler;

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

/**
 * Acts as the adapter's host through five interfaces: ChangeCallback, ListViewHost,
 * VoiceNameCallback, ResultCallback and the click listener, so every list edit, tick change and
 * voice prompt returns here.
 */
public class AiCustomizeScriptsActivity extends VoiceInputActivityBase
        implements View.OnClickListener, ChangeCallback, ListViewHost, VoiceNameCallback, ResultCallback {
    /** Tag spinner position selected after a new tag is added. */
    public static final int DEFAULT_INDEX = 0;

    /**
     * Read from the Intent in onCreate and used again in onActivityResult to look the plan up
     * afresh.
     */
    public String planId;
    public String pageType;
    public BasicScripts scripts;
    public PlanDetails planDetails;
    public MultiRoleHolder planManager;

    /**
     * scriptTexts and checkedFlags are index-aligned: onCreate adds one true flag per script, and
     * onClick reads both with the same index.
     */
    public final ArrayList<String> scriptTexts = new ArrayList<>();
    public final ArrayList<Boolean> checkedFlags = new ArrayList<>();

    /**
     * Shared with the adapter and with the sensitive-text check in onClick; neither list is
     * written in this class.
     */
    public final ArrayList<Integer> pendingIndexes = new ArrayList<>();
    public final ArrayList<String> pendingScripts = new ArrayList<>();


    /**
     * Loaded from tagStore; spinner position p maps to tags.get(p - 2) because two fixed entries
     * come first.
     */
    public List<TagItem> tags;
    public TagItem selectedTag;
    public CustomizeStore tagStore;

    // Views
    public CustomNavBar navBar;
    public Spinner tagSpinner;
    public RelativeLayout tipsLayout;
    public ListView listView;
    public EmptyView emptyView;
    public CommonBtn actionBtn;
    public SimpleParagraphTipsView tipsView;
    public TextView titleText, countText, hintText, descText, noteText;
    public EditText nameInput, contentInput;
    public LinearLayout container;
    public CommonAiScriptsAdapter adapter;
    public CommonBtn secondBtn;

    /**
     * 从 tagStore 重新加载标签，刷新 tagSpinner，默认选中最新创建的标签。
     */
    public void refreshTagSpinner() {
        // Rebuilds the full spinner list from the store rather than patching the old one, so a
        // newly saved tag shows up after this call.
        tags = tagStore.loadTagItems();

        ArrayList<String> spinnerItems = new ArrayList<>();
        spinnerItems.add("请选择标签");
        spinnerItems.add("创建标签");
        for (TagItem item : tags) {
            spinnerItems.add(item.text);
        }

        TextSpinnerAdapter adapter = new TextSpinnerAdapter(this, spinnerItems);
        tagSpinner.setAdapter(adapter);

        // With three stored tags the list holds 5 entries, so position 4 is selected and dataIndex
        // 2 picks the last tag. With no tags the placeholder at 0 is selected and selectedTag is
        // cleared.
        if (spinnerItems.size() > 2) {
            int selectPosition = spinnerItems.size() - 1;
            tagSpinner.setSelection(selectPosition);

            int dataIndex = selectPosition - 2;
            if (dataIndex < tags.size()) {
                selectedTag = tags.get(dataIndex);
            }
        } else {
            tagSpinner.setSelection(0);
            selectedTag = null;
        }
    }

    /**
     * 将选中的话术写入当前话术块并刷新界面。
     */
    public void saveScripts(ArrayList<String> checkedList) {
        if (scripts != null) {
            String tagValue = selectedTag != null ? selectedTag.text : "";
            // Each row is {script text, tag text}; with no tag chosen the tag column is the empty
            // string.
            String[][] dataList = new String[checkedList.size()][2];
            for (int i = 0; i < checkedList.size(); i++) {
                dataList[i][0] = checkedList.get(i);
                dataList[i][1] = tagValue;
            }

            scripts.appendScripts(dataList);
            int total = scripts.getScriptCount();
            navBar.setNavTitle("AI话术（已有" + total + "条）");
            // The plan is written back through the manager before finishing, so the appended
            // scripts are kept after this screen closes.
            planManager.updatePlan(planDetails);
            finish();
            Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "话术块不存在", Toast.LENGTH_SHORT).show();
        }
    }

    // ========== 回调接口 implements ==========

    /**
     * 显示提示视图并设置确认回调
     */
    @Override
    public void onResult(MessageTask ps) {
        if (tipsView != null) {
            tipsView.setVisibility(View.VISIBLE);
            // The confirm button forwards the given task to the dispatcher; the view only becomes
            // visible once a task arrives.
            tipsView.setOnConfirmClickListener(new ActionDispatcher(this, 4, ps));
        }
    }

    /**
     * 显示去设置的提示对话框
     *
     * @param voice 音色
     */
    @Override
    public void onVoiceNameChanged(String voice) {
        // The dialog's confirm action receives the voice value through the dispatcher; cancel has
        // no listener.
        AppUtils.showSimpleDialog(
                this,
                "提示",
                getString(R.string.not_set_voice_name),
                "去设置",
                "取消",
                new ActionDispatcher(this, 5, voice),
                null
        );
    }

    /**
     * @return listView
     */
    @Override
    public ListView getListView() {
        return listView;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void dismiss() {
    }

    @Override
    public void clear() {
    }

    @Override
    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public List getItems() {
        // Returns the live list, not a copy, so callers see and change the same data the adapter
        // shows.
        return scriptTexts;
    }

    /**
     * 根据是否有选中项切换按钮样式
     */
    @Override
    public void onChanged() {
        // Stops at the first ticked row; an empty list leaves hasChecked false and the button
        // inactive.
        boolean hasChecked = false;
        for (int i = 0; i < checkedFlags.size(); i++) {
            if (checkedFlags.get(i)) {
                hasChecked = true;
                break;
            }
        }

        if (hasChecked) {
            actionBtn.rebuild(R.layout.scripts_record_btn_shape);
        }
        else {
            actionBtn.rebuild(R.layout.scripts_inactive);
        }
    }

    /**
     * 将所有话术中的 old 替换为 item
     */
    @Override
    public void addItem(String old, String item) {
        // String.replace swaps every occurrence, so "a X b X" with old "X" becomes "a Y b Y". Rows
        // without old are left alone, and the adapter is not notified here.
        for (int i = 0; i < scriptTexts.size(); i++) {
            String v = scriptTexts.get(i);
            if (v.contains(old)) {
                scriptTexts.set(i, v.replace(old, item));
            }
        }
    }

    /**
     * 更新指定位置的话术内容
     */
    @Override
    public void onItemAction(int position, String script) {
        // position must lie inside scriptTexts, otherwise ArrayList.set throws.
        scriptTexts.set(position, script);
    }

    // ---- Click listener ----

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.addAiCustomizeScripts) {
            ArrayList<String> checkedList = new ArrayList<>();
            // Collected in list order, so the saved order matches the displayed order of ticked
            // rows.
            for (int i = 0; i < checkedFlags.size(); i++) {
                if (checkedFlags.get(i)) {
                    checkedList.add(scriptTexts.get(i));
                }
            }
            if (checkedList.isEmpty()) {
                Toast.makeText(this, "请先选择要采纳的话术", Toast.LENGTH_SHORT).show();
                return;
            }

            // Edited rows need checking before saving; unedited rows skip the check entirely.
            ArrayList<Integer> changedIndices = adapter.getChangedPositions();
            if (changedIndices.isEmpty()) {
                saveScripts(checkedList);
                return;
            }

            ArrayList<String> changedTexts = new ArrayList<>();
            // changedTexts[k] belongs to changedIndices[k], and the check receives both lists in
            // that alignment.
            for (int idx : changedIndices) {
                changedTexts.add(scriptTexts.get(idx));
            }

            AppUtils.checkSensitiveListItems(this, listView,
                    new ActionDispatcher(this, 3, checkedList),
                    changedTexts, changedIndices,
                    pendingIndexes, pendingScripts);
        }
    }

    // ---- Activity lifecycle ----

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_ai_customize_scripts);

        View rootContainer = this.findViewById(R.id.customizeScriptsContainer);
        ViewCompat.setOnApplyWindowInsetsListener(rootContainer, new MultiTypeHandler(14));

        // Step 1: Extract intent parameters
        Intent intent = getIntent();
        planId = intent.getStringExtra("planId");
        pageType = intent.getStringExtra("pageType");
        String scriptsTypeName = intent.getStringExtra("scriptsTypeName");

        planManager = MultiRoleHolder.getInstance(this);
        // planId must name an existing plan, because getScriptsInfo is called on the result
        // without a null test.
        planDetails = planManager.findPlanDetails(planId);
        PlanScriptsInfo scriptsInfo = planDetails.getScriptsInfo();

        ArrayList<String> aiScripts = intent.getStringArrayListExtra("aiScripts");
        if (aiScripts != null) {
            scriptTexts.addAll(aiScripts);
        }
        // Every incoming script starts ticked, so with three AI scripts onChanged later switches
        // the button to its active style.
        for (int i = 0; i < scriptTexts.size(); i++) {
            checkedFlags.add(true);
        }

        // The block is chosen by the name passed in the Intent; if no block matches, scripts stays
        // null, the title shows 0 and saving only shows a toast.
        scripts = scriptsInfo.getScriptsBlockByName(scriptsTypeName);
        int aiScriptsCount = 0;
        if (scripts != null) {
            aiScriptsCount = scripts.getScriptCount();
        }

        // Step 2: Init title bar
        navBar = findViewById(R.id.NavBar);
        navBar.setNavTitle("AI话术（" + "已有" + aiScriptsCount + "条）");
        navBar.setOnNavBackClickListener(new DispatchingCallback(6, this));

        // Step 3: 对话区标题
        TextView countTextView = findViewById(R.id.totalCount);
        countTextView.setText(this.getString(R.string.customize_scripts_area) + "（共" + scriptTexts.size() + "条）");

        // Step 4: Spinner + ListView
        tagSpinner = findViewById(R.id.spinner);
        tipsLayout = findViewById(R.id.TipsLayout);
        listView = findViewById(R.id.gridView);
        emptyView = findViewById(R.id.emptyView);
        actionBtn = findViewById(R.id.addAiCustomizeScripts);
        actionBtn.setOnClickListener(this);
        tipsView = findViewById(R.id.TipsView);

        // Step 5: Hidden views
        nameInput = findViewById(R.id.hiddenAccountEditText);
        contentInput = findViewById(R.id.hiddenContentEditText);
        titleText = findViewById(R.id.hiddenDayText);
        countText = findViewById(R.id.hiddenContentCountText);
        descText = findViewById(R.id.hiddenAccountTitle);
        noteText = findViewById(R.id.hiddenContentTitle);
        container = findViewById(R.id.contentLayout);
        secondBtn = findViewById(R.id.updatePlanInfo);
        hintText = findViewById(R.id.contentCountText);

        // Step 6: Init tags
        tagStore = CustomizeStore.getInstance(this);
        // Builds the same list as refreshTagSpinner, but here the placeholder at position 0 stays
        // selected and selectedTag stays null.
        tags = tagStore.loadTagItems();
        ArrayList<String> spinnerItems = new ArrayList<>();
        spinnerItems.add("请选择标签");
        spinnerItems.add("创建标签");
        for (TagItem tag : tags) {
            spinnerItems.add(tag.text);
        }
        TextSpinnerAdapter spinnerAdapter = new TextSpinnerAdapter(this, spinnerItems);
        tagSpinner.setAdapter(spinnerAdapter);

        // Step 7: Default selection
        tagSpinner.setSelection(0);
        // A one-element array lets the selection listener read and change this flag across its
        // calls.
        boolean firstItemSelected[] = {true};
        tagSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 3, firstItemSelected));

        // Step 8: Initial button state
        actionBtn.rebuild(R.layout.scripts_inactive);

        // Step 9: 初始化适配器
        adapter = new CommonAiScriptsAdapter(
                this, scriptTexts, checkedFlags,
                pendingIndexes, pendingScripts,
                this, planId, pageType, planDetails.getVoiceId(),
                this, this);

        // The adapter receives the same list objects this class edits, so notifyDataSetChanged is
        // enough to redraw after a change.
        listView = findViewById(R.id.gridView);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);

        // Step 10: 更新按钮状态
        onChanged();

        // Step 11: 绑定隐藏控件
        ReplaceController controller = new ReplaceController(this, this);
        // The controller receives the hidden input views together with this activity as host.
        controller.bindViews(
                nameInput, contentInput,
                titleText, countText,
                descText, noteText,
                secondBtn, container, hintText,
                tipsLayout);

        AppUtils.launchWithResult(this, R.string.customize_ai_title);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads the plan from the manager rather than using the cached planDetails, so a voice
        // id stored by the returning screen reaches the adapter; an empty id changes nothing.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            PlanDetails pd = MultiRoleHolder.getInstance(this).findPlanDetails(planId);
            if (pd != null && !TextUtils.isEmpty(pd.getVoiceId())) {
                String voiceId = pd.getVoiceId();
                Logger.info("AiCustomizeScriptsActivity", "onActivityResult: 已更新 voiceId = " + voiceId);
                if (adapter != null) {
                    adapter.setVoiceName(voiceId);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            // Clears the adapter's selection whenever the screen leaves the foreground.
            adapter.resetSelection();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Frees the adapter's player when the activity is destroyed.
            adapter.releasePlayer();
        }
    }
}
