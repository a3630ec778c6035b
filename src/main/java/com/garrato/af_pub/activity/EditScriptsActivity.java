package com.garrato.af_pub.activity;

import app.dispatch.MessageTask;

import app.callbacks.MultiTypeHandler;

import app.text.StringUtils;
import androidx.core.view.ViewCompat;

import app.text.TextChangeCallback;

import app.plans.MultiRoleHolder;

import app.callbacks.EditScriptsCallback;
import app.callbacks.EditScriptsClickListener;
import app.callbacks.ScriptListAdapter;
import app.callbacks.TemplateSpinnerListener;
import app.callbacks.VoiceInputActivityBase;

import app.adapters.TextSpinnerAdapter;

import app.audio.scripts.ScriptsAudioHelper;

import app.common.AppUtils;
import app.common.AudioGenerationManager;
import app.common.Logger;
import app.common.CustomizeStore;
import app.common.TagItem;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrato.af_pub.R;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.view.CustomNavBar;
import com.garrato.af_pub.view.SimpleParagraphTipsView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditScriptsActivity extends VoiceInputActivityBase {

    /**
     * Twenty markers only. buildNumberedText picks one by index modulo 20, so the 21st item reuses
     * the first marker and markers repeat after 20 items.
     */
    public static final String[] CIRCLED_NUMBERS = {"\u2460", "\u2461", "\u2462", "\u2463", "\u2464", "\u2465", "\u2466", "\u2467", "\u2468", "\u2469", "\u246A", "\u246B", "\u246C", "\u246D", "\u246E", "\u246F", "\u2470", "\u2471", "\u2472", "\u2473"};

    /**
     * Used only for the marker span. The item text after the marker keeps the editor's default
     * colour.
     */
    public static final int HIGHLIGHT_COLOR = Color.parseColor("#FF4CAF50");

    public TextView tagLabel;

    public LinearLayout tagContainer;

    public TagItem currentTag;

    public ListView audioListView;

    public ScriptListAdapter scriptsAdapter;

    public EditText scriptEditor;

    public String voiceId;

    public ScriptsAudioHelper voiceSession;

    /**
     * -1 means no item is selected.
     */
    public int selectedIndex = -1;


    /**
     * Builds one text from all items, each prefixed by its marker. Items are appended with nothing
     * added between them, so any separation must come from the items themselves. An empty list
     * gives an empty builder.
     */
    public static SpannableStringBuilder buildNumberedText(List<String> items) {
        SpannableStringBuilder fullText = new SpannableStringBuilder();
        for (int i = 0; i < items.size(); i++) {
            // Example: i = 20 gives 20 % 20 = 0, the first marker again.
            String number = CIRCLED_NUMBERS[i % CIRCLED_NUMBERS.length];
            String numbered = StringUtils.concat(number, items.get(i));

            SpannableString spannable = new SpannableString(numbered);
            // The span covers [0, number.length()), so only the marker is coloured.
            // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the marker from taking the
            // colour.
            spannable.setSpan(
                    new ForegroundColorSpan(HIGHLIGHT_COLOR),
                    0,
                    number.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            fullText.append(spannable);
        }
        return fullText;
    }

    public LinearLayout productNameContainer;
    public TextView productNameView;
    public String initialProductName;
    public boolean showProductName;

    public String initialTag;
    public String pageType;
    public String planId;
    public int editPosition;

    public CommonBtn saveButton;

    public boolean showTag;

    public CommonBtn cancelButton;

    public TextChangeCallback textWatcher;

    /**
     * Bound to the main looper, so posted work runs on the UI thread. onDestroy drops everything
     * still queued on it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public String initialScript;

    public Spinner tagSpinner;

    /**
     * Spinner positions: 0 is the prompt, 1 is the create-tag entry, and user tag i sits at i + 2.
     * The listener receives the same userTags list, so it has to use the same offset of 2.
     */
    public final void setupTagSpinner() {
        CustomizeStore profileManager = CustomizeStore.getInstance(this);
        List<TagItem> userTags = profileManager.loadTagItems();

        // 构建下拉选项：提示条 + "创建标签" 按钮 + 用户标签名称
        List<String> optionList = new ArrayList<>();
        optionList.add("请选择标签");   // 提示条
        optionList.add("创建标签");
        for (TagItem tag : userTags) {
            optionList.add(tag.text);
        }

        TextSpinnerAdapter adapter = new TextSpinnerAdapter(this, optionList);
        tagSpinner.setAdapter(adapter);

        // 确定初始选中索引（0和1是特殊项，标签名称从索引2开始）
        int initialIndex = 0;
        // An empty initialTag, or one that matches no tag, leaves the prompt (0) selected. With
        // duplicate tag names, the first match wins.
        if (!TextUtils.isEmpty(initialTag)) {
            for (int i = 0; i < userTags.size(); i++) {
                if (userTags.get(i).text.equals(initialTag)) {
                    initialIndex = i + 2;   // 标签名称从索引2开始
                    break;
                }
            }
        }
        tagSpinner.setSelection(initialIndex);
        // A one-element array, so the listener can record the last accepted position and keep it
        // between calls. It starts at the initial index.
        final int[] lastValidSelection = {initialIndex};  // 记录上一次的选中位置

        tagSpinner.setOnItemSelectedListener(new TemplateSpinnerListener(this, lastValidSelection, profileManager, userTags));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to request 1001 with RESULT_OK. Any other result leaves voiceId and the
        // helpers unchanged.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            // 从 MultiRoleHolder 重新获取最新的 PlanDetails
            PlanDetails freshDetails = MultiRoleHolder.getInstance(this).findPlanDetails(planId);

            // If the plan is not found or its voiceId is empty, the previous voiceId and helper
            // stay in use.
            if (freshDetails != null && !TextUtils.isEmpty(freshDetails.getVoiceId())) {
                this.voiceId = freshDetails.getVoiceId();
                Logger.info("EditScriptsActivity", "onActivityResult: 已更新 voiceId = " + this.voiceId);

                // 重新初始化语音助手
                voiceSession = new ScriptsAudioHelper(this, this.voiceId);

                // 如果已经生成了音频列表（scriptsAdapter 不为 null），更新其中的语音助手
                if (scriptsAdapter != null) {
                    // The adapter's generator still holds the earlier helper. It is reset and
                    // pointed at the new voiceSession so later generation uses the new voice.
                    AudioGenerationManager gen = (AudioGenerationManager) scriptsAdapter.generator;
                    if (gen != null) {
                        // 重置转换器状态
                        gen.cancelCurrent();
                        gen.recognizerClient = voiceSession;
                    }
                }
            } else {
                Logger.warn("EditScriptsActivity", "onActivityResult: 获取最新 planDetails 失败或 voiceId 为空");
            }
        }
    }

    public boolean hideAudioList = false;

    public SimpleParagraphTipsView tipsView;

    public MessageTask pendingTask;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_scripts);

        View main = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(main, new MultiTypeHandler(26));

        Intent intent = getIntent();
        this.showProductName = intent.getBooleanExtra("showProductName", false);
        this.voiceId = intent.getStringExtra("voiceId");
        this.initialScript = intent.getStringExtra("initialScript");
        this.initialProductName = intent.getStringExtra("initialProductName");
        this.initialTag = intent.getStringExtra("initialTag");
        this.pageType = intent.getStringExtra("pageType");

        this.planId = intent.getStringExtra("planId");
        this.showTag = intent.getBooleanExtra("showTag", false);
        this.editPosition = intent.getIntExtra("editPosition", -1);
        // When hideAudioList is true, no adapter or text watcher is created, and onDestroy skips
        // the generator release.
        this.hideAudioList = intent.getBooleanExtra("hideAudioList", false);

        scriptEditor = findViewById(R.id.script_editor);
        productNameContainer = findViewById(R.id.product_name_container);
        productNameView = findViewById(R.id.product_name);
        audioListView = findViewById(R.id.audio_list_view);
        tagSpinner = findViewById(R.id.tag_spinner);
        tagContainer = findViewById(R.id.tag_container);
        tagLabel = findViewById(R.id.tv_tag_hint);
        saveButton = findViewById(R.id.saveButton);
        cancelButton = findViewById(R.id.cancelButton);
        tipsView = findViewById(R.id.tipsView);

        // 若标记为隐藏，则隐藏音频列表控件
        if (hideAudioList) {
            audioListView.setVisibility(View.GONE);
        }

        CustomNavBar nav = findViewById(R.id.custom_nav_bar);
        nav.setOnQuestionIconClickListener(new EditScriptsCallback(this));

        voiceSession = new ScriptsAudioHelper(this, this.voiceId);

        tipsView.setOnConfirmClickListener(new EditScriptsCallback(this));
        // The guide shows until the "EditScriptsActivity" flag in guide_status_prefs is stored as
        // false. The default of true means it shows on first visit.
        boolean isGuideVisible = getApplicationContext().getSharedPreferences("guide_status_prefs", MODE_PRIVATE)
                .getBoolean("EditScriptsActivity", true);
        if (isGuideVisible) {
            tipsView.setVisibility(View.VISIBLE);
        }
        View helpButton = findViewById(R.id.helpBtn);
        helpButton.setOnClickListener(new EditScriptsClickListener(this, 0));
        View viewById = findViewById(R.id.btn_ask);
        viewById.setVisibility(View.GONE);
        productNameContainer.setVisibility(this.showProductName ? View.VISIBLE : View.GONE);
        productNameView.setText(this.initialProductName);
        tagContainer.setVisibility(this.showTag ? View.VISIBLE : View.GONE);
        tagLabel.setVisibility(this.showTag ? View.VISIBLE : View.GONE); // 控制标签标题的显示/隐藏
        if (this.showTag) {
            setupTagSpinner();
        }

        // A null or empty initialScript leaves the editor blank and scriptsAdapter null.
        // onActivityResult and onDestroy both check for that null.
        if (!TextUtils.isEmpty(initialScript)) {
            List<String> others = Arrays.asList(AppUtils.splitSentences(initialScript));
            // Arrays.asList is fixed-size, so the copy lets the list be resized. The same list
            // feeds both the editor text and the adapter.
            ArrayList<String> initialItems = new ArrayList<>(others);

            // 构建包含序号和样式变化的文本
            SpannableStringBuilder fullText = buildNumberedText(initialItems);
            scriptEditor.setText(fullText);

            if (!hideAudioList) {
                scriptsAdapter = new ScriptListAdapter(this, initialItems);
                audioListView.setAdapter(scriptsAdapter);
            }
        }

        saveButton.setOnClickListener(new EditScriptsClickListener(this, 1));
        cancelButton.setOnClickListener(new EditScriptsClickListener(this, 2));

        if (!hideAudioList) {
            // The watcher is attached after setText above, so filling the initial text does not
            // trigger it.
            textWatcher = new TextChangeCallback(this, 2);
            scriptEditor.addTextChangedListener(textWatcher);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Released only if it was created.
        if (voiceSession != null) voiceSession.release();
        if (!hideAudioList && scriptsAdapter != null) {
            ((AudioGenerationManager) scriptsAdapter.generator).release();
        }
        // 移除可能存在的延迟任务
        if (mainHandler != null) {
            // A null token removes every pending callback and message, so none run after the
            // activity is gone.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

}
