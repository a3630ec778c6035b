/*
 * Lets the user pick a stored store name and request AI-expanded transition scripts for it.
 * onCreate reads the plan, platform and page type extras and fills the spinner with the
 * placeholder, the create entry and each store name. It also reads this platform's usedTemplateIds
 * string from the transition preference key. Generation needs a non-empty selectedStoreName, and
 * generateTransitionScripts asks for at most five scripts per request until generatedCount reaches
 * targetCount.
 */
package com.garrato.af_pub.activity;

import app.callbacks.AiTransitionActionRunnable;
import app.callbacks.MultiTypeHandler;
import app.callbacks.MultiTypeCallback;
import app.callbacks.SpinnerSelectionListener2;
import app.adapters.TextSpinnerAdapter;
import app.common.AppUtils;
import app.common.HttpUtils;
import app.plans.MultiRoleHolder;
import app.sync.EventChannel;
import app.common.CountCallback;
import app.media.seek.DispatchingCallback;

import androidx.core.view.ViewCompat;

import app.platform.PlatformNames;

import base.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.garrato.af_pub.R;
import com.garrato.af_pub.utils.StoreTempManager.StoreTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SetAiTransitionInfoActivity extends BaseActivity implements View.OnClickListener {
    // 常量定义
    public static final int INITIAL_SELECTION = 0;

    // UI组件
    public Spinner storeSpinner;
    public LinearLayout selectedStoreLayout;
    public View emptyView;
    public TextView storeNameView;

    // 数据与状态
    public String planId;
    public String platformId;
    public String pageType;
    public String selectedStoreName;
    /**
     * Empty until onCreate reads the stored value; sent as usedTemplateIds on each expand request.
     */
    public String usedTemplateIds="";
    public List<StoreTemplate> stores;
    public TextSpinnerAdapter storeAdapter;
    public MultiRoleHolder storeManager;

    // 生成进度跟踪
    public int targetCount;
    public int generatedCount;
    public ExecutorService executor;
    public int selectedIndex = 0;
    public final ArrayList storeItems = new ArrayList<>();
    public final ArrayList batchItems = new ArrayList<>();
    public EventChannel progressHelper;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_ai_transition_info);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), new MultiTypeHandler(11));

        // 获取传递的参数
        Intent intent = getIntent();
        planId = intent.getStringExtra("planId");
        platformId = intent.getStringExtra("platformId");
        pageType = intent.getStringExtra("pageType");

        // 初始化UI组件
        storeSpinner = findViewById(R.id.spinner_store_selection);
        selectedStoreLayout = findViewById(R.id.selected_store_container);
        emptyView = findViewById(R.id.empty_templates);
        storeNameView = findViewById(R.id.store_name);

        // 设置按钮点击事件
        findViewById(R.id.btn_edit_info).setOnClickListener(this);

        loadStores();

        executor = Executors.newSingleThreadExecutor();

        // 加载历史记录
        String storageKey= AppUtils.buildTemplateKey("transition", platformId);
        SharedPreferences sharedPreferences = getSharedPreferences("template_ids_storage",Context.MODE_PRIVATE);
        usedTemplateIds=sharedPreferences.getString(storageKey,"");
    }

    public final void loadStores() {
        // Each call creates a new MultiRoleHolder and keeps it in storeManager.
        storeManager = new MultiRoleHolder(this);
        stores = storeManager.loadTemplates();
        ArrayList<String> storeOptions = new ArrayList<>();
        storeOptions.add("请选择店铺");
        storeOptions.add("创建店铺名称");
        for (StoreTemplate store : stores) {
            storeOptions.add(store.storeName);
        }

        storeAdapter = new TextSpinnerAdapter(this, storeOptions);
        storeSpinner.setAdapter(storeAdapter);

        // A single store is selected automatically at position 2, with no platform check. Zero or
        // several stores leave the placeholder selected and selectedStoreName null.
        if (stores != null && stores.size() == 1) {
            storeSpinner.setSelection(2);
            selectedStoreName=stores.get(0).storeName;
            selectedStoreLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            storeNameView.setText(selectedStoreName);

        } else {
            storeSpinner.setSelection(INITIAL_SELECTION);
            selectedStoreLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            selectedStoreName=null;
        }

        // 设置选择监听器
        storeSpinner.setOnItemSelectedListener(new SpinnerSelectionListener2(2, this));
        // An empty list is set back to the placeholder again after the listener is attached.
        if(stores.isEmpty()){
            storeSpinner.setSelection(INITIAL_SELECTION);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id==R.id.btn_edit_info){
            // isEmpty covers both a null and an empty store name.
            if (TextUtils.isEmpty(selectedStoreName)) {
                Toast.makeText(this, "请先选择店铺", Toast.LENGTH_SHORT).show();
                return;
            }
            AppUtils.showEditNumberDialog(this, 5, new DispatchingCallback(18, this));
        }
    }

    public final void generateTransitionScripts() {
        int remaining = targetCount - generatedCount;
        // Up to five per round: a target of 12 with 10 generated asks for 2. Zero or less ends the
        // run by posting task variants 0 and then 2 after a 300 ms pause.
        int thisRound = Math.min(remaining, 5);
        if (thisRound <= 0) {
            AppUtils.sleepInBackground(300);
            this.runOnUiThread(new AiTransitionActionRunnable(this,0));
            this.runOnUiThread(new AiTransitionActionRunnable(this,2));
            return;
        }

        JsonObject productInfo = new JsonObject();
        // Only the store name is sent in productInfo.
        productInfo.addProperty("店铺名称", selectedStoreName);

        JsonObject reqBody = new JsonObject();
        reqBody.add("productInfo", productInfo);
        // Same category rule as the product screen: 121, 120 or 122 by platform group. Here
        // scriptType is 1, where the product screen sends 2.
        reqBody.addProperty("categoryId", PlatformNames.GROUP_A.contains(platformId) ? 121 : PlatformNames.GROUP_B.contains(platformId) ? 120 : 122);
        reqBody.addProperty("scriptType", 1);
        reqBody.addProperty("usedTemplateIds",usedTemplateIds);
        reqBody.addProperty("count",thisRound);
        HttpUtils.postJson("/api/c/script/expand", reqBody.toString(), new MultiTypeCallback(0,this));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Shuts the executor down, then posts task variant 0, the same variant posted first when a
        // run ends.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        runOnUiThread(new AiTransitionActionRunnable(this,0));
    }
}
