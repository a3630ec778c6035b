/*
 * Lets the user pick one stored reference info item and request AI-written scripts for it in
 * rounds. onCreate reads the plan, platform, page type and scripts type extras. It then fills the
 * spinner with two fixed entries followed by each stored item's content, so list index i always
 * sits at spinner position i + 2. onActivityResult rebuilds that list after an item is created and
 * moves the selection to the new item. The edit button opens a count dialog only once selectedInfo
 * is set, and generateScripts asks for at most three scripts per request, using targetCount and
 * generatedCount to decide whether another round is needed.
 */
package com.garrato.af_pub.activity;

import app.callbacks.CustomizeScriptsTask;
import app.callbacks.MultiTypeHandler;
import app.callbacks.SpinnerSelectionListener;
import app.callbacks.VoiceInputActivityBase;
import app.adapters.TextSpinnerAdapter;
import app.common.AppUtils;
import app.common.HttpUtils;
import app.common.InfoItem;
import app.common.TemplateStore;
import androidx.core.view.ViewCompat;
import app.sync.EventChannel;
import app.common.CountCallback;
import app.media.seek.DispatchingCallback;
import app.util.DispatchWrapper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.garrato.af_pub.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SetAiCustomizeInfoActivity extends VoiceInputActivityBase implements View.OnClickListener {
    public static final int INITIAL_SELECTION = 0;

    public Spinner infoSpinner;
    public RelativeLayout selectedInfoLayout;
    public TextView infoTitleView;
    public TextView infoContentView;
    public TextView emptyHintView;
    public String planId, platformId, pageType;
    public String scriptsTypeName;
    public TemplateStore infoStore;
    public List<InfoItem> infoList;
    public InfoItem selectedInfo;

    public ExecutorService executor;
    public int targetCount;
    public int generatedCount;
    public final ArrayList pendingItems = new ArrayList<>();
    public final ArrayList batchItems = new ArrayList<>();
    public EventChannel progressHelper;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_ai_customize_info);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), new MultiTypeHandler(9));

        planId = getIntent().getStringExtra("planId");
        platformId = getIntent().getStringExtra("platformId");
        pageType = getIntent().getStringExtra("pageType");
        scriptsTypeName = getIntent().getStringExtra("scriptsTypeName");

        // 初始化UI控件
        infoSpinner = findViewById(R.id.spinner_customize_info_selection);
        selectedInfoLayout = findViewById(R.id.selected_info_container);
        emptyHintView = findViewById(R.id.empty_hint);
        infoContentView = findViewById(R.id.info_content);
        infoTitleView = findViewById(R.id.info_title);

        // 设置按钮点击事件
        findViewById(R.id.btn_edit_info).setOnClickListener(this);

        // 加载信息数据
        infoStore = TemplateStore.getInstance(this);
        infoList = infoStore.getInfoItems();

        // 设置信息下拉选项
        ArrayList<String> infoOptions = new ArrayList<>();
        // Positions 0 and 1 are the placeholder and the create entry, so stored items start at
        // position 2; onActivityResult relies on this when it adds 2 to a list index.
        infoOptions.add("请选择参考信息");
        infoOptions.add("创建参考信息");
        for (InfoItem info : infoList) {
            infoOptions.add(info.content);
        }

        TextSpinnerAdapter infoAdapter = new TextSpinnerAdapter(this, infoOptions);
        infoSpinner.setAdapter(infoAdapter);

        // 强制设置为占位项
        infoSpinner.setSelection(INITIAL_SELECTION);

        // 明确清空信息
        clearInfoDetail();

        // 设置选择监听器
        final int[] lastSelection = {INITIAL_SELECTION};
        // The one-element array is handed to the listener and starts at the placeholder position.
        infoSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 6, lastSelection));
        executor = Executors.newSingleThreadExecutor();
    }

    public final void clearInfoDetail() {
        // Hides the detail block, shows the empty hint and blanks both text views; used when
        // nothing is selected or no stored item matches.
        selectedInfoLayout.setVisibility(View.GONE);
        emptyHintView.setVisibility(View.VISIBLE);
        infoContentView.setText("");
        infoTitleView.setText("");
    }

    /**
     * Searches the store's current list rather than infoList, so it also sees items added since
     * onCreate. The first exact content match wins, and with no match the detail is cleared. The
     * title view gets the item's content and the content view gets its label.
     */
    public final void showSelectedInfo(TemplateStore store, String content) {
        for (InfoItem info : (List<InfoItem>) store.getInfoItems()) {
            if (info.content.equals(content)) {
                selectedInfoLayout.setVisibility(View.VISIBLE);
                emptyHintView.setVisibility(View.GONE);
                infoContentView.setText(info.label);
                infoTitleView.setText(info.content);
                return;
            }
        }
        clearInfoDetail();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 0 with an OK result and an id other than the -1 default is handled;
        // otherwise the spinner is left as it was.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            int newInfoId = data.getIntExtra("newInfoId", -1);
            if (newInfoId != -1) {
                infoList = infoStore.getInfoItems();

                ArrayList<String> infoOptions = new ArrayList<>();
                infoOptions.add("请选择参考信息");
                infoOptions.add("创建参考信息");
                for (InfoItem info : infoList) {
                    infoOptions.add(info.content);
                }

                TextSpinnerAdapter infoAdapter = new TextSpinnerAdapter(this, infoOptions);
                // A new adapter resets the spinner, so the previous choice is restored below by
                // matching content, falling back to the placeholder at 0.
                infoSpinner.setAdapter(infoAdapter);

                boolean found = false;
                if (selectedInfo != null) {
                    for (int i = 0; i < infoList.size(); i++) {
                        if (infoList.get(i).content.equals(selectedInfo.content)) {
                            infoSpinner.setSelection(i + 2);
                            found = true;
                            break;
                        }
                    }
                }

                if (!found) {
                    infoSpinner.setSelection(0);
                }

                // The newly created item then overrides the restored choice. For example, with A
                // and B already listed and new item C at index 2, the spinner moves to position 4
                // and selectedInfo becomes C. If no id matches, selectedInfo keeps its earlier
                // value.
                for (int i = 0; i < infoList.size(); i++) {
                    if (infoList.get(i).id == newInfoId) {
                        infoSpinner.setSelection(i + 2);
                        selectedInfo = infoList.get(i);
                        showSelectedInfo(infoStore, infoList.get(i).content);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_edit_info) {
            // Generation needs a selected item because generateScripts reads its content and
            // label.
            if (selectedInfo == null) {
                Toast.makeText(this, "请先选择要生成的信息", Toast.LENGTH_SHORT).show();
                return;
            }

            AppUtils.showEditNumberDialog(this, 3, new DispatchingCallback(17, this));
        }
    }

    public final void generateScripts() {
        // Each round asks for at most three: with targetCount 7 and generatedCount 6, remaining is
        // 1 and one script is requested; with 7 and 0, three are requested. generatedCount is not
        // changed here.
        int remaining = targetCount - generatedCount;
        int thisRound = Math.min(remaining, 3);
        // Zero or negative remaining ends the run: after a 300 ms pause, task variant 0 and then
        // variant 2 are posted to the UI thread, in that order.
        if (thisRound <= 0) {
            AppUtils.sleepInBackground(300);
            this.runOnUiThread(new CustomizeScriptsTask(this, 0));
            this.runOnUiThread(new CustomizeScriptsTask(this, 2));
            return;
        }

        JsonObject reqBody = new JsonObject();
        reqBody.addProperty("description", selectedInfo.content);
        reqBody.addProperty("userScript", selectedInfo.label);
        reqBody.addProperty("count", thisRound);

        // The body carries the item content as description, its label as userScript, and this
        // round's count.
        HttpUtils.postJson("/api/c/script/write", reqBody.toString(), new DispatchWrapper(28, this));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        // Task variant 0 is posted here as well, the same variant posted first when a run ends.
        runOnUiThread(new CustomizeScriptsTask(this, 0));
    }
}
