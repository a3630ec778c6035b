/*
 * Lets the user pick a stored product template, request AI-expanded product descriptions for it,
 * and handle edits to that template. onCreate reads the plan, platform and page type extras and
 * loads the templates into the spinner. It also reads this platform's usedTemplateIds string from
 * preferences, and every expand request sends that string back. Editing goes through
 * CreateProductInfo with request code 0. On return the spinner is rebuilt, and if the product
 * changed, plan scripts on this platform that name the old product are counted and a blocking
 * dialog reports the count. generateProductDesc requests at most three descriptions per round
 * until generatedCount reaches targetCount.
 */
package com.garrato.af_pub.activity;

import app.callbacks.ActionClickListener;
import app.callbacks.AiDescActionRunnable;
import app.callbacks.DismissDialogListener;
import app.callbacks.MultiTypeHandler;
import app.callbacks.ProductDescHandler;
import app.callbacks.SpinnerSelectionListener;
import app.adapters.TextSpinnerAdapter;
import app.common.AppUtils;
import app.common.HttpUtils;
import app.common.Logger;
import app.common.TemplateStore;
import app.plans.MultiRoleHolder;
import app.sync.EventChannel;
import app.util.DispatchWrapper;

import androidx.core.view.ViewCompat;

import app.platform.PlatformNames;
import app.scripts.ScriptsIndex;

import androidx.appcompat.app.AlertDialog;

import base.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.garrato.af_pub.R;
import com.garrato.af_pub.plans.PlanAbstract;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;
import com.garrato.af_pub.utils.ProductTemplateManager.ProductTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SetAiProductDescActivity extends BaseActivity implements View.OnClickListener {
    // 常量定义
    public static final int INITIAL_SELECTION = 0;

    // UI组件
    public Spinner productSpinner;
    public RelativeLayout templateDetailLayout;
    public View emptyView;
    public TextView productNameView, origPriceView, curPriceView, productDescView;

    // 数据与状态
    public TemplateStore templateStore;
    public ArrayList<ProductTemplate> templates;
    public ProductTemplate selectedTemplate;
    public MultiRoleHolder planManager;
    /**
     * Empty until onCreate reads the stored value; sent as usedTemplateIds in every expand
     * request.
     */
    public String usedTemplateIds = "";
    public String planId;
    public String platformId;
    public String pageType;

    // 生成进度跟踪
    public int targetCount;
    public int generatedCount;
    public ExecutorService executor;
    public final ArrayList batchItems = new ArrayList<>();
    public final ArrayList templateList = new ArrayList<>();
    public EventChannel progressHelper;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_product_desc_ai);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), new MultiTypeHandler(10));

        // 初始化MultiRoleHolder实例
        planManager = MultiRoleHolder.getInstance(this);

        // 获取传递的参数
        planId = getIntent().getStringExtra("planId");
        platformId = getIntent().getStringExtra("platformId");
        pageType = getIntent().getStringExtra("pageType");

        // 实例化 TemplateStore
        templateStore = new TemplateStore(this);

        // 初始化UI组件
        productSpinner = findViewById(R.id.spinner_product_selection);
        templateDetailLayout = findViewById(R.id.template_detail_container);
        emptyView = findViewById(R.id.empty_templates);
        productNameView = findViewById(R.id.product_name);
        origPriceView = findViewById(R.id.original_price);
        curPriceView = findViewById(R.id.current_price);
        productDescView = findViewById(R.id.product_desc);

        final TextView label_originalPrice = findViewById(R.id.label_original_price);
        final TextView label_currentPrice = findViewById(R.id.label_current_price);

        // 设置按钮点击事件
        findViewById(R.id.btn_edit_info).setOnClickListener(this);
        findViewById(R.id.btn_edit_template).setOnClickListener(this);

        // GROUP_A platforms relabel the two price fields as daily and live price.
        // generateProductDesc uses the same group test to pick the JSON keys for these prices.
        if (PlatformNames.GROUP_A.contains(platformId)) {
            label_originalPrice.setText(getString(R.string.label_daily_price));
            label_currentPrice.setText(getString(R.string.label_live_price));
        }

        // 加载模板数据
        loadTemplates();

        executor = Executors.newSingleThreadExecutor();

        // 加载历史记录
        String storageKey = AppUtils.buildTemplateKey("product_desc", platformId);
        SharedPreferences sharedPreferences = getSharedPreferences("template_ids_storage",Context.MODE_PRIVATE);
        // The key combines the script kind and the platform, so each platform keeps its own
        // used-ID history; a missing entry yields an empty string.
        usedTemplateIds=sharedPreferences.getString(storageKey,"");
    }

    /**
     * Rebuilds the spinner from the store and resets the selection; runs on create and again after
     * a template edit returns an id. Each entry reads "name (platform display name)" and follows
     * the placeholder and create entries at positions 0 and 1.
     */
    public final void loadTemplates() {
        templates = templateStore.getAllTemplates();

        // 设置下拉选项
        ArrayList<String> options = new ArrayList<>();
        options.add("请选择商品信息");
        options.add("创建商品信息");
        for (ProductTemplate template : templates) {
            String pName = PlatformNames.getDisplayName( template.platformId);
            options.add(template.productName + " (" + pName + ")");
        }
        TextSpinnerAdapter adapter = new TextSpinnerAdapter(this, options);
        productSpinner.setAdapter(adapter);

        // 自动选择第一个模板
        if (templates != null && templates.size() == 1) {
            ProductTemplate temp = templates.get(0);
            if(temp.platformId.equals(this.platformId)){
                //平台一致的情况下选择已存在模板
                productSpinner.setSelection(2);
                selectedTemplate = temp;
                showTemplate(temp);
            }else{
                //平台不一致，则重置模板选择
                productSpinner.setSelection(0);
                templateDetailLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                selectedTemplate = null;
            }

        } else {
            productSpinner.setSelection(INITIAL_SELECTION);
            templateDetailLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            selectedTemplate = null;
        }

        // 设置选择监听器
        int[] lastPosition = {productSpinner.getSelectedItemPosition()};
        productSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 7, lastPosition));
    }

    public final void showTemplate(final ProductTemplate template) {
        templateDetailLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        productNameView.setText(template.productName);
        // Empty price and description fields show a placeholder string instead of blank text.
        origPriceView.setText(TextUtils.isEmpty(template.origPrice) ? this.getString(R.string.placeholder_no_select) : template.origPrice);
        curPriceView.setText(TextUtils.isEmpty(template.curPrice) ? this.getString(R.string.placeholder_no_select) : template.curPrice);
        productDescView.setText(TextUtils.isEmpty(template.productDesc) ? this.getString(R.string.placeholder_no_select) : template.productDesc);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            // 0 is the default when no template id comes back, and in that case the spinner is not
            // rebuilt.
            int productTempId = data.getIntExtra("productTempId", 0);
            boolean ifProductChange = data.getBooleanExtra("ifProductChange", false);
            String originalProdName=data.getStringExtra("originalProdName");

            // 重置占位项并刷新数据
            if (productTempId != 0) {
                // loadTemplates may already auto-select; the loop then moves the spinner to the
                // returned template's position, which is its list index plus 2.
                loadTemplates();
                if(templates != null) {
                    for (int i = 0; i < templates.size(); i++) {
                        if (templates.get(i).id == productTempId) {
                            productSpinner.setSelection(i + 2);
                            break;
                        }
                    }
                }
            }

            Logger.debug("SetAiProductDescActivity","onActivityResult: ifProductChange "+ifProductChange);
            Logger.debug("SetAiProductDescActivity","onActivityResult: originalProdName "+originalProdName);

            // 更新指定平台下的所有方案
            if (ifProductChange) {
                PlanAbstract[] planArray = planManager.getPlanArray();
                if (planArray == null) return;

                int updateCount = 0;
                // 遍历所有方案
                for (PlanAbstract item : planArray) {
                    // Plans from other platforms are skipped, as are plans whose details cannot be
                    // found.
                    if (!Objects.equals(item.getPlatformID(), platformId)) continue;

                    // 获取方案全量信息
                    PlanDetails subDetails = planManager.findPlanDetails(item.getId());
                    if (subDetails == null) continue;

                    // 统计使用原商品名称的话术数量
                    int count = 0;
                    PlanScriptsInfo scriptsInfo = subDetails.getScriptsInfo();
                    if (scriptsInfo != null) {
                        // Only script block type 2 is scanned. A row counts when it has more than
                        // two entries and its third entry equals the old product name;
                        // Objects.equals means a null name matches null entries.
                        BasicScripts basicScripts = scriptsInfo.getScriptsBlockByType(2);
                        if (basicScripts != null) {
                            String[][] scriptsArray = (String[][]) basicScripts.getScriptsArray();
                            if (scriptsArray != null) {
                                for (int i = scriptsArray.length - 1; i >= 0; i--) {
                                    String[] script = scriptsArray[i];
                                    if (script != null && script.length > 2 &&Objects.equals(script[2], originalProdName)) {
                                        count++;
                                    }
                                }
                            }
                        }
                    }
                    // Every plan on this platform that has details is passed to updatePlan,
                    // whether or not it had matching rows. For example, two plans with 3 and 0
                    // matching rows give updateCount 3.
                    updateCount += count;

                    // 更新数据
                    planManager.updatePlan(subDetails);
                }

                // 弹出提示框
                if (updateCount == 0) return;
                String pid = platformId;

                View alertView = LayoutInflater.from(this).inflate(R.layout.dialog_change_info_alert, null);
                if (updateCount > 0) {
                    TextView alertTxt = alertView.findViewById(R.id.alert_txt);
                    CommonBtn btnOk = alertView.findViewById(R.id.btn_ok);

                    // The alert text is formatted with the total count, and the OK button receives
                    // the old product name and the platform id for its action.
                    alertTxt.setText(this.getString(R.string.alert_txt_remind_user_update, updateCount));
                    btnOk.setOnClickListener(new ActionClickListener(this, originalProdName, pid, 11));
                } else {
                    alertView.findViewById(R.id.alert_defined_no_update).setVisibility(View.GONE);
                }
                // The alert_defined_update section is hidden in this dialog.
                alertView.findViewById(R.id.alert_defined_update).setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                builder.setTitle("商品信息已更新");
                builder.setView(alertView);

                AlertDialog dialog = builder.create();
                // Back presses and outside taps cannot close the dialog, so it ends only through
                // its buttons. The cancel button is wired after show, using the created dialog.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
                alertView.findViewById(R.id.btn_cancel).setOnClickListener(new DismissDialogListener(dialog,2));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_edit_info) {
            if (selectedTemplate == null) {
                Toast.makeText(this, "请先选择商品", Toast.LENGTH_SHORT).show();
                return;
            }
            // Generation needs a selected template because generateProductDesc reads its fields.
            AppUtils.showEditNumberDialog(this, 3, new ProductDescHandler(this));
        } else if (id == R.id.btn_edit_template) {
            if (selectedTemplate == null) {
                Toast.makeText(this, "请先选择商品", Toast.LENGTH_SHORT).show();
                return;
            }
            int templateId = selectedTemplate.id;
            Intent intent = new Intent(SetAiProductDescActivity.this, CreateProductInfo.class);
            intent.putExtra("platformId", this.platformId);
            intent.putExtra("productTempId", templateId);
            intent.putExtra("scriptsIndex", ScriptsIndex.PRODUCT_DESC);
            // Request code 0 matches the check in onActivityResult, which reloads the list and
            // selects the returned productTempId.
            startActivityForResult(intent, 0);
        }
    }

    public final void generateProductDesc() {
        // 调用扩写
        int remaining = targetCount - generatedCount;
        // At most three per round: a target of 5 with 3 already generated asks for 2.
        int thisRound = Math.min(remaining, 3);
        // With nothing left, after a 300 ms pause task variant 0 and then variant 2 are posted to
        // the UI thread, in that order.
        if (thisRound <= 0) {
            AppUtils.sleepInBackground(300);
            this.runOnUiThread(new AiDescActionRunnable(this, 0));
            this.runOnUiThread(new AiDescActionRunnable(this, 2));
            return;
        }

        JsonObject productInfo = new JsonObject();
        productInfo.addProperty("商品名称", selectedTemplate.productName);
        productInfo.addProperty("商品描述", selectedTemplate.productDesc);
        // The price keys depend on the platform group. An empty price is sent as an empty string
        // rather than being formatted, and platforms in neither group send no price fields.
        if (PlatformNames.GROUP_A.contains(this.platformId)) {
            productInfo.addProperty("日常价", TextUtils.isEmpty(selectedTemplate.origPrice) ? "" : AppUtils.formatPriceChinese(selectedTemplate.origPrice));
            productInfo.addProperty("直播价", TextUtils.isEmpty(selectedTemplate.curPrice) ? "" : AppUtils.formatPriceChinese(selectedTemplate.curPrice));
        } else if (PlatformNames.GROUP_B.contains(this.platformId)) {
            productInfo.addProperty("原价", TextUtils.isEmpty(selectedTemplate.origPrice) ? "" : AppUtils.formatPriceChinese(selectedTemplate.origPrice));
            productInfo.addProperty("现价", TextUtils.isEmpty(selectedTemplate.curPrice) ? "" : AppUtils.formatPriceChinese(selectedTemplate.curPrice));
        }
        JsonObject reqBody = new JsonObject();
        // categoryId is 121 for GROUP_A, 120 for GROUP_B and 122 for any other platform; because
        // GROUP_A is tested first, a platform in both groups gets 121.
        reqBody.addProperty("categoryId", PlatformNames.GROUP_A.contains(platformId) ? 121 : PlatformNames.GROUP_B.contains(platformId) ? 120 : 122);
        reqBody.addProperty("scriptType", 2);
        reqBody.add("productInfo", productInfo);
        reqBody.addProperty("usedTemplateIds", usedTemplateIds);
        reqBody.addProperty("count", thisRound);

        HttpUtils.postJson("/api/c/script/expand", reqBody.toString(), new DispatchWrapper(29,this));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // shutdown accepts no new tasks but lets queued ones finish; task variant 0 is then
        // posted, the same variant posted first when a run ends.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }

        runOnUiThread(new AiDescActionRunnable(this, 0));
    }
}
