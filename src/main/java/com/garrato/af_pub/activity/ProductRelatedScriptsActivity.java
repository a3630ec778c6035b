/*
 * Lists, edits, finds-and-replaces and batch-deletes the scripts or room messages that relate to
 * one content name, across every plan on one platform. onCreate reads the name, platform and page
 * type from the intent and walks the plans from MultiRoleHolder. For each hit it adds a row to
 * messageList, and matchInfoList records, at the same position, the plan id and source index used
 * to write edits back. refreshScriptArray copies messageList into scriptArray, which
 * refreshAdapter hands to the list adapter together with the batch flag and the selection set.
 * Edits go through setScriptAt to change the shown row and through updatePlanScript to change the
 * plan itself. Search fills matchList with (row, offset) pairs that the previous, next and replace
 * buttons walk through currentMatchIndex.
 */
package com.garrato.af_pub.activity;

import androidx.appcompat.app.AlertDialog;

import androidx.core.view.ViewCompat;
import app.text.StringUtils;

import app.sidesheet.SheetActionHandler;

import app.text.TextChangeCallback;

import app.plans.MultiRoleHolder;

import app.callbacks.DismissDialogListener;
import app.callbacks.IntPair;
import app.callbacks.MultiTypeHandler;
import app.callbacks.ScriptBatchEditor;
import app.callbacks.ScriptMatch;

import app.adapters.ProductScriptAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrato.af_pub.R;
import com.garrato.af_pub.plans.Interactions.PlanInteractionInfo;
import com.garrato.af_pub.plans.Interactions.RoomMessageInteraction;
import com.garrato.af_pub.plans.PlanAbstract;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;
import com.garrato.af_pub.view.CustomNavBar;



import base.BaseActivity;

import app.common.AppUtils;
import app.common.ClickHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

/**
 * Acts as its own click listener: onClick dispatches on view id, both for the toolbar buttons and
 * for per-row views whose tag holds the row position.
 */
public class ProductRelatedScriptsActivity extends BaseActivity implements View.OnClickListener {

    public static final int DEFAULT_VALUE = 0;

    private static final String TAG = "ProductRelatedScriptsActivity";
    /**
     * Request code that onActivityResult matches to pick out results from EditScriptsActivity.
     */
    private static final int REQUEST_CODE_EDIT_SCRIPT = 101;

    // 页面类型常量
    private static final int TYPE_RELATED_PRODUCT = 1; // 显示品名
    private static final int TYPE_RELATED_BARRAGE = 2; // 弹幕，不显示品名
    private static final int DEFAULT_PAGE_TYPE = TYPE_RELATED_PRODUCT;
    /**
     * Set from the intent extra in onCreate; any value other than TYPE_RELATED_BARRAGE takes the
     * product-script paths.
     */
    public int pageType = DEFAULT_PAGE_TYPE;

    /**
     * One row per hit, in the order found: for messages {text, plan display name}; for product
     * scripts, the plan's script row with the display name appended. Cell 0 is always the editable
     * text.
     */
    public final ArrayList<String[]> messageList = new ArrayList<>();
    /**
     * Array form of messageList, rebuilt by refreshScriptArray; it holds the same row arrays, so
     * writing into a row through setScriptAt also changes messageList.
     */
    public Object[] scriptArray;
    public ProductScriptAdapter adapter;
    public CommonBtn deleteButton;

    public LinearLayout normalBar;
    public LinearLayout batchBar;
    public EditText searchInput;
    public EditText replaceInput;
    public LinearLayout searchPanel;
    public TextView prevButton;
    public TextView nextButton;
    public TextView replaceAllButton;

    public String originalContentName;
    public String platformId; // 当前所属平台ID
    public String searchKeyword = "";
    public String replaceText = "";

    // 存储每个匹配项对应的计划ID和在数组中的索引
    public final ArrayList<ScriptMatch> matchInfoList = new ArrayList<>();

    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Search hits as (row, character offset) pairs, ordered by row and then by offset; filled by
     * searchMatches and patched by the single-replace step.
     */
    public final ArrayList<IntPair> matchList = new ArrayList<>();
    /**
     * Position in matchList of the highlighted hit; -1 when there is none.
     */
    public int currentMatchIndex = -1;

    // 批量删除相关成员
    public boolean batchMode = false;
    /**
     * Row positions ticked in batch mode; the adapter is given this same set object, so changes
     * here show on its next redraw.
     */
    public final HashSet<Integer> selectedSet = new HashSet<>();

    public MultiRoleHolder roleHolder;
    /** The same plan manager, under the name the edit callbacks read. */
    public MultiRoleHolder planManager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_related_scripts);
        View rootView = findViewById(R.id.pub_related_scripts);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new MultiTypeHandler(5));

        roleHolder = MultiRoleHolder.getInstance(this);
        planManager = roleHolder;

        // 获取传递的参数
        Intent intent = getIntent();
        // Without an intent the name and platform stay null and the page type keeps its default.
        if (intent != null) {
            originalContentName = intent.getStringExtra("originalContentName");
            platformId = intent.getStringExtra("platformId");
            pageType = intent.getIntExtra("pageType", DEFAULT_PAGE_TYPE);

            CustomNavBar navBar = findViewById(R.id.activity_main_nav_bar);
            TextView titleView = findViewById(R.id.navbar_title);
            if (titleView != null) {
                // The title is chosen by page type, but only when the layout contains the navbar
                // title view.
                if (pageType == TYPE_RELATED_BARRAGE) {
                    navBar.setNavTitle("相关弹幕管理");
                } else {
                    navBar.setNavTitle("相关话术管理");
                }
            }
        }

        // 初始化视图
        normalBar = findViewById(R.id.normal_bar);
        TextView batchBtn = findViewById(R.id.btn_batch);
        TextView searchBtn = findViewById(R.id.btn_search);
        batchBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);

        batchBar = findViewById(R.id.batch_bar);
        deleteButton = findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);

        findViewById(R.id.btn_exit).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);

        searchInput = findViewById(R.id.content_edit_text_search);
        replaceInput = findViewById(R.id.content_edit_text_replace);
        searchPanel = findViewById(R.id.panel_column_search);
        prevButton = findViewById(R.id.btn_previous);
        nextButton = findViewById(R.id.btn_next);
        TextView replaceOneButton = findViewById(R.id.btn_replace_one);
        replaceAllButton = findViewById(R.id.btn_replace_all);

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        replaceOneButton.setOnClickListener(this);
        replaceAllButton.setOnClickListener(this);

        // 初始化列表
        ListView listView = findViewById(R.id.list_scripts);
        // 初始化为空的 String[][] 数组
        scriptArray = (pageType == TYPE_RELATED_BARRAGE) ? new String[0][] : new String[0][];
        // Starts empty; the real rows are loaded below and pushed in through refreshAdapter.
        adapter = new ProductScriptAdapter(this, scriptArray, pageType);
        listView.setAdapter(adapter);
        // 设置空布局视图
        View emptyView = findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);

        searchInput.addTextChangedListener(new TextChangeCallback(this, 3));

        MultiRoleHolder multiRoleHolder = MultiRoleHolder.getInstance(this);
        PlanAbstract[] planAbstracts = multiRoleHolder.getPlanArray();

        // Both lists are cleared together because later code relies on row i of messageList and
        // entry i of matchInfoList describing the same item.
        messageList.clear();
        matchInfoList.clear();

        // Only plans whose platform id equals platformId are scanned; Objects.equals lets a null
        // platformId match plans that also have a null platform id.
        for (PlanAbstract plan : planAbstracts) {
            if (plan == null) {
                continue;
            }
            if (Objects.equals(plan.getPlatformID(), platformId)) {
                // Plans whose details can't be found are skipped.
                PlanDetails _plan = multiRoleHolder.findPlanDetails(plan.getId());
                if (_plan == null) {
                    continue;
                }

                String planDisplayName = _plan.getDisplayName();

                if (pageType == TYPE_RELATED_BARRAGE) {
                    PlanInteractionInfo interactionInfo = _plan.getInteractionInfo();
                    if (interactionInfo == null) {
                        continue;
                    }

                    RoomMessageInteraction roomMessageInteraction = interactionInfo.getRoomMessageInteraction();
                    if (roomMessageInteraction == null) {
                        continue;
                    }

                    String[] messageArray = roomMessageInteraction.getMessages();
                    if (messageArray == null || messageArray.length == 0) {
                        continue;
                    }

                    // Walks from the last message to the first, so within one plan the rows appear
                    // in reverse index order; i is the message's index in the plan's array and is
                    // kept in ScriptMatch for write-back.
                    for (int i = messageArray.length - 1; i >= 0; i--) {
                        String messageItem = messageArray[i];
                        if (messageItem == null) {
                            continue;
                        }
                        // A message counts as related if it contains the content name anywhere,
                        // whereas the product branch needs an exact name match.
                        if (messageItem.contains(originalContentName)) {
                            messageList.add(new String[]{messageItem, planDisplayName});
                            ScriptMatch scriptMatch = new ScriptMatch(_plan.getId(), i, planDisplayName);
                            matchInfoList.add(scriptMatch);
                        }
                    }
                } else {
                    PlanScriptsInfo scriptsInfo = _plan.getScriptsInfo();
                    if (scriptsInfo == null) {
                        continue;
                    }

                    // Only the script block of type 2 is searched, and updatePlanScript reads the
                    // same block when writing back.
                    BasicScripts basicScripts = scriptsInfo.getScriptsBlockByType(2);
                    if (basicScripts == null) {
                        continue;
                    }

                    String[][] scriptsArray = (String[][]) basicScripts.getScriptsArray();
                    if (scriptsArray == null || scriptsArray.length == 0) {
                        continue;
                    }

                    // Also walks backwards; index i is stored so an edit can find this row in the
                    // plan later.
                    for (int i = scriptsArray.length - 1; i >= 0; i--) {
                        String[] script = scriptsArray[i];
                        // Rows need at least three cells, since cell 2 holds the product name
                        // compared below.
                        if (script == null || script.length <= 2) {
                            continue;
                        }

                        String productName = script[2];
                        if (Objects.equals(productName, originalContentName)) {
                            // The row is copied with the display name added as a last cell, so a
                            // 3-cell row {text, x, name} becomes {text, x, name, displayName}. The
                            // list row is therefore a separate array from the plan's own, and
                            // edits to it must be written back through updatePlanScript.
                            String[] extendedArray = new String[script.length + 1];
                            System.arraycopy(script, 0, extendedArray, 0, script.length);
                            extendedArray[script.length] = planDisplayName;
                            messageList.add(extendedArray);
                            ScriptMatch scriptMatch = new ScriptMatch(_plan.getId(), i, planDisplayName);
                            matchInfoList.add(scriptMatch);
                        }
                    }
                }
            }
        }

        // Turns the collected rows into scriptArray, then gives it and the batch state to the
        // adapter.
        refreshScriptArray();
        refreshAdapter();

        if (scriptArray.length == 0) {
            if (pageType == TYPE_RELATED_BARRAGE) {
                Log.d(TAG, "未找到与[" + originalContentName + "]关联的消息");
            } else {
                Log.d(TAG, "未找到与[" + originalContentName + "]关联的话术");
            }
        } else {
            Log.d(TAG, "共找到" + scriptArray.length + "条关联" + (pageType == TYPE_RELATED_BARRAGE ? "消息" : "话术"));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            clearSearch();
        } else if (id == R.id.deleteView) {
            if (!batchMode) {
                int position = (int) v.getTag();

                String title = "确定要删除该条消息吗？";
                if (pageType != TYPE_RELATED_BARRAGE) {
                    title = "确定要删除该条目吗？";
                }

                AppUtils.showSimpleDialog(
                        this,
                        getString(R.string.message_title_content),
                        title,
                        "确定",
                        "取消",
                        new SheetActionHandler(position, 1, this),
                        null
                );
            }
        } else if (id == R.id.editView) {
            // The edit icon and the row text both open the same editor.
            onEditClick(v);
        } else if (id == R.id.contentView) {
            onEditClick(v);
        } else if (id == R.id.btn_search) {
            // The search button toggles: a second press closes the panel and clears the search.
            if (searchPanel.getVisibility() == View.VISIBLE) {
                clearSearch();
            } else {
                // With no rows the panel is not opened, and a notice is shown instead.
                if (adapter.getCount() == 0) {
                    AppUtils.showSimpleDialog(
                            this,
                            "提示",
                            pageType == TYPE_RELATED_BARRAGE ? "暂无消息数据，无法进行名词替换" : "暂无话术数据，无法进行名词替换",
                            "知道了",
                            "",
                            null,
                            null
                    );
                    return;
                }
                // 显示搜索面板，隐藏常规按钮栏
                searchPanel.setVisibility(View.VISIBLE);
                normalBar.setVisibility(View.GONE);
                // 如果当前在批量模式，切换回普通编辑模式
                if (batchMode) {
                    exitBatchMode();
                }
            }
        } else if (id == R.id.btn_previous) {
            handleMatchClick(false);
        } else if (id == R.id.btn_next) {
            handleMatchClick(true);
        } else if (id == R.id.btn_replace_one) {
            // The replacement is read from the replace field; the text being replaced is
            // searchKeyword, the same keyword matchList was built from.
            String searchText = StringUtils.textOf(replaceInput);
            replaceText = searchText;

            // An empty replacement is refused, so this button can't be used just to delete the
            // keyword.
            if (TextUtils.isEmpty(searchText)) {
                Toast.makeText(this, "请输入替换内容", Toast.LENGTH_SHORT).show();
                return;
            }

            // Replaces only the highlighted hit. With row text "abcabc", keyword "bc" and
            // replacement "X", the hit at offset 1 gives "aXabc".
            if (!matchList.isEmpty() && currentMatchIndex >= 0) {
                IntPair match = matchList.get(currentMatchIndex);
                int row = match.first;
                String original = getScriptAt(row);
                String updatedContent = original.substring(0, match.second) + replaceText +
                        original.substring(match.second + searchKeyword.length());

                // Both the shown row and the plan are updated, since the row is a separate array
                // from the plan's data.
                setScriptAt(row, updatedContent);
                updatePlanScript(row, updatedContent);
                adapter.onWarning(updatedContent);
                // The used hit is dropped, and later hits in the same row shift by the change in
                // length. In the example delta is 1 - 2 = -1, so the hit at 4 moves to 3, where
                // "bc" now sits in "aXabc". Hits in other rows keep their offsets.
                matchList.remove(currentMatchIndex);
                int delta = replaceText.length() - searchKeyword.length();
                for (int k = 0; k < matchList.size(); k++) {
                    IntPair other = matchList.get(k);
                    if (other.first == row && other.second > match.second) {
                        matchList.set(k, new IntPair(row, other.second + delta));
                    }
                }

                // After the removal, the same index points at the following hit; if the last hit
                // was removed it falls back to the new last one, and to -1 when none are left.
                if (currentMatchIndex >= matchList.size()) {
                    currentMatchIndex = matchList.size() - 1;
                }
                if (!matchList.isEmpty()) {
                    IntPair nextMatch = matchList.get(currentMatchIndex);
                    adapter.onRange(nextMatch);
                    scrollToMatch(nextMatch.first);
                } else {
                    currentMatchIndex = -1;
                    adapter.onRange(null);
                }
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, "没有可替换的内容", Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.btn_replace_all) {
            // 批量替换所有内容
            String searchText = StringUtils.textOf(replaceInput);
            replaceText = searchText;

            // Same checks as single replace; the replacement runs only if the dialog is confirmed,
            // in the handler passed to it.
            if (TextUtils.isEmpty(searchText)) {
                Toast.makeText(this, "请输入替换内容", Toast.LENGTH_SHORT).show();
                return;
            }

            if (matchList.isEmpty()) {
                Toast.makeText(this, "没有可替换的内容", Toast.LENGTH_SHORT).show();
                return;
            }
            // 确认对话框
            AppUtils.showSimpleDialog(
                    this,
                    "提示",
                    "确定替换所有内容吗？",
                    "确定",
                    "取消",
                    new ScriptBatchEditor(this, 1),
                    null
            );

        } else if (id == R.id.btn_delete) {
            // 删除选中项
            if (selectedSet.isEmpty()) {
                // Deleting needs at least one ticked row; updateBatchButton also greys the button
                // when the set is empty.
                Toast.makeText(this, pageType == TYPE_RELATED_BARRAGE ? "请选择要删除的消息" : "请选择要删除的话术", Toast.LENGTH_SHORT).show();
                return;
            }
            String actionTitle = pageType == TYPE_RELATED_BARRAGE ? "确定要删除选中的 " + selectedSet.size() + " 条消息吗？" : "确定要删除选中的 " + selectedSet.size() + " 条话术吗？";
            AppUtils.showSimpleDialog(
                    this,
                    getString(R.string.message_title_content),
                    actionTitle,
                    "确定",
                    "取消",
                    new ScriptBatchEditor(this, 0),
                    null
            );
        } else if (id == R.id.btn_exit) {
            exitBatchMode();
        } else if (id == R.id.btn_batch) {
            // 启用批量模式
            if (adapter.getCount() == 0) {
                // Batch mode is refused when there are no rows.
                AppUtils.showSimpleDialog(
                        this,
                        "提示",
                        pageType == TYPE_RELATED_BARRAGE ? "暂无消息数据，无法进行批量删除" : "暂无话术数据，无法进行批量删除",
                        "知道了",
                        "",
                        null,
                        null
                );
                return;
            }
            // Entering batch mode ticks every row, so the user unticks whatever should stay.
            batchMode = true;
            selectedSet.clear();
            for (int i = 0; i < adapter.getCount(); i++) {
                selectedSet.add(i);
            }
            normalBar.setVisibility(View.GONE);
            batchBar.setVisibility(View.VISIBLE);
            // The search panel is hidden, but its keyword and highlights are left as they are.
            if (searchPanel.getVisibility() == View.VISIBLE) {
                searchPanel.setVisibility(View.GONE);
            }
            // Pushes the new mode and selection to the adapter and updates the delete button.
            refreshAdapter();
        }
    }

    // 关闭搜索面板并清空搜索状态
    public final void clearSearch() {
        // 显示常规按钮栏，隐藏搜索面板
        searchPanel.setVisibility(View.GONE);
        normalBar.setVisibility(View.VISIBLE);
        // 清空搜索关键词和替换高亮
        searchKeyword = "";
        // Clearing the input also fires the text watchers on it, including the TextChangeCallback
        // added in onCreate.
        searchInput.setText("");
        adapter.keyword = "";
        adapter.onRange(null);
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds scriptArray from messageList; ArrayList.toArray copies the row references into a
     * new array, so the rows are shared, but later removals from the list don't change an array
     * built earlier.
     */
    public final void refreshScriptArray() {
        if (pageType == TYPE_RELATED_BARRAGE) {
            // messageList 是一个 ArrayList，直接使用 toArray 方法转换
            scriptArray = messageList.toArray(new String[messageList.size()][]);
        } else {
            scriptArray = messageList.toArray(new String[messageList.size()][]);
        }
    }

    // 退出批量模式
    public final void exitBatchMode() {
        batchMode = false;
        // Leaving batch mode drops every tick; the next entry ticks all rows again.
        selectedSet.clear();
        normalBar.setVisibility(View.VISIBLE);
        batchBar.setVisibility(View.GONE);
        refreshAdapter();
    }

    /**
     * adapter.items is reset to the current scriptArray each time, so any step that rebuilds
     * scriptArray must call this before the list shows the change.
     */
    public final void refreshAdapter() {
        adapter.items = scriptArray;
        adapter.selectionMode = batchMode;
        adapter.checkedPositions = selectedSet;
        adapter.notifyDataSetChanged();
        updateBatchButton();
    }

    // 处理编辑按钮点击事件
    public final void onEditClick(View view) {
        // The tag holds the row position of the tapped view.
        int position = (int) view.getTag();
        Log.d(TAG, "handleEditClick: 编辑 " + position);

        // Positions outside scriptArray are logged and ignored.
        if (position < 0 || position >= scriptArray.length) {
            Log.e(TAG, "编辑位置无效: " + position);
            return;
        }

        if (pageType == TYPE_RELATED_BARRAGE) {
            String[] message = (String[]) scriptArray[position];
            String messageContent = message[0];
            // matchInfoList shares positions with scriptArray, so this entry names the plan and
            // message index that the edit is written back to.
            ScriptMatch scriptMatch = matchInfoList.get(position);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_message_input, null);
            builder.setView(contentView).setCancelable(false);

            AlertDialog dialog = builder.create();
            // The dialog is shown before getWindow is used and before its views are wired.
            dialog.show();

            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.dialog_background);
            }

            CommonBtn confirmBtn = contentView.findViewById(R.id.btn_confirm);
            CommonBtn cancelBtn = contentView.findViewById(R.id.btn_cancel);
            EditText messageInput = contentView.findViewById(R.id.message_input_field);
            TextView dialogTitle = contentView.findViewById(R.id.navbar_title);

            messageInput.setText(messageContent);
            dialogTitle.setText("编辑自动弹幕");

            // Confirm is handled by ClickHandler, which is given the input field, row position,
            // match entry and dialog; cancel gets a DismissDialogListener for the same dialog.
            confirmBtn.setOnClickListener(new ClickHandler(this, messageInput, position, scriptMatch, dialog));
            cancelBtn.setOnClickListener(
                    new DismissDialogListener(dialog, 0)
            );
        } else {
            String[] scriptItem = (String[]) scriptArray[position];
            String script = scriptItem[0];
            // Rows shorter than three cells send an empty product name.
            String productName = scriptItem.length > 2 ? scriptItem[2] : "";

            // 获取当前话术所属的计划ID（如果有）
            String planId = position < matchInfoList.size() ? matchInfoList.get(position).planId : "";
            // An empty planId is used when matchInfoList has no entry for the row; if no details
            // are found, the voice id is sent empty.
            PlanDetails details = roleHolder.findPlanDetails(planId);

            // 尝试获取音色ID
            String voiceId = details != null ? details.getVoiceId() : "";

            // The editor gets the current text and position; editPosition comes back in the result
            // so onActivityResult knows which row to update.
            Intent intent = new Intent(this, EditScriptsActivity.class);
            // 页面类型设为编辑相关话术
            intent.putExtra("showProductName", pageType == TYPE_RELATED_PRODUCT);
            intent.putExtra("showTag", false);
            intent.putExtra("type", 2);
            intent.putExtra("planId", planId);
            intent.putExtra("pageType", "edit_related");
            intent.putExtra("voiceId", voiceId);

            // 传递初始数据
            intent.putExtra("initialProductName", productName);
            intent.putExtra("initialScript", script);
            intent.putExtra("initialTag", "");

            // 标记编辑位置
            intent.putExtra("editPosition", position);

            // 传递hideAudioList参数
            intent.putExtra("hideAudioList", true);

            startActivityForResult(intent, REQUEST_CODE_EDIT_SCRIPT);
        }
    }

    // 切换到上一个或下一个匹配项
    public final void handleMatchClick(boolean next) {
        // 检查 matchList 是否为空，为空就返回，免得下面除以0
        if (matchList.isEmpty()) {
            return;
        }

        if (next) {
            // Wraps around in both directions: with 3 hits, next from 2 gives 0, and previous from
            // 0 gives (0 - 1 + 3) % 3 = 2.
            currentMatchIndex = (currentMatchIndex + 1) % matchList.size();
        } else {
            currentMatchIndex = (currentMatchIndex - 1 + matchList.size()) % matchList.size();
        }

        IntPair match = matchList.get(currentMatchIndex);
        scrollToMatch(match.first);
        adapter.onRange(match);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns cell 0 of the row, or "" for a null array or an out-of-range position, so callers
     * such as searchMatches need no bounds checks.
     */
    public final String getScriptAt(int position) {
        if (scriptArray == null || position < 0 || position >= scriptArray.length) {
            return "";
        }
        if (pageType == TYPE_RELATED_BARRAGE) {
            return ((String[]) scriptArray[position])[0];
        } else {
            return ((String[]) scriptArray[position])[0];
        }
    }

    /**
     * Writes cell 0 of the row in place; since rows are shared with messageList the list sees the
     * change, but the plan does not until updatePlanScript runs.
     */
    public final void setScriptAt(int position, String content) {
        if (scriptArray == null || position < 0 || position >= scriptArray.length) {
            return;
        }
        if (pageType == TYPE_RELATED_BARRAGE) {
            ((String[]) scriptArray[position])[0] = content;
        } else {
            ((String[]) scriptArray[position])[0] = content;
        }
    }

    /**
     * Removes the row from both parallel lists so positions stay aligned, then rebuilds
     * scriptArray; the adapter keeps the old array until refreshAdapter is called.
     */
    public final void removeMessage(int position) {
        if (position < 0) {
            return;
        }
        if (position < messageList.size()) {
            messageList.remove(position);
        }
        if (position < matchInfoList.size()) {
            matchInfoList.remove(position);
        }
        refreshScriptArray();
    }

    /**
     * Scrolls so the row sits 200 pixels below the list top, animating over 100 ms.
     */
    public final void scrollToMatch(int position) {
        ListView listView = findViewById(R.id.list_scripts);
        if (listView != null) {
            listView.smoothScrollToPositionFromTop(position, 200, 100);
        }
    }

    /**
     * Rebuilds every hit for searchKeyword across all rows and highlights the first one.
     */
    public final void searchMatches() {
        matchList.clear();
        currentMatchIndex = -1;

        // An empty keyword clears the highlights and leaves no hits.
        if (TextUtils.isEmpty(searchKeyword)) {
            adapter.keyword = "";
            adapter.onRange(null);
            adapter.notifyDataSetChanged();
            return;
        }

        // Rows are numbered as the adapter counts them, and getScriptAt returns "" for any
        // position outside scriptArray.
        for (int i = 0; i < adapter.getCount(); i++) {
            String text = getScriptAt(i);
            int index = text.indexOf(searchKeyword);
            // Searching resumes after the end of each hit, so hits don't overlap: in "aaaa" the
            // keyword "aa" is found at offsets 0 and 2 only.
            while (index != -1) {
                matchList.add(new IntPair(i, index));
                index = text.indexOf(searchKeyword, index + searchKeyword.length());
            }
        }

        // The first hit becomes current and is scrolled into view.
        if (!matchList.isEmpty()) {
            currentMatchIndex = 0;
            scrollToMatch(matchList.get(0).first);
        }

        adapter.keyword = searchKeyword;
        adapter.onRange(matchList.isEmpty() ? null : matchList.get(currentMatchIndex));
        adapter.notifyDataSetChanged();
    }

    // 处理Activity返回结果
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the script editor that came back with RESULT_OK are used.
        if (requestCode == REQUEST_CODE_EDIT_SCRIPT && resultCode == RESULT_OK) {
            String updatedScript = data.getStringExtra("script");
            String productName = data.getStringExtra("productName");
            // Results without a position, or with a null or empty script, leave the list and plan
            // unchanged; only the script text is written back, and the product name is kept.
            int editPosition = data.getIntExtra("editPosition", -1);

            // 更新列表数据
            if (editPosition != -1 && updatedScript != null && !updatedScript.isEmpty()) {
                // 更新话术（不修改品名）
                setScriptAt(editPosition, updatedScript);
                // 更新对应计划的数据
                updatePlanScript(editPosition, updatedScript);
                adapter.notifyDataSetChanged();
            }
        }
    }

    // 更新计划脚本
    public final void updatePlanScript(int position, String updatedScript) {
        // 获取对应的匹配信息
        if (position < 0 || position >= matchInfoList.size()) {
            return;
        }
        // The match entry at the same position gives the plan id and the row's index in that
        // plan's array, both recorded when the list was built.
        ScriptMatch scriptMatch = matchInfoList.get(position);
        String targetPlanId = scriptMatch.planId;
        PlanDetails details = roleHolder.findPlanDetails(targetPlanId);
        if (details == null) {
            return;
        }

        // 将包含品名的数据按照计划更新话术
        if (pageType == TYPE_RELATED_BARRAGE) {
            // 更新计划的弹幕信息
            PlanInteractionInfo interactionInfo = details.getInteractionInfo();
            if (interactionInfo == null) {
                return;
            }

            RoomMessageInteraction roomMessageInteraction = interactionInfo.getRoomMessageInteraction();
            if (roomMessageInteraction == null) {
                return;
            }

            String[] messageArray = roomMessageInteraction.getMessages();
            if (messageArray != null) {
                int index = scriptMatch.index;
                if (index < messageArray.length) {
                    // 移除指定索引的消息并添加新内容
                    roomMessageInteraction.removeMessage(index);
                    roomMessageInteraction.addMessage(updatedScript);
                    // 将其后的消息依次移到末尾，保持原有顺序
                    for (int k = index + 1; k < messageArray.length; k++) {
                        roomMessageInteraction.removeMessage(index);
                        roomMessageInteraction.addMessage(messageArray[k]);
                    }

                    // The changed details go to roleHolder.updatePlan once, after all the moves.
                    roleHolder.updatePlan(details);
                }
            }
        } else {
            // 获取计划的讲解话术信息
            PlanScriptsInfo scriptsInfo = details.getScriptsInfo();
            if (scriptsInfo == null) {
                return;
            }

            // 获取讲解话术块
            BasicScripts basicScripts = scriptsInfo.getScriptsBlockByType(2);
            if (basicScripts == null) {
                return;
            }

            String[][] scriptsArray = (String[][]) basicScripts.getScriptsArray();
            if (scriptsArray != null) {
                int index = scriptMatch.index;
                if (index < scriptsArray.length) {
                    // 修改指定索引的话术
                    String[] scriptItem = scriptsArray[index];
                    if (scriptItem != null && scriptItem.length > 0) {
                        // The plan's own row is changed in place, in cell 0 only; the product name
                        // and other cells stay as they were.
                        scriptItem[0] = updatedScript; // 更新话术内容

                        // 更新到计划
                        roleHolder.updatePlan(details);
                    }
                }
            }
        }
    }

    // 更新底部按钮状态
    public final void updateBatchButton() {
        // The delete button is enabled only when at least one row is ticked, and is dimmed to half
        // opacity otherwise.
        int selectedCount = selectedSet.size();
        deleteButton.setEnabled(selectedCount > 0);
        deleteButton.setAlpha(selectedCount > 0 ? 1.0f : 0.5f);
    }
}
