/*
 * Shows AI-generated product description scripts from the launching Intent, lets the user tick and
 * edit them, and appends the ticked ones to the plan's script block of type 2. Like its tag-based
 * sibling, it shares scriptTexts and checkedFlags with CommonAiScriptsAdapter and receives edits
 * back through its callback methods. The add click either saves at once or, when rows were edited,
 * runs the sensitive-text check first, with the dispatcher carrying the ticked list. Each saved
 * entry records the product name taken from the Intent. The screen has no tag selection.
 */
package com.garrato.af_pub.activity;

import app.dispatch.MessageTask;

import androidx.core.view.ViewCompat;

import app.plans.MultiRoleHolder;

import app.callbacks.ActionDispatcher;

import app.adapters.ChangeCallback;
import app.adapters.CommonAiScriptsAdapter;
import app.adapters.ResultCallback;
import app.adapters.VoiceNameCallback;

import app.common.AppUtils;
import app.common.ListViewHost;
import app.common.Logger;
import app.common.ReplaceController;

import app.media.seek.DispatchingCallback;

import app.callbacks.MultiTypeHandler;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrato.af_pub.R;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;
import com.garrato.af_pub.view.CustomNavBar;
import com.garrato.af_pub.view.SimpleParagraphTipsView;

import base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * AI产品描述话术定制
 * 用户可通过启动此Activity，编辑并定制产品描述话术，
 * 将选中的对话内容保存到指定的话术类型中，并可更新到计划中。
 */
public class AiProductDescScriptsActivity extends BaseActivity
        implements View.OnClickListener , ChangeCallback, ListViewHost, VoiceNameCallback, ResultCallback {

    // ==================== 字段定义 ====================

    /** 计划ID，用于标识当前编辑的计划 */
    public String planId;
    /** 页面类型 */
    public String pageType;
    /** 产品名称 */
    public String productName;

    /** 列表的数据源 */
    public final ArrayList<String> scriptTexts = new ArrayList<>();
    /** 对话是否被选中的标志列表 */
    public final ArrayList<Boolean> checkedFlags = new ArrayList<>();

    /**
     * Shared with the adapter and with the sensitive-text check; this class never reads or writes
     * them itself.
     */
    public final ArrayList<Integer> pendingIndexes = new ArrayList<>();
    public final ArrayList<String> pendingScripts = new ArrayList<>();

    /** 计划管理器 */
    public MultiRoleHolder planManager;
    /** 当前计划的详细信息 */
    public PlanDetails planDetails;
    /** 话术块：用于存储产品描述话术 */
    public BasicScripts scripts;

    /** 采纳按钮 */
    public CommonBtn actionBtn;
    /** 导航栏，用于显示标题 */
    public CustomNavBar navBar;
    /** 显示对话内容的ListView */
    public ListView listView;
    /** 空状态视图，当列表为空时显示 */
    public EmptyView emptyView;
    /** 适配器，用于向ListView中填充数据 */
    public CommonAiScriptsAdapter adapter;
    /** 二级按钮 */
    public CommonBtn secondBtn;

    /**
     * Hidden input and label views, handed as a group to ReplaceController in onCreate.
     */
    public EditText nameInput;
    public TextView titleText;
    public TextView countText;
    public TextView hintText;
    public EditText contentInput;
    public TextView descText;
    public TextView noteText;
    public LinearLayout container;


    /**
     * Stays hidden until onResult makes it visible.
     */
    public SimpleParagraphTipsView tipsView;

    // ==================== 回调接口实现 ====================

    /**
     * 更新指定位置的对话内容
     * @param position 列表项的位置
     * @param script 新的对话内容
     */
    @Override
    public void onItemAction(int position, String script) {
        // position must be a valid index into scriptTexts, otherwise ArrayList.set throws.
        scriptTexts.set(position, script); // 更新数据源中的对话内容
    }

    /**
     * 获取当前的ListView
     * @return ListView实例
     */
    @Override
    public ListView getListView() {
        return listView; // 返回当前持有的ListView
    }

    @Override
    public void refresh() {
    }

    @Override
    public void dismiss() {
    }

    /**
     * 根据勾选状态切换按钮样式
     */
    @Override
    public void onChanged() {
        // An empty flag list leaves anyChecked false, so the button keeps its inactive style.
        boolean anyChecked = false; // 是否有任意项被选中
        for (int i = 0; i < checkedFlags.size(); i++) {
            if (checkedFlags.get(i)) {
                anyChecked = true; // 如果找到选中的项，更新标志
                break;
            }
        }

        if (anyChecked) {
            // 有选中的项
            actionBtn.rebuild(R.layout.scripts_record_btn_shape);
        } else {
            // 没有选中的项
            actionBtn.rebuild(R.layout.scripts_inactive);
        }
    }

    /**
     * 将所有对话内容中的 old 替换为 script
     * @param old 被替换的旧内容
     * @param script 新的内容
     */
    @Override
    public void addItem(String old, String script) {
        for (int i = 0; i < scriptTexts.size(); i++) {
            String v = scriptTexts.get(i);
            if (v.contains(old)) {
                // String.replace swaps every occurrence inside a row; the adapter is not notified
                // from here.
                scriptTexts.set(i, v.replace(old, script)); // 替换包含旧内容的所有项
            }
        }
    }

    /**
     * 显示去设置的提示对话框
     * @param voice 语音名称
     */
    @Override
    public void onVoiceNameChanged(String voice) {
        // The dispatcher carries the voice value to the confirm action; cancel has no listener.
        AppUtils.showSimpleDialog(
                this,
                "提示",
                getString(R.string.not_set_voice_name),
                "去设置",
                "取消",
                new ActionDispatcher(this, 8, voice),
                null
        );
    }

    @Override
    public void clear() {
    }

    /**
     * 显示提示视图并设置确认回调
     */
    @Override
    public void onResult(MessageTask ps) {
        if (tipsView != null) {
            tipsView.setVisibility(View.VISIBLE);
            // The confirm button passes the received task on to the dispatcher.
            tipsView.setOnConfirmClickListener(new ActionDispatcher(this, 7, ps));
        }
    }

    /**
     * 通知适配器刷新
     */
    @Override
    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取数据源
     * @return ArrayList 数据源
     */
    @Override
    public List getItems() {
        // Returns the live list itself, so changes made through it reach the adapter's data.
        return scriptTexts;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.addAiCustomizeScripts) {
            ArrayList<String> checkedList = new ArrayList<>();
            // Relies on checkedFlags and scriptTexts having the same size and order, which
            // onCreate sets up.
            for (int i = 0; i < checkedFlags.size(); i++) {
                if (checkedFlags.get(i)) {
                    checkedList.add(scriptTexts.get(i));
                }
            }

            if (checkedList.isEmpty()) {
                Toast.makeText(this, "请先选择要采纳的话术", Toast.LENGTH_SHORT).show();
                return;
            }

            // 检查是否有被修改过的项
            ArrayList<Integer> changedIndices = adapter.getChangedPositions();
            if (changedIndices.isEmpty()) {
                // 未被修改过，直接采纳
                saveScripts(checkedList);
                return;
            }

            // 有修改过的内容，取出修改后的内容用于检测
            ArrayList<String> changedTexts = new ArrayList<>();
            for (int idx : changedIndices) {
                // The edited texts stay aligned with changedIndices, so the check can match each
                // text to its row.
                changedTexts.add(scriptTexts.get(idx));
            }

            // 检测通过后由ActionDispatcher保存
            AppUtils.checkSensitiveListItems(this, listView,
                    new ActionDispatcher(this, 6, checkedList),
                    changedTexts, changedIndices,
                    pendingIndexes, pendingScripts);
        }
    }

    // ==================== Activity生命周期 ====================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_product_desc_scripts);

        View rootContainer = findViewById(R.id.customizeScriptsContainer);
        // Installs a window-insets handler on the root container.
        ViewCompat.setOnApplyWindowInsetsListener(rootContainer, new MultiTypeHandler(15));

        // Step 1: 解析intent参数
        Intent intent = getIntent();

        planId = intent.getStringExtra("planId");
        pageType = intent.getStringExtra("pageType");
        productName = intent.getStringExtra("prodName");

        planManager = MultiRoleHolder.getInstance(this);
        // planId must resolve to a plan, since getScriptsInfo is called on the result without a
        // null test.
        planDetails = planManager.findPlanDetails(planId);
        PlanScriptsInfo scriptsInfo = planDetails.getScriptsInfo();

        ArrayList<String> aiScripts = intent.getStringArrayListExtra("aiScripts");
        if (aiScripts != null) {
            scriptTexts.addAll(aiScripts);
        }
        // Every incoming script starts ticked, so onChanged below chooses the active button style
        // whenever at least one script arrived.
        for (int i = 0; i < scriptTexts.size(); i++) {
            checkedFlags.add(true);
        }

        int count = 0;

        // Always uses the block of type 2, not one named in the Intent; if it is absent the title
        // shows 0 and saving only shows a toast.
        scripts = scriptsInfo.getScriptsBlockByType(2);

        if (scripts != null) {
            count = scripts.getScriptCount();
        }

        navBar = findViewById(R.id.NavBar);

        // 标题中显示已有话术数量
        navBar.setNavTitle(getString(R.string.product_desc_title) + "（已有" + count + "条）");

        navBar.setOnNavBackClickListener(new DispatchingCallback(7, this));
        TextView t = findViewById(R.id.totalCount);

        t.setText(getString(R.string.customize_scripts_area) + "（共" + scriptTexts.size() + "条）");

        emptyView = findViewById(R.id.emptyView);
        actionBtn = findViewById(R.id.addAiCustomizeScripts);
        listView = findViewById(R.id.gridView);
        actionBtn.setOnClickListener(this);
        nameInput = findViewById(R.id.hiddenAccountEditText);
        contentInput = findViewById(R.id.hiddenContentEditText);
        titleText = findViewById(R.id.hiddenDayText);
        countText = findViewById(R.id.hiddenContentCountText);
        descText = findViewById(R.id.hiddenAccountTitle);
        noteText = findViewById(R.id.hiddenContentTitle);
        container = findViewById(R.id.contentLayout);
        secondBtn = findViewById(R.id.updatePlanInfo);
        hintText = findViewById(R.id.contentCountText);
        tipsView = findViewById(R.id.TipsView);

        // 初始化adapter
        adapter = new CommonAiScriptsAdapter(
                this, scriptTexts, checkedFlags,
                pendingIndexes, pendingScripts,
                this, planId, pageType, planDetails.getVoiceId(),this, this);

        // The adapter reads from the same list objects this activity edits.
        listView = findViewById(R.id.gridView);

        // 将适配器设置给ListView显示
        listView.setAdapter(adapter);

        listView.setEmptyView(emptyView);

        // Step 10: 更新按钮状态
        onChanged();

        // Step 11: 绑定隐藏控件
        ReplaceController controller = new ReplaceController(this, this);
        // Unlike the tag screen, no tips layout is passed, so the final argument is null.
        controller.bindViews(
                nameInput, contentInput,
                titleText, countText,
                descText, noteText,
                secondBtn, container, hintText, null);

        // Starts a flow titled with the product description string.
        AppUtils.launchWithResult(this, R.string.product_desc_title);
    }

    /**
     * 保存选中的对话内容到PlanDetails中
     * @param checkedList 选中的对话列表
     */
    public void saveScripts(ArrayList<String> checkedList) {
        if (scripts != null) {
            for (String script : checkedList) {
                // Each entry has four slots: script text, empty, product name, empty. If no
                // "prodName" extra was sent, the third slot is null.
                String[] item = new String[]{script, "", productName, ""};
                scripts.appendScript(item);
            }
            // 更新话术数量显示
            int total = scripts.getScriptCount();
            navBar.setNavTitle(getString(R.string.product_desc_title) + "（已有" + total + "条）");
            // The plan is handed back to the manager before finishing, so the appended entries are
            // kept after the screen closes.
            planManager.updatePlan(planDetails);
            finish();

            Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
        } else {
            // 提示用户话术块不存在
            Toast.makeText(this, "话术块不存在", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Frees the adapter's player once the activity is destroyed.
        if (adapter != null) {
            adapter.releasePlayer();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Re-reads the plan from the manager so that a voice id stored elsewhere reaches the
        // adapter; a missing plan or empty id leaves the adapter unchanged.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            PlanDetails pd = MultiRoleHolder.getInstance(this).findPlanDetails(planId);
            if (pd != null && !TextUtils.isEmpty(pd.getVoiceId())) {
                String voiceId = pd.getVoiceId();
                Logger.info("AiProductDescScriptsActivity", "onActivityResult: 已更新 voiceId = " + voiceId);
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
            // Clears the adapter's selection each time the screen is paused.
            adapter.resetSelection();
        }
    }
}
