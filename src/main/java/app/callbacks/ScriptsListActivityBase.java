/*
 * Base for screens that list scripts of one kind; each row is a String array whose entry 0 is the
 * script text and entry 1 its tags. loadData fetches the block from the plan and keeps two views
 * of it: allRows, the full array, and pendingArgs, the rows the adapter shows. Filtering by tag or
 * text narrows pendingArgs to the matching rows. Edits, deletions and word replacements are
 * written back to the block and saved through planManager.updatePlan. Results from the add, AI and
 * edit screens come back through onActivityResult, which reloads the list and reapplies any active
 * search.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.AddScriptActivity;
import com.garrato.af_pub.activity.AiPromotionScriptsActivity;
import com.garrato.af_pub.activity.EditScriptsActivity;
import com.garrato.af_pub.activity.EmptyView;
import com.garrato.af_pub.activity.SetAiAfterSaleInfoActivity;
import com.garrato.af_pub.activity.SetAiCustomizeInfoActivity;
import com.garrato.af_pub.activity.SetAiTransitionInfoActivity;
import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;
import com.garrato.af_pub.view.SimpleParagraphInfoView;

import java.util.ArrayList;

import app.adapters.ScriptListAdapter;
import app.common.AppUtils;
import app.media.seek.DispatchingCallback;

public abstract class ScriptsListActivityBase extends BaseAudioScriptsActivity {
    public ScriptListAdapter adapter;
    public BasicScripts<String[]> scripts;
    public EmptyView emptyView;
    public LinearLayout emptyLayout;
    public SimpleParagraphInfoView infoView;
    public RelativeLayout searchBar;
    public TextView searchHintText;
    /**
     * These search strings and flags survive list reloads, because refreshList and
     * onActivityResult reapply the active filter from them.
     */
    public String searchTag = "";
    public String searchText = "";
    public boolean searchingByTag = false;
    public boolean searchingByText = false;
    /**
     * Full row array from the last load. Filtered rows in pendingArgs are the same array objects,
     * which updateItemText relies on.
     */
    public String[][] allRows;
    @Override public void initViews() {
        super.initViews();
        searchBar = (RelativeLayout) findViewById(R.id.search_bar_layout);
        searchHintText = (TextView) findViewById(R.id.search_hint_text);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_list_text);
        infoView = (SimpleParagraphInfoView) findViewById(R.id.info_view);
        emptyView = (EmptyView) findViewById(R.id.empty_text);
        // This activity is the clear button's click listener; onClick resets the search.
        findViewById(R.id.clear_search_btn).setOnClickListener(this);
    }

    @Override public final void loadData() {
        // Type 999 looks the block up by scriptsTypeName instead of by type number.
        if (scriptType == 999) {
            scripts = scriptsInfo.getScriptsBlockByName(scriptsTypeName);
        } else {
            scripts = scriptsInfo.getScriptsBlockByType(scriptType);
        }
        if (scripts != null) {
            String[][] all = scripts.getScriptsArray();
            allRows = all;
            pendingArgs = all;
        } else {
            // A missing block becomes an empty 0 by 0 array, so the adapter and the filters get
            // rows instead of null.
            String[][] empty = new String[0][0];
            allRows = empty;
            pendingArgs = empty;
        }
        adapter = new ScriptListAdapter(this, (String[][]) pendingArgs, 0);
        scriptListView.setEmptyView(emptyLayout);
        scriptListView.setAdapter(adapter);
        scriptAdapter = adapter;
    }

    @Override public final void refreshList() {
        if (scripts != null) {
            // Reloads from the block each time. An active tag search is reapplied even when the
            // tag is empty, but a text search is reapplied only if its text is not empty.
            String[][] all = scripts.getScriptsArray();
            allRows = all;
            pendingArgs = all;
            if (searchingByTag) {
                filterByTag(searchTag);
                return;
            }
            if (searchingByText && !searchText.isEmpty()) {
                filterByText(searchText);
                return;
            }
            adapter.items = (String[][]) pendingArgs;
            adapter.notifyDataSetChanged();
        }
    }

    @Override public final void onItemSelected(String scriptContent) {
        searchBar.setVisibility(View.VISIBLE);
        searchText = scriptContent;
        searchingByText = true;
        // A text search replaces any tag search, since refreshList checks the tag flag first.
        searchingByTag = false;
        searchHintText.setText("搜索内容: ".concat(scriptContent));
        filterByText(scriptContent);
    }

    @Override public final void onTagSelected(String tagLabel, String tagName) {
        searchBar.setVisibility(View.VISIBLE);
        searchTag = tagName;
        searchingByTag = true;
        // The hint shows the label, while searchTag and this first filter use the name. refreshList
        // filters by searchTag later.
        searchHintText.setText("搜索标签: " + tagLabel);
        filterByTag(tagName);
    }

    @Override public final void onItemAction(View row) {
        refreshAdapter();
        // The row's tag holds its position in the shown list, which may be filtered. For request
        // 100, onActivityResult maps that position back to the full list.
        int pos = (Integer) row.getTag();
        refreshAdapter();
        Intent intent = new Intent(this, EditScriptsActivity.class);
        intent.putExtra("showProductName", false);
        intent.putExtra("voiceId", planDetails.getVoiceId());
        intent.putExtra("initialScript", ((String[][]) pendingArgs)[pos][0]);
        intent.putExtra("initialProductName", "");
        intent.putExtra("initialTag", ((String[][]) pendingArgs)[pos][1]);
        intent.putExtra("pageType", pageType);
        intent.putExtra("planId", planId);
        intent.putExtra("showTag", true);
        intent.putExtra("type", scriptType);
        intent.putExtra("editPosition", pos);
        startActivityForResult(intent, 100);
    }

    @Override public final void onCloseClicked() {
        // A null block counts as ERROR, so leaving asks for confirmation whenever the plan holds
        // any scripts at all. Otherwise the screen closes at once.
        PlanScriptsInfo.ScriptsStatus status = scripts != null ? scripts.getStatus(false) : PlanScriptsInfo.ScriptsStatus.ERROR;
        if (status == PlanScriptsInfo.ScriptsStatus.ERROR && planDetails.getScriptsInfo().getTotalScriptCount() != 0) {
            AppUtils.showSimpleDialog(this, getString(R.string.dialog_title_give_up),
                    getString(R.string.confirm_give_up_message, getDefaultTitle(), getMaxScriptCount()),
                    "确定", "取消", new DispatchingCallback(10, this), null);
        } else {
            finish();
        }
    }

    @Override public final void onAiTermAdd() {
        // For the one plan source matched here, the AI setup screens are not opened. A notice is
        // shown instead, with a hint for page type 1, 3 or 4 filled into its format string.
        boolean isDouyinzhibo = "douyinzhibo".equals(planSource);
        if (isDouyinzhibo) {
            String hint = null;
            String msg = getString(R.string.ai_terms_note_text);
            switch (getPageType()) {
                case 1:
                    hint = getString(R.string.hint_type_transition);
                    break;
                case 3:
                    hint = getString(R.string.hint_type_promotion);
                    break;
                case 4:
                    hint = getString(R.string.hint_type_after_sale);
                    break;
            }
            AppUtils.showSimpleDialog(this, "提示", String.format(msg, hint), "我知道了", "", null, null);
            return;
        }
        // Subclasses can override shouldBlockSetup to stop here; the base version never blocks.
        if (shouldBlockSetup()) {
            return;
        }
        Class<?> target = null;
        int aiPageType = getPageType();
        if (aiPageType == 1) {
            target = SetAiTransitionInfoActivity.class;
        } else if (aiPageType == 3) {
            target = AiPromotionScriptsActivity.class;
        } else if (aiPageType == 4) {
            target = SetAiAfterSaleInfoActivity.class;
        } else if (aiPageType == 999) {
            target = SetAiCustomizeInfoActivity.class;
        }
        // Page types other than 1, 3, 4 and 999 leave target null, and nothing is opened.
        if (target != null) {
            Intent intent = new Intent(this, target);
            intent.putExtra("platformId", planSource);
            intent.putExtra("planId", planId);
            intent.putExtra("pageType", pageType);
            if (scriptType == 999) {
                intent.putExtra("scriptsTypeName", scriptsTypeName);
            }
            // Request code 1 refreshes the list in onActivityResult whatever the result code.
            startActivityForResult(intent, 1);
        }
    }

    @Override public final void onManualAdd() {
        Intent intent = new Intent(this, AddScriptActivity.class);
        intent.putExtra("type", scriptType);
        intent.putExtra("planId", planId);
        intent.putExtra("scriptsTypeName", scriptsTypeName);
        if (scriptType == 999) {
            intent.putExtra("scriptsTypeName", scriptsTypeName);
        }
        // Request code 0 refreshes the list only on RESULT_OK.
        startActivityForResult(intent, 0);
    }

    public boolean shouldBlockSetup() {
        return false;
    }

    public abstract int getPageType();

    public final void filterByTag(String selectedTag) {
        // With no row array the method returns early. An empty array still updates the adapter.
        if (allRows == null) {
            return;
        }
        ArrayList<String[]> matched = new ArrayList<>();
        for (String[] row : allRows) {
            // A non-empty tag keeps rows whose tag string contains it as a substring, so tag "new"
            // also keeps a row tagged "renewed". Rows with no entry 1 are left out.
            if (!selectedTag.isEmpty()) {
                String tags = row.length > 1 ? row[1] : null;
                if (tags != null && tags.contains(selectedTag)) {
                    matched.add(row);
                }
            } else {
                // an empty tag selects the untagged rows
                String tags = row[1];
                if (tags == null || tags.isEmpty()) {
                    matched.add(row);
                }
            }
        }
        showFilteredList(matched);
    }

    /**
     * Keeps rows whose text contains the keyword, case-sensitively. The keyword reaches the
     * adapter only after the filtered rows are in place.
     */
    public final void filterByText(String keyword) {
        if (allRows == null) {
            return;
        }
        ArrayList<String[]> matched = new ArrayList<>();
        for (String[] row : allRows) {
            String content = row.length > 0 ? row[0] : null;
            if (content != null && content.contains(keyword)) {
                matched.add(row);
            }
        }
        showFilteredList(matched);
        if (adapter != null) {
            adapter.keyword = keyword;
            adapter.onRange(new IntPair(0, 0));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Switches to search-result display: the info view is hidden and the empty text becomes the
     * no-results message. The list is a new array, but its rows are the same arrays as in allRows.
     */
    public final void showFilteredList(ArrayList<String[]> filtered) {
        infoView.setVisibility(View.GONE);
        emptyView.setEmptyText("未搜索到相关内容");
        String[][] copy = filtered.toArray(new String[0][0]);
        pendingArgs = copy;
        adapter.items = (String[][]) pendingArgs;
        adapter.notifyDataSetChanged();
    }

    /**
     * pos indexes the shown list. The array the block returns becomes the shown list, and the plan
     * is saved.
     */
    @Override public final void refreshItem(int pos) {
        if (scripts != null) {
            String[][] updated = scripts.removeScriptAt(pos);
            pendingArgs = updated;
            adapter.items = (String[][]) pendingArgs;
            adapter.notifyDataSetChanged();
            planManager.updatePlan(planDetails);
        }
    }

    @Override public final String getItemText(int pos) {
        return ((String[][]) pendingArgs)[pos][0];
    }

    /**
     * Edits the text of the shown rows in place. Because they share arrays with allRows, the full
     * list sees the same change. While a search is active the write-back uses allRows, so rows
     * hidden by the filter are written too.
     */
    @Override public final void onSaveScript(String oldWord, String newWord) {
        if (scripts != null && pendingArgs != null && ((String[][]) pendingArgs).length > 0) {
            for (String[] row : (String[][]) pendingArgs) {
                row[0] = row[0].replace(oldWord, newWord);
            }
            String[][] rows = (searchingByTag || searchingByText) ? allRows : (String[][]) pendingArgs;
            scripts.removeScriptsUpTo(rows.length);
            scripts.prependScripts(rows);
            planManager.updatePlan(planDetails);
        }
    }

    @Override public final void updateItemText(int pos, String newText) {
        if (scripts != null) {
            String[] shown = ((String[][]) pendingArgs)[pos];
            int fullPos = pos;
            if (searchingByTag || searchingByText) {
                // Shown rows are the same arrays as in allRows, so find its index in the full list.
                fullPos = -1;
                for (int i = 0; i < allRows.length; i++) {
                    // Rows are compared with == rather than equals, so rows with the same text
                    // stay distinct. A result of -1 leaves the block as it is, though the plan is
                    // still saved.
                    if (allRows[i] == shown) {
                        fullPos = i;
                        break;
                    }
                }
            }
            if (fullPos != -1) {
                // Inserting first pushes the old row to fullPos + 1, where it is then removed. The
                // new row takes its place and keeps the old tag.
                scripts.insertScript(fullPos, new String[]{newText, shown[1]});
                scripts.removeScriptAt(fullPos + 1);
            }
            planManager.updatePlan(planDetails);
        }
    }

    @Override public final void onPrepareData() {
        // The player's active id is used as the row position to highlight.
        int offset = audioPlayer.activeId;
        adapter.playingPosition = offset;
        adapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
    }

    @Override public final String getItemKey(int pos) {
        return "";
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 with any result, or request 0 with RESULT_OK, just reloads the list. Request
        // 100 with RESULT_OK applies an edit, and any other result is ignored; for example,
        // request 0 returning RESULT_CANCELED changes nothing.
        if ((requestCode != 0 || resultCode != RESULT_OK) && requestCode != 1) {
            if (requestCode == 100 && resultCode == RESULT_OK) {
                String newScript = data.getStringExtra("script");
                String newTag = data.getStringExtra("tag");
                // The position is -1 when the extra is missing. In that case, or with no script
                // text or no block, nothing changes.
                int editPos = data.getIntExtra("editPosition", -1);
                if (editPos != -1 && newScript != null && scripts != null) {
                    if (searchingByTag || searchingByText) {
                        // the position refers to the filtered list; find the row in the full list
                        String originalText = ((String[][]) pendingArgs)[editPos][0];
                        int fullIndex = -1;
                        for (int i = 0; i < allRows.length; i++) {
                            // Matching is by text, so the first row in the full list with the same
                            // text is the one replaced.
                            if (allRows[i][0].equals(originalText)) {
                                fullIndex = i;
                                break;
                            }
                        }
                        if (fullIndex != -1) {
                            scripts.insertScript(fullIndex, new String[]{newScript, newTag});
                            scripts.removeScriptAt(fullIndex + 1);
                        }
                    } else {
                        // Without a search, the edit position already indexes the full list.
                        scripts.insertScript(editPos, new String[]{newScript, newTag});
                        scripts.removeScriptAt(editPos + 1);
                    }
                    // Both arrays are reloaded from the block after the change. The active search
                    // is then reapplied so the filtered view shows the edited row.
                    String[][] all = scripts.getScriptsArray();
                    allRows = all;
                    pendingArgs = all;
                    planManager.updatePlan(planDetails);
                    adapter.items = (String[][]) pendingArgs;
                    adapter.notifyDataSetChanged();
                    if (searchingByTag) {
                        filterByTag(searchTag);
                    } else if (searchingByText && !searchText.isEmpty()) {
                        filterByText(searchText);
                    }
                }
            }
        } else {
            refreshList();
        }
    }

    @Override public void onClick(View v) {
        super.onClick(v);
        // super.onClick runs first for every view; only the clear button gets past here.
        if (v.getId() != R.id.clear_search_btn) {
            return;
        }
        searchingByTag = false;
        searchingByText = false;
        searchTag = "";
        searchText = "";
        // Restores the full list from the block, along with the default empty text, the info view
        // and the add button.
        pendingArgs = scripts.getScriptsArray();
        adapter.items = (String[][]) pendingArgs;
        adapter.keyword = "";
        adapter.onRange(null);
        adapter.notifyDataSetChanged();
        if (searchBar != null) {
            searchBar.setVisibility(View.GONE);
        }
        infoView.setVisibility(View.VISIBLE);
        emptyView.setEmptyText("当前暂无商品讲解话术");
        findViewById(R.id.add_fab).setVisibility(View.VISIBLE);
    }
}
