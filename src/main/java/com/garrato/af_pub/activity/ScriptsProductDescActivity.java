/*
 * Lists the product-explanation scripts for one script type and lets the user search, edit,
 * bulk-replace and delete them. Each row is a String array with the content at index 0 and the
 * product name at index 2. allScripts caches the full rows from the scripts store, while
 * pendingArgs holds whatever is displayed, either every row or a filtered subset, so adapter
 * positions always index pendingArgs. Two flags with their keywords record whether a product
 * search or a content search is active. Each path that changes the store afterwards passes
 * planDetails to planManager.updatePlan.
 */
package com.garrato.af_pub.activity;

import com.garrato.af_pub.R;
import app.media.seek.DispatchingCallback;

import app.callbacks.IntPair;
import app.callbacks.BaseAudioScriptsActivity;

import app.adapters.ScriptListAdapter;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;
import com.garrato.af_pub.view.SimpleParagraphInfoView;

import app.common.Logger;
import app.common.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScriptsProductDescActivity extends BaseAudioScriptsActivity {

    public EmptyView emptyView;

    // 搜索相关
    public RelativeLayout searchLayout;
    public TextView searchHintView;

    // Original data cache
    public String[][] allScripts;
    public ScriptListAdapter productAdapter;

    public LinearLayout emptyContainer;
    public SimpleParagraphInfoView infoView;

    /**
     * Store for the current scriptType, set by loadData; when it is null the list, edit and
     * replace handlers return early.
     */
    public BasicScripts<String[]> scripts;
    /**
     * Kept so refreshList and edit results can run the search again; an empty keyword counts as no
     * search even when its flag is set.
     */
    public String productKeyword = "";
    public String scriptKeyword = "";

    // Search state flags
    public boolean isProductSearch = false;
    /**
     * Both flags can be true at once, because onTagSelected does not clear isScriptSearch;
     * wherever both are tested, the product search is tried first.
     */
    public boolean isScriptSearch = false;

    @Override
    public final void initViews() {
        super.initViews();

        searchLayout = (RelativeLayout) findViewById(R.id.search_bar_layout);
        searchHintView = (TextView) findViewById(R.id.search_hint_text);
        emptyContainer = (LinearLayout) findViewById(R.id.empty_list_text);
        infoView = (SimpleParagraphInfoView) findViewById(R.id.info_view);
        emptyView = (EmptyView) findViewById(R.id.empty_text);
        // The clear-search button is handled in this class's onClick after the event has been
        // passed to the base class.
        View termsLayout = findViewById(R.id.clear_search_btn);
        termsLayout.setOnClickListener(this);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_scripts_product_desc;
    }

    @Override
    public final String getDefaultTitle() {
        throw null;
    }

    @Override
    public final int getMaxScriptCount() {
        throw null;
    }

    @Override
    public final void loadData() {
        // A missing block yields an empty array rather than null, so the adapter and pendingArgs
        // always hold an array.
        scripts = scriptsInfo.getScriptsBlockByType(scriptType);
        String[][] loadedData = scripts != null ? scripts.getScriptsArray() : new String[0][0]; // Scripts data
        allScripts = loadedData;
        productAdapter = new ScriptListAdapter(this, allScripts, 1); // Adapter
        scriptListView.setEmptyView(emptyContainer);
        scriptListView.setAdapter(productAdapter);
        // The base class's scriptAdapter and productAdapter refer to the same object, and
        // pendingArgs starts as the full list the adapter shows.
        scriptAdapter = productAdapter;
        pendingArgs = loadedData;
    }

    @Override
    public final void refreshList() {

        // Rereads the store and resets pendingArgs to the full list before filtering, because the
        // search methods filter allScripts and then overwrite pendingArgs; with no active search
        // the adapter just gets the full rows.
        if (scripts != null) {
            allScripts = scripts.getScriptsArray();
            pendingArgs = allScripts;
            if (isProductSearch && !productKeyword.isEmpty()) {
                searchByProduct(productKeyword);
            } else if (isScriptSearch && !scriptKeyword.isEmpty()) {
                searchByScript(scriptKeyword);
            } else {
                productAdapter.items = allScripts;
                productAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void refreshItem(int position) {
        // The position goes straight to removeScriptAt, and the rows it returns become both the
        // display and pendingArgs.
        if (scripts == null) return;

        // The adapter and pendingArgs are switched to the rows left after this position's removal.
        String[][] remaining = scripts.removeScriptAt(position);
        pendingArgs = remaining;
        productAdapter.items = remaining;
        productAdapter.notifyDataSetChanged();

        planManager.updatePlan(planDetails);
    }


    @Override
    public final void onPrepareData() {
        // Copies the player's active id into the adapter so that the next redraw sees it.
        int playingPosition = audioPlayer.activeId;
        productAdapter.playingPosition = playingPosition;
        productAdapter.notifyDataSetChanged();

        productAdapter.notifyDataSetChanged();
    }


    @Override
    public final String getItemKey(int position) {
        // Positions index pendingArgs, not allScripts, so during a search they refer to the
        // filtered rows; column 2 holds the product name.
        return ((String[][]) pendingArgs)[position][2];
    }

    @Override
    public final String getItemText(int position) {
        // Column 0 of the displayed row holds the script content.
        return ((String[][]) pendingArgs)[position][0];
    }

    public final void searchByProduct(String keyword) {
        // An empty or unloaded cache returns before the display is touched, so the rows already
        // shown stay in place.
        if (allScripts == null || allScripts.length == 0) return;

        List<String[]> filtered = new ArrayList<>();
        // Case-sensitive substring match on the product name. For example, the keyword "Tea" keeps
        // rows named "Tea A" and "Green Tea" but not "tea cup". The kept rows are the same array
        // objects as in allScripts.
        for (String[] script : allScripts) {
            if (script.length > 1 && script[2] != null) {
                if (script[2].contains(keyword)) {
                    filtered.add(script);
                }
            }
        }

        showSearchResults(filtered);
    }

    public final void searchByScript(String keyword) {
        if (allScripts == null || allScripts.length == 0) return;

        // 1. 过滤数据
        List<String[]> filtered = new ArrayList<>();
        // Same substring match as the product search, but on the content column.
        for (String[] script : allScripts) {
            if (script.length > 0 && script[0] != null) {
                if (script[0].contains(keyword)) {
                    filtered.add(script);
                }
            }
        }
        // Unlike a product search, a content search also gives the adapter the keyword and resets
        // its range to (0, 0).
        showSearchResults(filtered);

        // 2. 同步更新适配器的搜索状态
        if (productAdapter != null) {
            // 更新适配器的搜索关键字
            productAdapter.keyword =  keyword;
            // 重置范围
            productAdapter.onRange(new IntPair(0, 0));

            productAdapter.notifyDataSetChanged();
        }
    }

    // 搜索结果展示
    public final void showSearchResults(List<String[]> filtered) {
        // Hides the info panel and shows the no-results text. The filtered rows then become both
        // the adapter items and pendingArgs, so adapter positions still match getItemKey and
        // getItemText.
        infoView.setVisibility(View.GONE);
        emptyView.setEmptyText("未搜索到相关内容");
        pendingArgs = filtered.toArray(new String[0][0]);
        productAdapter.items = (String[][]) pendingArgs;
        productAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();
        // Clearing the search undoes what onTagSelected, onItemSelected and showSearchResults
        // changed: flags, keywords, adapter keyword and range, the search bar, the info panel, the
        // empty text and the add button.
        if (viewId == R.id.clear_search_btn) {
            // 退出搜索状态
            isProductSearch = false;
            isScriptSearch = false;
            productKeyword = "";
            scriptKeyword = "";

            // 恢复数据
            BasicScripts<String[]> holder = scripts;
            // With no store, the display is restored to an empty list.
            String[][] restoredData = holder != null ? holder.getScriptsArray() : new String[0][0];
            pendingArgs = restoredData;
            productAdapter.items = restoredData; // 恢复完整数据

            productAdapter.keyword = "";       // 清除关键字
            productAdapter.onRange(null);           // 重置范围

            productAdapter.notifyDataSetChanged();
            if (searchLayout != null) {
                searchLayout.setVisibility(View.GONE);
            }

            infoView.setVisibility(View.VISIBLE);

            emptyView.setEmptyText("当前暂无商品讲解话术");

            View moreScriptsText = findViewById(R.id.add_fab);
            moreScriptsText.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 only reloads the list. Code 100 is the edit screen started by
        // onItemAction, whose result extras carry the new content, the product name and the
        // position it was opened for.
        if (requestCode == 2) {
            refreshList();
        } else if (requestCode == 100 && resultCode == RESULT_OK) {
            // 处理编辑返回的数据
            String editedScript = data.getStringExtra("script");
            String editedProductName = data.getStringExtra("productName");
            int editPosition = data.getIntExtra("editPosition", -1);

            // A missing editPosition reads as -1 and, like a null script or a missing store, skips
            // the update.
            if (editPosition != -1 && editedScript != null && scripts != null) {
                // 创建新的话术数据
                String[] newScriptData = new String[4];
                newScriptData[0] = editedScript;     // 新的content
                newScriptData[1] = "";
                newScriptData[2] = editedProductName; // 新的productName
                newScriptData[3] = "";
                if (isProductSearch || isScriptSearch) {
                    // 搜索状态：需要更新原始数据
                    String[] itemKey = ((String[][]) pendingArgs)[editPosition];
                    String identifier = itemKey[0];

                    // 在原始数据中查找对应位置
                    int originalIndex = -1;
                    for (int index = 0; index < allScripts.length; index++) {
                        if (allScripts[index][0].equals(identifier)) {
                            originalIndex = index;
                            break;
                        }
                    }

                    // Inserting before the old row shifts it down one place, so removing at index
                    // + 1 replaces it in place. For example, at index 3 the new row lands at 3 and
                    // the old one, now at 4, is removed.
                    if (originalIndex != -1) {
                        // 更新原始数据
                        scripts.insertScript(originalIndex, newScriptData);

                        scripts.removeScriptAt(originalIndex + 1);
                    }
                } else {
                    // 非搜索状态：直接更新显示数据
                    scripts.insertScript(editPosition, newScriptData);

                    scripts.removeScriptAt(editPosition + 1);

                }

                // 刷新显示
                allScripts = scripts.getScriptsArray();
                pendingArgs = allScripts;
                planManager.updatePlan(planDetails);

                // 重新应用搜索过滤
                productAdapter.items = allScripts;
                // The full list is shown first, then filtered again if a search with a non-empty
                // keyword is active.
                productAdapter.notifyDataSetChanged();
                if (isProductSearch && !productKeyword.isEmpty()) {
                    searchByProduct(productKeyword);
                } else if (isScriptSearch && !scriptKeyword.isEmpty()) {
                    searchByScript(scriptKeyword);
                }

            }
        }
    }

    @Override
    public final void onAiTermAdd() {
        // For one planSource value a notice dialog replaces the AI generation screen; otherwise
        // that screen is started with request code 1.
        if ("douyinzhibo".equals(planSource)) {
            AppUtils.showSimpleDialog(this, "提示", String.format(getString(R.string.ai_terms_note_text), getString(R.string.hint_type_product_desc)), "我知道了", "", null, null);
            return;
        }
        Intent intent = new Intent(this, SetAiProductDescActivity.class);
        intent.putExtra("platformId", planSource);
        intent.putExtra("planId", planId);
        intent.putExtra("pageType", pageType);
        startActivityForResult(intent, 1);
    }

    @Override
    public final void onCloseClicked() {
        // A missing store counts as the ERROR status. The screen closes at once unless the status
        // is ERROR while the plan still has scripts; in that case the user must confirm leaving
        // through a dialog.
        PlanScriptsInfo.ScriptsStatus status = scripts != null ? scripts.getStatus(false) : PlanScriptsInfo.ScriptsStatus.ERROR;
        if (status != PlanScriptsInfo.ScriptsStatus.ERROR || planDetails.getScriptsInfo().getTotalScriptCount() == 0) {
            finish();
            return;
        }

        AppUtils.showSimpleDialog(this, getString(R.string.dialog_title_give_up), getString(R.string.confirm_give_up_message, "商品讲解话术", 30), "确定", "取消", new DispatchingCallback(15, this), null);
    }

    @Override
    public final void onManualAdd() {
        // Started with request code 0, which none of this class's own onActivityResult branches
        // handle.
        Intent intent = new Intent(this, AddScriptActivity.class);
        intent.putExtra("type", scriptType);
        intent.putExtra("planId", planId);
        intent.putExtra("platformId", planSource);
        startActivityForResult(intent, 0);

    }

    @Override
    public final void onItemAction(View view) {
        refreshAdapter();
        // The clicked view's tag holds the row position in pendingArgs. It is sent as editPosition
        // so the code-100 result branch can find the row again, and the row's content and product
        // name prefill the editor.
        int position = (Integer) view.getTag();
        refreshAdapter();
        Intent intent = new Intent(this, EditScriptsActivity.class);
        intent.putExtra("showProductName", true);
        intent.putExtra("voiceId", planDetails.getVoiceId());
        intent.putExtra("initialScript", ((String[][]) pendingArgs)[position][0]);
        intent.putExtra("initialProductName", ((String[][]) pendingArgs)[position][2]);
        intent.putExtra("initialTag", "");
        intent.putExtra("pageType", pageType);
        intent.putExtra("planId", planId);
        intent.putExtra("showTag", false);
        intent.putExtra("type", scriptType);
        intent.putExtra("editPosition", position);
        startActivityForResult(intent, 100);
    }

    @Override
    public final void onTagSelected(String productName, String keyword) {
        searchLayout.setVisibility(View.VISIBLE);
        // productName is the label shown in the hint; refreshList and edits re-apply keyword,
        // the same filter as here.
        productKeyword = keyword;
        // isScriptSearch keeps its value; because the product branch is tested first, this product
        // search takes precedence.
        isProductSearch = true;
        searchHintView.setText("搜索商品: " + productName);
        searchByProduct(keyword);
    }

    @Override
    public final void onSaveScript(String target, String replacement) {
        // Replaces every occurrence of target in each displayed row's content; for example, target
        // "A" and replacement "B" turn "A and A" into "B and B". The other three columns are
        // copied, so every row needs at least four entries. If no content changed, nothing is
        // written.
        if (scripts != null && pendingArgs != null && ((String[][]) pendingArgs).length != 0) {
            String[][] originalScripts = (String[][]) pendingArgs;
            String[][] replacedScripts = new String[originalScripts.length][];
            boolean changed = false;
            for (int i = 0; i < originalScripts.length; i++) {
                String[] originalScript = originalScripts[i];
                String content = originalScript.length > 0 ? originalScript[0] : "";
                String replacedContent = content.replace(target, replacement);
                String[] replacedScript = new String[originalScript.length];
                replacedScript[0] = replacedContent;
                replacedScript[1] = originalScript[1];
                replacedScript[2] = originalScript[2];
                replacedScript[3] = originalScript[3];
                replacedScripts[i] = replacedScript;
                if (!content.equals(replacedContent)) {
                    changed = true;
                }
            }
            if (!changed) {
                return;
            }
            // During a search, each displayed row is found in the store by full-row equality and
            // swapped for its replacement, so hidden rows stay untouched.
            if (isProductSearch || isScriptSearch) {
                for (int i = 0; i < originalScripts.length; i++) {
                    int storeIndex = storeIndexOf(originalScripts[i]);
                    if (storeIndex != -1) {
                        scripts.removeScriptAt(storeIndex);
                        scripts.insertScript(storeIndex, replacedScripts[i]);
                    }
                }
            } else {
                // Without a search the displayed rows are the whole store in order, so that many
                // rows are removed and the replaced rows are prepended.
                scripts.removeScriptsUpTo(originalScripts.length);
                scripts.prependScripts(replacedScripts);
            }
            // pendingArgs is reset to the full store after the write.
            pendingArgs = scripts.getScriptsArray();
            planManager.updatePlan(planDetails);
            return;
        }
        // Reached when there is no store or when nothing is displayed.
        Logger.error("BaseAudioScriptsActivity", "replaceAllScripts: 数据异常");
    }

    /**
     * Returns the first store row that equals row element by element. An unknown row, or one whose
     * fields changed since it was displayed, gives -1, and duplicate rows always map to the first
     * copy.
     */
    private int storeIndexOf(String[] row) {
        String[][] all = scripts.getScriptsArray();
        for (int k = 0; k < all.length; k++) {
            if (Arrays.equals(all[k], row)) {
                return k;
            }
        }
        return -1;
    }

    @Override
    public final void updateItemText(int index, String newText) {
        // index points into pendingArgs; an index past its end, a missing store or missing display
        // data is logged and ignored.
        if (scripts == null || pendingArgs == null || ((String[][]) pendingArgs).length <= index) {
            Logger.error("BaseAudioScriptsActivity", "replaceSingleScript: 数据异常");
            return;
        }

        String[][] originalScripts = (String[][]) pendingArgs;
        String[] originalScript = originalScripts[index];

        // 仅替换话术内容，其他字段保留
        String[] updatedScript = new String[originalScript.length];
        updatedScript[0] = newText;
        updatedScript[1] = originalScript[1];
        updatedScript[2] = originalScript[2];
        if (originalScript.length > 3) {
            updatedScript[3] = originalScript[3];
        }

        // In search mode the displayed index is mapped to the store by full-row match; otherwise
        // it is used directly, because the display is then the full list.
        int storeIndex = (isProductSearch || isScriptSearch) ? storeIndexOf(originalScript) : index;
        if (storeIndex == -1) {
            Logger.error("BaseAudioScriptsActivity", "replaceSingleScript: 数据异常");
            return;
        }
        // Removing and then inserting at the same index replaces the row without moving any other
        // row.
        scripts.removeScriptAt(storeIndex);
        scripts.insertScript(storeIndex, updatedScript);

        // 刷新UI
        pendingArgs = scripts.getScriptsArray(); // 重新获取完整数据
        planManager.updatePlan(planDetails);
    }

    @Override
    public final void onItemSelected(String searchKeyword) {
        // 1. 显示搜索布局
        searchLayout.setVisibility(View.VISIBLE);

        // 2. 记录搜索关键字并标记为话术搜索
        scriptKeyword = searchKeyword;
        // Switching to a content search clears the product flag, so refreshList and edit results
        // apply this filter again.
        isProductSearch = false;
        isScriptSearch = true;

        // 3. 更新搜索提示文本
        String searchPrompt = "搜索内容: " + searchKeyword;
        searchHintView.setText(searchPrompt);

        // 4. 执行话术搜索
        searchByScript(searchKeyword);
    }

}
