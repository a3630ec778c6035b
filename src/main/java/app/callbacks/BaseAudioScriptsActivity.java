/*
 * Backs a screen that edits a plan's list of script texts: it loads the plan, creates an audio
 * manager, adds a hidden tag-search overlay and a "more" popup, and routes all button clicks
 * through one onClick. Subclasses supply the data, row access, list refresh and the add, save and
 * close actions. Search and replace share matchList, matchIndex, searchText and replaceText, and
 * push the active term and match to the adapter. onCreate must run first, because it fills
 * planDetails, scriptsInfo and the overlay views that later handlers use without checks.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import app.audio.scripts.ScriptsAudioHelper;
import base.BaseActivity;
import app.common.AppUtils;
import app.common.AudioGenerationManager;
import app.common.HttpUtils;
import app.common.Logger;
import app.text.TextChangeCallback;
import app.callbacks.MultiTypeHandler;
import app.plans.MultiRoleHolder;
import app.sync.EventChannel;
import app.text.StringUtils;

import com.google.gson.JsonObject;
import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.CommonBtn;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;
import com.garrato.af_pub.utils.FlowLayout;
import com.garrato.af_pub.view.SimpleParagraphTipsView;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Subclasses must set scriptAdapter to an adapter that also implements ListSink, because the
 * count, highlight and refresh paths all cast it.
 */
public abstract class BaseAudioScriptsActivity extends BaseActivity implements View.OnClickListener {
// ==================== 配置常量 ====================

    /**
     * 滚动和动画配置
     */
    private static final int SCROLL_DURATION_MS = 500;           // 滚动到匹配项的动画时长（毫秒）

    /**
     * 弹窗菜单配置
     */
    private static final int MORE_MENU_ELEVATION_DP = 16;        // 弹窗菜单的阴影高度，营造立体感

    /**
     * Read in isVoiceIdValid from the "common_settings" preferences; while it is unset (default
     * false), the create flow shows the example-voice tips instead of auditioning.
     */
    private static final String EXAMPLE_VOICE_TIPS_KEY = "if_show_example_voice_tips";  // SharedPreferences中标记是否显示过示例音色提示的key


    private static final String TAG = "BaseAudioScriptsActivity";
    //标签单选项
    private static final String NO_TAG = "无标签";


    /**
     * 当前进度：本次已生成的数量
     */
    public int doneCount;

    /**
     * 本次需要生成的总数量
     */
    public int totalCount;

    /**
     * 当前正在处理的词条文本
     */
    public String currentScript;
    /**
     * Set together with currentScript from the row whose rewrite button was pressed.
     */
    public String currentScriptId;

    //界面布局/控件
    /**
     * 主内容区
     */
    public LinearLayout contentLayout;
    public ListView scriptListView;

    public SimpleParagraphTipsView tipsView;

    /**
     * 音色首次使用引导弹窗
     */
    public SimpleParagraphTipsView exampleVoiceTips;
    public View moreMenuView;
    public PopupWindow moreMenu;

    /**
     * 标签搜索容器 (FrameLayout，承载 tag_search_layout)
     */
    public FrameLayout tagSearchContainer;

    /**
     * 标签搜索布局 R.layout.tag_search_layout
     */
    public View tagSearchView;
    public EditText tagSearchInput;
    /**
     * 标签容器
     */
    public FlowLayout tagContainer;
    public TextView tagSearchTitle;


    public LinearLayout searchPanel;
    public EditText searchInput;
    public EditText replaceInput;
    public TextView replacePrevButton;
    public TextView replaceNextButton;
    public TextView replaceCurrentButton;
    public TextView replaceAllButton;

    /**
     * Term that searchMatches looks for; resetSearch sets it back to empty along with the input
     * box.
     */
    public String searchText = "";
    public String replaceText = "";

    /**
     * 当前方案信息
     */
    public PlanDetails planDetails;
    public PlanScriptsInfo scriptsInfo;
    //传参
    public String planId;
    public int scriptType;
    public String pageType;
    public String scriptsTypeName;
    public String planSource;
    /**
     * 主线程Handler，用于将后台线程的任务切换到主线程执行
     * 常用场景：
     * <p>
     *     <li>UI更新（TextView.setText、RecyclerView.notifyDataSetChanged等）</li>
     *     <li>Toast和弹窗展示</li>
     *     <li>延迟执行UI操作</li>
     * </p>
     * <p>
     *     使用方式：mainHandler.post(runnable) 或 mainHandler.postDelayed(runnable, delay)
     * </p>
     * <p>
     *     注意：在后台线程中直接操作UI会导致异常，必须通过此Handler切换到主线程
     * </p>
     */
    public final Handler mainHandler =  new Handler(Looper.getMainLooper());

    /**
     * 列表适配器
     */
    public BaseAdapter scriptAdapter;

    /**
     * 音频生成与播放
     */
    public AudioGenerationManager audioPlayer;

    //功能性

    public EventChannel defaultCache;
    public final ArrayList tagItems =  new ArrayList();
    public final ArrayList recentItems =  new ArrayList();

    /**
     * 单线程 Executor
     */
    public ExecutorService executor;


    //扩展位
    /**
     * 方案数据管理
     */
    public MultiRoleHolder planManager;


    /**
     * 当前匹配列表（存储所有匹配的列表位置和起始下标）
     */
    public final ArrayList matchList =  new ArrayList();
    /**
     * 当前选中的匹配项索引
     */
    public int matchIndex = -1;

    public Object[] pendingArgs;
    /**
     * 重写多个脚本的通用方法
     */
    public final void rewriteMultiple(){
        // Requests at most three rewrites per call; for example, totalCount 10 and doneCount 9
        // give a batch of 1.
        int remainingCount = totalCount - doneCount;
        int batchSize = Math.min(remainingCount, 3);

        // Nothing is left to request, so it waits 300 ms and posts ScriptsActivityTask modes 3 and
        // 2 to the UI thread instead of sending anything.
        if (batchSize <= 0) {
            AppUtils.sleepInBackground(300);
            runOnUiThread(new ScriptsActivityTask(this,3));
            runOnUiThread(new ScriptsActivityTask(this,2));
            return;
        }

        // Maps scriptType to the request's type code; 999 sends "5", and any value not listed
        // leaves type blank.
        String type = "";
        if (scriptType == 1) {
            type = "1";
        } else if (scriptType == 2) {
            type = "2";
        } else if (scriptType == 3) {
            type = "3";
        } else if (scriptType == 999) {
            type = "5";//自定义口播类型
        } else if (scriptType == 4) {
            type = "4";
        }

        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.addProperty("script", currentScript);
        body.addProperty("count", batchSize);

        // ScriptGenerationCallback mode 0 receives the rewrite response for this batch.
        HttpUtils.postJson("/api/c/rewrite-proxy/rewrite-multiple", body.toString(), new ScriptGenerationCallback(this,0));
    }
    /**
     * Closes the replace panel, brings back the rewrite bar, and clears the term and highlight
     * held by the adapter.
     */
    public final void resetSearch(){
        searchPanel.setVisibility(View.GONE);
        findViewById(R.id.rewriteLayout).setVisibility(View.VISIBLE);
        if (searchPanel.getVisibility() == View.GONE) {
            searchText="";
            searchInput.setText("");
            ((ListSink) scriptAdapter).onMessage("");
            ((ListSink) scriptAdapter).onRange(null);
            ((ListSink) scriptAdapter).notifyDataSetChanged();
        }
    }
    /**
     * Inflates with tagContainer as the parent only for layout params (attach is false); the
     * caller adds the view itself.
     */
    public final View createTagView(String text, String tag) {
        View tagView = LayoutInflater.from(this).inflate(
                R.layout.item_tag_background, tagContainer, false);
        CommonBtn btnTag = tagView.findViewById(R.id.btnTag);
        btnTag.setText(text);

        // ActionClickListener mode 5 receives both the label shown and the tag value, which differ
        // only for the no-tag entry.
        tagView.setOnClickListener(new ActionClickListener(this,text,tag,5));

        return tagView;
    }

    public abstract void refreshItem(int position);

    /**
     * 弹窗消失
     */
    public final void dismissMenu() {
        // moreMenu is created in onCreate, and isShowing stops a dismiss on a menu that is already
        // hidden.
        if (moreMenu != null && moreMenu.isShowing()) {
            moreMenu.dismiss();
        }
    }
    /**
     * 手动添加
     */
    public abstract void onManualAdd();
    /**
     * AI话术
     */
    public abstract void onAiTermAdd();

    /**
     * 获取页面布局资源ID
     * 子类必须实现，返回对应的布局文件
     */
    public abstract int getLayoutResId();
    /**
     * 获取默认标题
     */
    public abstract String getDefaultTitle();

    /**
     * 获取项目总数
     */
    public abstract int getMaxScriptCount();

    /**
     * 获取指定位置项目的ID
     */
    public abstract String getItemKey(int pos);

    /**
     * 获取指定位置项目的文本内容
     */
    public abstract String getItemText(int pos);

    /**
     * 更新指定位置项目的文本内容
     */
    public abstract void updateItemText(int pos, String newText);


    /**
     * 刷新列表
     */
    public abstract void refreshList();

    /**
     * 加载数据
     */
    public abstract void loadData();

    /**
     * 关闭标签搜索并更新空状态
     */
    public final void updateEmptyState() {
        // tagSearchContainer is built in onCreate, so this returns early if it runs before that.
        View emptyView = tagSearchContainer;
        if (emptyView == null) return;
        emptyView.setVisibility(View.GONE);
        // Hides the keyboard that btnSearchTag opened for tagSearchInput.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(tagSearchInput.getWindowToken(), 0);
        }
        scriptListView.setVisibility(View.VISIBLE);
        View emptyTextView = findViewById(R.id.emptyTextView);
        if (emptyTextView != null && scriptAdapter != null) {
            // With no rows, the list is hidden and emptyTextView shown; with rows, the reverse.
            if (((ListSink) scriptAdapter).getCount() == 0) {
                scriptListView.setVisibility(View.GONE);
                emptyTextView.setVisibility(View.VISIBLE);
            } else {
                scriptListView.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.GONE);
            }
        }
    }


    public abstract void onTagSelected(String text,String tag);
    public abstract void onSaveScript(String text,String tag);
    public abstract void onItemSelected(String text);
    public abstract void onPrepareData();

    public abstract void onItemAction(View v);

    /**
     * 返回按钮和返回键：关闭页面（话术未达要求时先确认放弃）
     */
    public abstract void onCloseClicked();


    //页面刷新
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes after request 0 only on RESULT_OK, but after request 1 whatever the result.
        if ((requestCode == 0 && resultCode == RESULT_OK)
                ||requestCode == 1
        ) {
            refreshList();
        }
    }
    //点击事件
    @Override
    public void onClick(View v) {
        // Row buttons use their own ids; they are remapped first so that each shares the branch of
        // the matching toolbar button.
        int id = v.getId();
        // The list rows (layout_list_item_script, ScriptListAdapter) hand their clicks here with
        // their own ids; each stands for the row button it shows.
        if (id == R.id.item_script_delete) {
            id = R.id.btnDelete;
        } else if (id == R.id.item_script_edit) {
            id = R.id.btnSave;
        } else if (id == R.id.item_script_audition) {
            id = R.id.btnGenerateAudio;
        } else if (id == R.id.item_script_proofread) {
            id = R.id.btnRewrite;
        }
        
        // btnAdd is routed to onCloseClicked.
        if (id == R.id.btnAdd) {
            onCloseClicked();
            
        } else if (id == R.id.PopupAddManual) {
            onManualAdd();
          
        } else if (id == R.id.PopupAddAi) {
            // planSource comes from the plan's platform id; "unknown" blocks AI scripts with an
            // information dialog.
            if (Objects.equals(planSource, "unknown")){
                AppUtils.showConfirmDialog(this,"提示", StringUtils.buildMessage("请设置", getString(R.string.sdac_aliyun_btn), "后再使用AI话术功能"),"知道了","",null,null);
            }else {
                onAiTermAdd();
            }
            
        } else if (id == R.id.btnDelete) {
            // Stops any playing audio before confirming; the row position comes from the view tag,
            // which must hold an Integer.
            refreshAdapter();
            int position = (Integer) v.getTag();
            AppUtils.showConfirmDialog(this, 
                getString(R.string.message_dialog_title_confirm), 
                "确定要删除该条目吗？", 
                "确定", "取消",
                    new ItemSaveAction(this,position), null);
            
        } else if (id == R.id.btnSave) {
            onItemAction(v);

        }else if (id == R.id.btnStartRewrite){
            onItemAction(v);

        } else if (id == R.id.btnRewrite) {
            // Remembers the chosen row so that the rewrite started from the number dialog
            // (MultiActionCallback mode 3) knows its source text and id.
            int position = (Integer) v.getTag();
            currentScript = getItemText(position);
            currentScriptId = getItemKey(position);
            AppUtils.showEditNumberDialog(this,3,
                new MultiActionCallback(this,3));

        } else if (id == R.id.btnGenerateAudio) {
            int position = (Integer) v.getTag();
            // With no token, it offers login (MultiActionCallback mode 1) instead of generating
            // audio.
            if (AppUtils.getToken(this).isEmpty()){
                AppUtils.showConfirmDialog(this, getString(R.string.dialog_error_title), getString(R.string.dialog_voice_login_message), "立即登录",
                        "稍后再说",new MultiActionCallback(this,1), null);
            }else {
                // isVoiceIdValid may show a dialog or tips and return false, in which case nothing
                // is generated here.
                if(isVoiceIdValid(position)){
                    String text = getItemText(position);
                    boolean isCreateMode = Objects.equals(pageType, "create");
                    audioPlayer.generateSegments(text, position, isCreateMode, new ScriptGenerationCallback(this,1));
                }
            }
            
            
        } else if (id == R.id.btnReplace) {
            dismissMenu();
            // The replace panel only opens when there is at least one script to search.
            if (((ListSink) scriptAdapter).getCount() == 0) {
                AppUtils.showConfirmDialog(this, "提示", "请先通过“手动话术”或“AI话术”添加话术后再进行名词替换", "知道了", "", null, null);
                return;
            }
            searchPanel.setVisibility(View.VISIBLE);
            findViewById(R.id.rewriteLayout).setVisibility(View.GONE);

        } else if (id == R.id.btnSearchTag) {
            dismissMenu();
            if (((ListSink) scriptAdapter).getCount() == 0) {
                AppUtils.showConfirmDialog(this, "提示", "请先通过“手动话术”或“AI话术”添加话术后再进行搜索", "知道了", "", null, null);
                return;
            }
            if (tagSearchContainer == null || contentLayout == null) return;
            // Posts ScriptsActivityTask mode 0 after 100 ms on a Handler bound to this thread.
            new Handler().postDelayed(new ScriptsActivityTask(this,0),100);

            findViewById(R.id.layoutBottomActions).setVisibility(View.GONE);

            tagSearchContainer.setVisibility(View.VISIBLE);

            tagContainer.removeAllViews();

            String[] tags;
            // Type 2 lists product tags from scriptsInfo; any other type lists the plan's tags.
            if (scriptType == 2) {
                tagSearchTitle.setText("商品搜索");
                tags = scriptsInfo.getProductDescriptionTags();
            } else {
                tagSearchTitle.setText("标签搜索");
                tags = scriptsInfo.getTags(true);
            }

            if (tags != null && tags.length != 0) {
                for (String tag : tags) {
                    View tagView;
                    // This padded entry is shown as NO_TAG and filters with an empty tag.
                    if (Objects.equals(tag, "无标签  ")){
                        tagView = createTagView(NO_TAG,"");
                    }else {
                        tagView = createTagView(tag,tag);
                    }
                    tagContainer.addView(tagView);
                }
            } else {
                // Without tags, a small grey note is shown in place of chips.
                TextView emptyTipView = new TextView(this);
                if (scriptType == 2) {
                    emptyTipView.setText("该方案内暂无商品");
                } else {
                    emptyTipView.setText("该方案内暂无标签");
                }
                emptyTipView.setTextColor(
                        getResources().getColor(R.color.share_delete_text));
                emptyTipView.setTextSize(12);

                tagContainer.addView(emptyTipView);
            }

            // Focuses the tag input and asks for the keyboard, then hides the list and the rewrite
            // bar behind the overlay.
            tagSearchInput.requestFocus();
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(tagSearchInput, InputMethodManager.SHOW_IMPLICIT);
            }
            
            scriptListView.setVisibility(View.GONE);
            findViewById(R.id.rewriteLayout).setVisibility(View.GONE);


        } else if (id == R.id.btnReplacePrev) {
            moveMatch(false);

        } else if (id == R.id.btnReplaceNext) {
            moveMatch(true);

        } else if (id == R.id.btnReplaceCurrent) {
            // Replaces only the selected match. For example, in "abcab" with search "ab" and
            // replacement "xyz", the match at 0 gives "xyzcab".
            replaceText = StringUtils.getTrimmedText(replaceInput);
            if (TextUtils.isEmpty(replaceText)) {
                Toast.makeText(this, "请输入替换内容", Toast.LENGTH_SHORT).show();
                return;
            }

            if (matchList.isEmpty() || matchIndex < 0) {
                Toast.makeText(this, "没有可替换的内容", Toast.LENGTH_SHORT).show();
                return;
            }

            // first is the item position and second is the offset of the match within that item's
            // text.
            IntPair match = (IntPair) matchList.get(matchIndex);
            int realIndex = match.first;

            String text = getItemText(realIndex);
            int replaceLen = searchText.length();
            int start = match.second;

            String newText =
                    text.substring(0, start)
                            + replaceText
                            + text.substring(start + replaceLen);

            // The item is updated, the list refreshed, the adapter told of the new text, and the
            // plan saved through planManager.
            updateItemText(realIndex, newText);

            refreshList();
            
            ((ListSink) scriptAdapter).onWarning(newText);
            planManager.updatePlan(planDetails);
            

            matchList.remove(matchIndex);

            // Later matches in the same item move by the change in length.
            int delta = replaceText.length() - replaceLen;
            for (int i = 0; i < matchList.size(); i++) {
                IntPair other = (IntPair) matchList.get(i);
                if (other.first == realIndex && other.second > start) {
                    matchList.set(i, new IntPair(other.first, other.second + delta));
                }
            }

            // If the last entry was removed, the index moves back to the new last one; otherwise
            // it stays and now points at the following match.
            if (matchIndex >= matchList.size()) {
                matchIndex = matchList.size() - 1;
            }

            // When no matches remain, the selection resets to -1 and the highlight is cleared.
            if (matchList.isEmpty()) {
                matchIndex = -1;
                ((ListSink) scriptAdapter).onRange(null);
            } else {
                IntPair next = (IntPair) matchList.get(matchIndex);
                ((ListSink) scriptAdapter).onRange(next);
                scrollToMatch(next.first);
            }

            if (!matchList.isEmpty()) {
                IntPair next = (IntPair) matchList.get(matchIndex);
                ((ListSink) scriptAdapter).onRange(next);
                scrollToMatch(next.first);
            } else {
                ((ListSink) scriptAdapter).onRange(null);
            }

            ((ListSink) scriptAdapter).notifyDataSetChanged();

        } else if (id == R.id.btnReplaceAll) {

            // Only checks input and matches here; the replacement itself runs in
            // MultiActionCallback mode 4 after the user confirms.
            replaceText = StringUtils.getTrimmedText(replaceInput);
            if (TextUtils.isEmpty(replaceText)) {
                Toast.makeText(this, "请输入替换内容", Toast.LENGTH_SHORT).show();
                return;
            }

            if (matchList.isEmpty()) {
                Toast.makeText(this, "没有可替换的内容", Toast.LENGTH_SHORT).show();
                return;
            }

            AppUtils.showConfirmDialog(this,"提示","确定替换所有内容吗？","确定","取消", new MultiActionCallback(this,4),null);

        } else if (id == R.id.btnMore) {
            // Closes any open replace panel before the menu appears.
            resetSearch();
            dismissMenu();
            if (moreMenu != null && !moreMenu.isShowing()) {
                // Measures the popup content with no size limits so that the WRAP_CONTENT window
                // gets its size before it is shown.
                int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                moreMenuView.measure(widthSpec, heightSpec);
                moreMenu.showAsDropDown(v, 0, 0);
            }
        }else if (R.id.btnClose == id){
            resetSearch();
        }
    }


    //资源管理
    @Override
    public void onDestroy() {
        // Posts ScriptsActivityTask mode 3, stops current playback and releases the audio manager.
        super.onDestroy();
        runOnUiThread(new ScriptsActivityTask(this, 3));
        refreshAdapter();
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }
    @Override
    public final void onPause() {
        // Leaving the screen cancels any audio still playing.
        super.onPause();
        refreshAdapter();
    }
    @Override
    public final void onResume() {
        // Replaces the audio manager with one built from the plan's current voice id, releasing
        // the old one first; this also replaces the one made in onCreate.
        super.onResume();
        PlanDetails details = planDetails;
        if (details != null) {
            ScriptsAudioHelper audioHelper = new ScriptsAudioHelper(this, details.getVoiceId());
            if (audioPlayer != null) {
                audioPlayer.release();
            }
            audioPlayer = new AudioGenerationManager(this, audioHelper);
            // 方案内有词条且引导未关闭时显示引导提示
            if (planDetails.getScriptsInfo().getTotalScriptCount() > 0 && getApplicationContext().getSharedPreferences("guide_status_prefs", MODE_PRIVATE)
                    .getBoolean("BaseAudioScriptsActivity", true)) {
                tipsView.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Returns true when the plan has a voice. In the edit flow, it offers to set one
     * (MultiActionCallback mode 2); in the create flow, the first audition shows the example-voice
     * tips and passes this position on to ItemSaveAction.
     */
    private boolean isVoiceIdValid(int position) {
        if (!TextUtils.isEmpty(planDetails.getVoiceId())) {
            return true;
        } else if (Objects.equals(pageType,"edit")) {
            AppUtils.showConfirmDialog(this, "提示", getString(R.string.dialog_no_voice_selected), "去设置", "取消",
            new MultiActionCallback(this,2),
            null
            );
            return false;
        }else if (Objects.equals(pageType,"create")) {
            Logger.info(TAG,"checkVoiceIdValidity: lite版新建流程，不用选择语音也能试听");
            if (!getSharedPreferences("common_settings",MODE_PRIVATE)
                    .getBoolean(EXAMPLE_VOICE_TIPS_KEY, false)){
                exampleVoiceTips.setVisibility(View.VISIBLE);
                exampleVoiceTips.setOnConfirmClickListener(new ItemSaveAction(this,position));
                return false;
            }else {
                return true;
            }
        }else {
            Logger.error(TAG,"其他未知的浏览类型");
            return false;
        }
    }
    /**
     * Called from onCreate right after setContentView, before the intent is read, so it must not
     * touch plan data.
     */
    public void initViews() {
        scriptListView = findViewById(R.id.scriptListView);
        contentLayout = findViewById(R.id.contentLayout);

        // 页面元素和点击事件绑定
        findViewById(R.id.btnAdd).setOnClickListener(this);
        findViewById(R.id.PopupAddManual).setOnClickListener(this);
        findViewById(R.id.PopupAddAi).setOnClickListener(this);
        findViewById(R.id.btnMore).setOnClickListener(this);
        findViewById(R.id.tvReplaceTitle).setOnClickListener(this);
        findViewById(R.id.btnClose).setOnClickListener(this);

        searchInput = findViewById(R.id.etReplaceSearch);
        replaceInput = findViewById(R.id.etReplaceTarget);

        replacePrevButton = findViewById(R.id.btnReplacePrev);
        replaceNextButton = findViewById(R.id.btnReplaceNext);
        replaceCurrentButton = findViewById(R.id.btnReplaceCurrent);
        replaceAllButton = findViewById(R.id.btnReplaceAll);
        searchPanel = findViewById(R.id.replaceSearchLayout);
        tipsView = findViewById(R.id.includeGuideTips);

        exampleVoiceTips = findViewById(R.id.includeExampleVoiceTips);
        // Confirming the guide tips runs MultiActionCallback mode 0.
        tipsView.setOnConfirmClickListener(new MultiActionCallback(this,0));
        //绑定当前项替换按钮
        replaceCurrentButton.setOnClickListener(this);
        //绑定全部替换按钮
        replaceAllButton.setOnClickListener(this);
        //绑定上下按钮
        replacePrevButton.setOnClickListener(this);
        replaceNextButton.setOnClickListener(this);

        //文本变化监听
        searchInput.addTextChangedListener(new TextChangeCallback(this,1));
        //绑定关闭按钮点击事件
        findViewById(R.id.btnExitReplaceMode).setOnClickListener(new PageActionClickListener(this,0));
    }

    /**
     * 滚动到指定位置
     */
    public final void scrollToMatch(int selectedPos) {
        if (scriptAdapter == null || scriptListView == null) {
            return;
        }
        // The list position is mirrored from the item index; for example, with 5 rows, index 1
        // scrolls to position 3, ending 100 px below the top.
        int adapterPos = ((ListSink) scriptAdapter).getCount() - 1 - selectedPos;
        // 平滑滚动到对应位置
        scriptListView.smoothScrollToPositionFromTop(adapterPos, 100, SCROLL_DURATION_MS);
    }
    /**
     * Cycles through matches with wrap-around; with 3 matches, next from 2 gives 0 and previous
     * from 0 gives (0 - 1 + 3) % 3 = 2.
     */
    public final void moveMatch(boolean next) {
        if (matchList.isEmpty()) return;

        if (next) {
            matchIndex = (matchIndex + 1) % matchList.size();
        } else {
            matchIndex = (matchIndex - 1 + matchList.size()) % matchList.size();
        }

        IntPair match = (IntPair) matchList.get(matchIndex);

        // 滚动
        scrollToMatch(match.first);

        // 刷新高亮
        ((ListSink) scriptAdapter).onRange(match);
        ((ListSink) scriptAdapter).notifyDataSetChanged();
    }
    /**
     * 搜索内容
     */
    public final void searchMatches() {
        // Rebuilds matchList from scratch; an empty term only clears the adapter's term and
        // highlight.
        matchList.clear();
        matchIndex = -1;

        if (TextUtils.isEmpty(searchText)) {
            ((ListSink) scriptAdapter).onMessage("");
            ((ListSink) scriptAdapter).onRange(null);
            ((ListSink) scriptAdapter).notifyDataSetChanged();
            return;
        }
        // 遍历所有列表项，查找匹配的文本
        int count = ((ListSink) scriptAdapter).getCount();
        // Walks items from the last position down to 0, so matchList is ordered by descending item
        // position.
        for (int adapterPos = count - 1; adapterPos >= 0; adapterPos--) {
            String text = getItemText(adapterPos);

            int start = text.indexOf(searchText);
            int searchLen = searchText.length();
            while (start != -1) {
                matchList.add(new IntPair(adapterPos, start));
                // Resumes after the whole match, so matches never overlap; "aa" in "aaaa" is found
                // at 0 and 2 only.
                start = text.indexOf(searchText, start + searchLen);
            }
        }
        // Selects and scrolls to the first match found, which is in the highest-positioned item.
        if (!matchList.isEmpty()) {
            matchIndex = 0;
            scrollToMatch(((IntPair) matchList.get(0)).first);
        }

        ((ListSink) scriptAdapter).onMessage(searchText);
        ((ListSink) scriptAdapter).onRange(!matchList.isEmpty() ? (IntPair) matchList.get(matchIndex) : null);
        ((ListSink) scriptAdapter).notifyDataSetChanged();
    }

    /**
     * Cancels any playing audio and redraws the rows.
     */
    public final void refreshAdapter() {
        if (audioPlayer != null) {
            audioPlayer.cancelCurrent();
        }
        if (scriptAdapter != null) {
            ((ListSink) scriptAdapter).notifyDataSetChanged();
        }
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // 调用父类初始化方法
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews and the later findViewById calls.
        setContentView(getLayoutResId());

        // 设置Edge To Edge（沉浸式状态栏和导航栏）
        View rootView = findViewById(R.id.rootScripts);
        // MultiTypeHandler mode 18 handles window insets for the root view.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new MultiTypeHandler(18));

        // 初始化
        initViews();

        // 初始化内容容器（用于添加标签搜索布局）
        contentLayout = findViewById(R.id.contentLayout);

        // 创建标签搜索容器
        tagSearchContainer = new FrameLayout(this);
        tagSearchContainer.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        tagSearchContainer.setBackgroundColor(android.graphics.Color.WHITE);
        tagSearchContainer.setVisibility(View.GONE);

        // 加载标签搜索布局
        tagSearchView = LayoutInflater.from(this).inflate(R.layout.tag_search_layout, tagSearchContainer, false);
        tagSearchContainer.addView(tagSearchView);
        contentLayout.addView(tagSearchContainer);

        // 初始化标签搜索相关控件
        tagSearchInput = tagSearchView.findViewById(R.id.tagSearchInput);
        tagContainer = tagSearchView.findViewById(R.id.tagContainer);
        tagSearchTitle = tagSearchView.findViewById(R.id.tagSearchTitle);
        CommonBtn btnTagSearchBack = tagSearchView.findViewById(R.id.btnTagSearchBack);
        btnTagSearchBack.setOnClickListener(new PageActionClickListener(this,1));

        // 绑定 "取消" 按钮点击事件
        tagSearchView.findViewById(R.id.btnTagSearchCancel).setOnClickListener(new PageActionClickListener(this,2));

        tagSearchInput.setOnEditorActionListener(new InputEditorActionListener(this));

        tagSearchView.setFocusableInTouchMode(true);
        tagSearchView.requestFocus();
        // Lets BackKeyListener handle key events on the focused overlay.
        tagSearchView.setOnKeyListener(new BackKeyListener(this));

        Intent intent = getIntent();
        // "type" defaults to 0 when absent; 999 also sets the title from scriptsTypeName.
        planId = intent.getStringExtra("planId");
        pageType = intent.getStringExtra("pageType");
        scriptType = intent.getIntExtra("type", 0);
        scriptsTypeName = intent.getStringExtra("scriptsTypeName");

        if (scriptType == 999) {
            TextView tvTitle = findViewById(R.id.titleBar);
            tvTitle.setText(scriptsTypeName);
        }

        // planDetails, scriptsInfo and planSource must be set before loadData, which runs after
        // them.
        planManager = MultiRoleHolder.getInstance(getBaseContext());
        planDetails = planManager.findPlanDetails(planId);
        scriptsInfo = planDetails.getScriptsInfo();
        planSource = planDetails.getPlatformID();

        ScriptsAudioHelper audioHelper = new ScriptsAudioHelper(this, planDetails.getVoiceId());
        audioPlayer = new AudioGenerationManager(this, audioHelper);
        loadData();

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        moreMenuView = inflater.inflate(R.layout.popupwindow_more_menu, null);

        moreMenu = new PopupWindow(moreMenuView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        moreMenu.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        // Converts the elevation from dp to px; for example, 16 dp at density 3 gives 48 px.
        moreMenu.setElevation(MORE_MENU_ELEVATION_DP * getResources().getDisplayMetrics().density);

        moreMenu.setOutsideTouchable(true);
        moreMenu.setFocusable(true);

        moreMenuView.findViewById(R.id.btnReplace).setOnClickListener(this);
        moreMenuView.findViewById(R.id.btnSearchTag).setOnClickListener(this);
        // System back is routed to BackPressCallback mode 0.
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, 0));
        // 初始化单线程 Executor
        executor = Executors.newSingleThreadExecutor();
    }
}
