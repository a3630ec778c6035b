package com.garrato.af_pub.activity;

import androidx.core.view.ViewCompat;

import app.plans.MultiRoleHolder;

import app.callbacks.BackPressCallback;
import app.callbacks.CreateLiteScriptsListener;
import app.callbacks.ActionClickListener;
import app.callbacks.MultiTypeHandler;
import app.callbacks.OverviewClickListener;
import app.callbacks.OverviewScriptsListener;
import app.callbacks.ReviewAdapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrato.af_pub.R;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.AutoQAScripts;
import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;
import com.garrato.af_pub.view.SimpleParagraphTipsView;

import base.BaseActivity;

import app.common.AppUtils;

import ui.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 大纲页
 */
@SuppressLint("DefaultLocale")
public class OverviewScriptsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Starts with an empty array. refreshScripts replaces its scripts with the sorted blocks each
     * time the page starts.
     */
    public ReviewAdapter scriptsAdapter;
    /**
     * While true, list item clicks are ignored and Back leaves sort mode instead of closing the
     * page.
     */
    public boolean sortMode = false;
    public PlanScriptsInfo scriptsInfo;
    public LinearLayout addScriptFooter;
    public TextView summaryText;
    public PopupWindow moreMenu;
    public MultiRoleHolder planManager;
    public PlanDetails planDetails;
    public String planId;
    public String pageType;
    public String platformId;
    public SimpleParagraphTipsView tipsView;
    public CommonBtn cancelSortBtn;
    public CommonBtn actionBtn;
    public PopupWindow editPopup; // 编辑/保存气泡

    public static final int defaultCode = 0;

    // 关闭编辑气泡
    public final void dismissEditPopup() {
        // The edit popup is dropped after dismissal. The more menu below is kept, because it is
        // built only once in onCreate.
        if (editPopup != null && editPopup.isShowing()) {
            editPopup.dismiss();
            editPopup = null;
        }
    }

    // 关闭更多操作气泡
    public final void dismissMorePopup() {
        if (moreMenu != null && moreMenu.isShowing()) {
            moreMenu.dismiss();
        }
    }

    // 退出排序模式
    public final void exitSortMode() {
        // Not in sort mode means nothing to save, so a repeated exit does not write the plan
        // again.
        if (!sortMode) {
            return;
        }
        sortMode = false;
        actionBtn.setVisibility(View.VISIBLE);
        cancelSortBtn.setVisibility(View.GONE);
        if (addScriptFooter != null) {
            addScriptFooter.setVisibility(View.VISIBLE);
        }
        // summaryText is only created when pageType is "edit"; this line relies on that.
        summaryText.setVisibility(View.VISIBLE);
        scriptsAdapter.notifyDataSetChanged();
        // 保存排序后的计划
        planManager.updatePlan(planDetails);
    }

    // 去编辑页
    public final void openPlanEditor() {
        // Passes the same three keys this page was opened with. The page then finishes, so Back
        // from the editor does not return here.
        Bundle bundle = new Bundle();
        bundle.putString("planId", planId);
        bundle.putString("pageType", pageType);
        bundle.putString("platformId", platformId);
        UiUtils.openPage(this, 7, bundle);
        finish();
    }

    /**
     * Next step of the create flow, after the script groups: the plan is saved and its plan page
     * opens with the same three keys, as in openPlanEditor.
     */
    public final void loadTemplates() {
        planManager.updatePlan(planDetails);
        openPlanEditor();
    }

    // 移动话术组
    public final void moveScript(int fromPosition, boolean moveUp) {
        // fromPosition indexes the sorted block array, the same array the adapter shows.
        BasicScripts[] blocks = scriptsInfo.getSortedScriptsBlocks();
        BasicScripts currentScript = blocks[fromPosition];
        // AutoQAScripts 不允许移动
        if (currentScript instanceof AutoQAScripts) {
            return;
        }
        int toPosition = moveUp ? fromPosition - 1 : fromPosition + 1;
        // Moving past either end is a no-op, e.g. moving up from 0 targets -1.
        if (toPosition < 0 || toPosition >= blocks.length) {
            return;
        }
        if (blocks[toPosition] instanceof AutoQAScripts) {
            return;
        }
        // 交换order
        int tmp = currentScript.getOrder();
        currentScript.setOrder(blocks[toPosition].getOrder());
        blocks[toPosition].setOrder(tmp);
        // 刷新列表
        refreshScripts();
        // 同步数据
        planManager.updatePlan(planDetails);
    }

    // 显示输入对话框
    public final void showInputDialog() {
        LayoutInflater inflater = getLayoutInflater();
        // A null parent is used because the dialog supplies the container.
        View dialogView = inflater.inflate(R.layout.dialog_input, null);
        // 获取对话框的 EditText 和按钮
        EditText planNameEditText = dialogView.findViewById(R.id.edit_plan_name);
        CommonBtn confirmButton = dialogView.findViewById(R.id.action_btn);
        CommonBtn cancelButton = dialogView.findViewById(R.id.negative_btn);
        // 初始化 AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        // 确认按钮事件
        confirmButton.setOnClickListener(new ActionClickListener(this, planNameEditText, dialog, 8));
        // 取消按钮事件
        cancelButton.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    // 更新脚本显示。包括脚本分片显示和预估时长的刷新
    public final void refreshScripts() {
        // 更新显示
        BasicScripts[] scripts = scriptsInfo.getSortedScriptsBlocks();
        // The adapter always receives a freshly sorted array, so order changes show after notify.
        scriptsAdapter.contextOrScripts = scripts;
        scriptsAdapter.notifyDataSetChanged();
        // 更新底部的话术条数、字数和预估时长
        if (Objects.equals(pageType, "edit")) {
            // 获取已启用的话术文本
            String[] texts = scriptsInfo.getActiveTags();
            // A null list of active texts counts as zero entries and zero characters.
            int sliceNum = texts == null ? 0 : texts.length;
            int totalLength = sliceNum == 0 ? 0 : AppUtils.countCharacters(texts);
            // 更新文字数和估算时长
            String timeStr;
            if (totalLength == 0) {
                timeStr = "0分钟";
            } else {
                // 按每分钟330字估算，向上取整
                int durationMinutes = (totalLength + 330 - 1) / 330;
                // Under 60 minutes shows minutes only. Whole hours drop the minute part, e.g.
                // 19800 characters → 60 → "1小时".
                if (durationMinutes < 60) {
                    timeStr = durationMinutes + "分钟";
                } else {
                    int i = durationMinutes / 60;
                    int mi = durationMinutes % 60;
                    if (mi == 0) {
                        timeStr = i + "小时";
                    } else {
                        timeStr = i + "小时" + mi + "分钟";
                    }
                }
            }
            // Uses the default locale for %d, which the class-level lint suppression allows.
            summaryText.setText(String.format("已启用话术：共%d条（%d字）" + "\n预计语音总时长：约%s",
                    sliceNum,
                    totalLength,
                    timeStr));
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.back_btn) {
            // 返回按钮处理
            if (sortMode) {
                exitSortMode();
                Toast.makeText(this, "已退出排序模式", Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
        } else if (id == R.id.add) {
            // 显示更多操作气泡
            moreMenu.showAsDropDown(v, 0, 0);
        } else if (id == R.id.custom_sort) {
            // 退出排序模式
            exitSortMode();
        } else if (id == R.id.move_down) {
            // Swap buttons carry their row position as an Integer tag.
            int position = (int) v.getTag();
            moveScript(position, false);
        } else if (id == R.id.move_up) {
            int position = (int) v.getTag();
            moveScript(position, true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInB) {
        super.onCreate(savedInB);
        setContentView(R.layout.activity_overview_scripts);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.navigate_root), new MultiTypeHandler(4));
        // 获取 Intent 中传递的数据
        Bundle extras = getIntent().getExtras();
        // Without extras the page finishes. The setup below still runs with pageType null, so no
        // edit-only or create-only branch applies.
        if (extras == null) {
            finish();
        } else {
            planId = extras.getString("planId");
            pageType = extras.getString("pageType");
            platformId = extras.getString("platformId");
            planManager = MultiRoleHolder.getInstance(this);
            planDetails = planManager.findPlanDetails(planId);
            scriptsInfo = planDetails.getScriptsInfo();
            RelativeLayout nav = findViewById(R.id.nav);
            LinearLayout btnGroup = findViewById(R.id.button_group);
            actionBtn = findViewById(R.id.overview_action_btn);
            // pageType selects the nav bar or the button group, plus the action button's text and
            // handler. Values other than "edit" and "create" show neither.
            if (Objects.equals(pageType, "edit")) {
                nav.setVisibility(View.VISIBLE);
                actionBtn.setText(getString(R.string.edit_plan));
                actionBtn.setOnClickListener(new OverviewClickListener(this,5));
            } else if(Objects.equals(pageType, "create")) {
                btnGroup.setVisibility(View.VISIBLE);
                actionBtn.setText(getString(R.string.overview_scripts_to_next_button));
                actionBtn.setOnClickListener(new OverviewClickListener(this,6));
                TextView plan_progress = findViewById(R.id.plan_progress);
                plan_progress.setText("步骤：" +
                        getString(R.string.create_mode_plan) + "/" + getString(R.string.crate_mode_script));
                TextView plan_progress_ratio = findViewById(R.id.plan_progress_ratio);
                plan_progress_ratio.setText(getString(R.string.crate_mode_create_progress) + "%");
            }
        }
        ListView scriptsListView = findViewById(R.id.scripts_listview);
        scriptsListView.setOnItemClickListener(this);
        findViewById(R.id.add).setOnClickListener(this);
        ImageView helpBtn = findViewById(R.id.help_btn);
        tipsView = findViewById(R.id.simple_tips_view);
        helpBtn.setOnClickListener(new OverviewClickListener(this,3));
        scriptsAdapter = new ReviewAdapter(this, new BasicScripts[0]);
        scriptsListView.setAdapter(scriptsAdapter);
        findViewById(R.id.back_btn).setOnClickListener(this);
        // 列表底部的添加话术组入口
        addScriptFooter = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.widget_add_script_footer, scriptsListView, false);
        // The footer is not selectable, so taps on it never reach onItemClick; it has its own
        // listener instead.
        scriptsListView.addFooterView(addScriptFooter, null, false);
        addScriptFooter.setOnClickListener(new OverviewClickListener(this,4));
        if (Objects.equals(pageType, "edit")) {
            // 底部总结.只在pageType为edit时显示
            summaryText = (TextView)LayoutInflater.from(this).inflate(R.layout.widget_summary_footer, scriptsListView, false);
            scriptsListView.addFooterView(summaryText, null, false);
        }
        // 排序模式取消按钮
        cancelSortBtn = findViewById(R.id.custom_sort);
        cancelSortBtn.setOnClickListener(this);
        if (Objects.equals(pageType, "edit")) {
            // 气泡提示引导流程
            tipsView.setOnConfirmClickListener(new OverviewScriptsListener(this));
            // Each guide tip shows while its own preference key is missing or true, so it appears
            // by default on a first visit.
            SharedPreferences preferences = getApplicationContext().getSharedPreferences("guide_status_prefs", Context.MODE_PRIVATE);
            if (preferences.getBoolean("OverviewScriptsActivityEdit", true)) {
                tipsView.setVisibility(View.VISIBLE);
            }
        } else if (Objects.equals(pageType, "create")) {
            // In create mode, platformId "CUSTOMIZE" gets the second tips view. Any other value,
            // null included, gets the first.
            if (!Objects.equals(this.platformId, "CUSTOMIZE")) {
                SharedPreferences preferences = getApplicationContext().getSharedPreferences("guide_status_prefs", Context.MODE_PRIVATE);
                if (preferences.getBoolean("OverviewScriptsActivityCreateLiteBase", true)) {
                    // 气泡提示生成文案点击按钮
                    SimpleParagraphTipsView baseTipsView = findViewById(R.id.simple_tips_view_1);
                    baseTipsView.setVisibility(View.VISIBLE);
                    baseTipsView.setOnConfirmClickListener(new CreateLiteScriptsListener(this, baseTipsView, 1));
                }
            } else {
                SharedPreferences preferences =
                        getApplicationContext().getSharedPreferences("guide_status_prefs", Context.MODE_PRIVATE);
                boolean isPageFirstTime = preferences.getBoolean("OverviewScriptsActivityCreateLiteCustomize", true);
                if (isPageFirstTime) {
                    SimpleParagraphTipsView customizeTipsView = findViewById(R.id.simple_tips_view_2);
                    customizeTipsView.setVisibility(View.VISIBLE);
                    customizeTipsView.setOnConfirmClickListener(new CreateLiteScriptsListener(this, customizeTipsView, 0));
                }
            }
        }

        // 构造更多操作项
        List<String> menuItems = new ArrayList<>();
        // Menu labels and listeners are matched by index, so both lists must keep the same order.
        menuItems.add("新建话术组");
        menuItems.add("编辑顺序");
        menuItems.add("话数组间停顿");
        List<View.OnClickListener> menuListeners = new ArrayList<>();
        menuListeners.add(new OverviewClickListener(this,0));
        menuListeners.add(new OverviewClickListener(this,1));
        menuListeners.add(new OverviewClickListener(this,2));
        // 构造气泡
        moreMenu = UiUtils.createMenuPopup(
                this,
                menuItems.toArray(new String[0]),
                menuListeners.toArray(new View.OnClickListener[0]));

        // 默认的返回事件
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, 3));
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int pos, long id) {
        // Blocks cannot be opened while reordering.
        if (sortMode) {
            return;
        }
        BasicScripts script = (BasicScripts)scriptsAdapter.getItem(pos);
        if (script instanceof AutoQAScripts) {
            // 客户帮手话术组，不能编辑
            return;
        }
        // 获取选中的话术组类型
        final int type = script.getType();
        String scriptsTypeName = script.getName();
        Class<?> nextClazz;
        // Type codes 1–4 and 999 map to editor pages. Any other type shows a toast and stays here.
        switch (type) {
            case 1:
                nextClazz = ScriptsTransitionActivity.class;
                break;
            case 2:
                nextClazz = ScriptsProductDescActivity.class;
                break;
            case 3:
                nextClazz = ScriptsPromotionActivity.class;
                break;
            case 4:
                nextClazz = ScriptsAfterSaleActivity.class;
                break;
            case 999:
                nextClazz = ScriptsCustomizeActivity.class;
                break;
            default:
                Toast.makeText(this, "暂不支持的话术类型", Toast.LENGTH_SHORT).show();
                return;
        }
        final Intent intent = new Intent(this, nextClazz);
        // Uses the id from the loaded plan rather than the planId extra.
        intent.putExtra("planId", planDetails.getId());
        intent.putExtra("pageType", pageType);
        intent.putExtra("type", type);
        // Only the 999 editor receives the block's name.
        if (type == 999) {
            intent.putExtra("scriptsTypeName", scriptsTypeName);
        }
        startActivity(intent);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Refreshing in onStart shows changes made on child pages when returning, including
        // updated summary counts.
        refreshScripts();
    }
}
