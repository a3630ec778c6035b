/*
 * Shows the saved product templates in a list, filtered by a platform spinner. The spinner's first
 * entry is an extra "全部" item with key "all", placed ahead of the platform list. refreshList loads
 * either every template or only those for filterKey, then creates the list adapter once or swaps
 * in the new data. Tapping an edit view opens CreateProductInfo with request code 200. When that
 * screen returns RESULT_OK, the list is reloaded. If the product changed, the edited template is
 * found by id, and a dialog reports how many product script rows in plans of the same platform
 * still use the old name.
 */
package com.garrato.af_pub.activity;

import app.scripts.MultiTaskHandler;

import androidx.appcompat.app.AlertDialog;

import androidx.core.view.ViewCompat;

import app.plans.MultiRoleHolder;

import app.callbacks.DismissDialogListener;
import app.callbacks.ActionClickListener;
import app.callbacks.ActionDispatcher;
import app.callbacks.MultiTypeHandler;
import app.callbacks.TemplateArrayAdapter;
import app.callbacks.SpinnerSelectionListener2;

import app.adapters.ProductTemplateAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.garrato.af_pub.R;
import com.garrato.af_pub.plans.PlanAbstract;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;
import com.garrato.af_pub.utils.ProductTemplateManager;

import base.BaseActivity;

import app.common.Logger;
import app.common.AppUtils;
import app.common.TemplateStore;

import app.scripts.ScriptsIndex;

import app.platform.PlatformNames;

import java.util.List;
import java.util.Objects;

public class ProductTempActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Fallback id for getIntExtra when the result carries no "productTempId"; the lookup then
     * compares template ids against this value.
     */
    public static final int NO_ID = 0;

    public ListView templateList;

    public Spinner platformSpinner;

    public ProductTemplateAdapter listAdapter;

    public MultiRoleHolder planManager;

    public TemplateStore templateManager;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MultiTaskHandler[] filterItems;

    /**
     * Both refreshList and onActivityResult branch on this exact string; any other value is passed
     * to getTemplates as a platform key.
     */
    public String filterKey = "all";  // 默认显示全部

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_temp);

        View rootView = this.findViewById(R.id.main);//根布局
        MultiTypeHandler handler = new MultiTypeHandler(6);
        ViewCompat.setOnApplyWindowInsetsListener(rootView,handler);

        templateList = findViewById(R.id.template_list);

        platformSpinner = findViewById(R.id.platformSpinner);
        // 创建带 "全部" 选项的平台数组
        MultiTaskHandler[] originalPlatforms = PlatformNames.platforms;
        // The array is one slot longer so index 0 can hold the "all" entry. For example, three
        // platforms give four items, with the platforms copied to indexes 1 to 3.
        filterItems = new MultiTaskHandler[originalPlatforms.length + 1];
        filterItems[0] = new MultiTaskHandler("全部", 9, "all");
        System.arraycopy(originalPlatforms, 0, filterItems, 1, originalPlatforms.length);
        
        // 创建自定义适配器
        TemplateArrayAdapter adapter = new TemplateArrayAdapter(
                this, this, filterItems, 1
        );
        
        platformSpinner.setAdapter(adapter);
        // The second argument turns off animation for this initial selection of the "all" entry.
        platformSpinner.setSelection(0, false);
        /**
         * 选定某项
         */
        platformSpinner.setOnItemSelectedListener(new SpinnerSelectionListener2(1,this));

        // Both stores must exist before refreshList reads templateManager; planManager is used
        // later by showProductUpdatedDialog.
        templateManager = new TemplateStore(this);
        planManager = MultiRoleHolder.getInstance(this);
        refreshList();
    }

    /**
     * 按当前筛选条件刷新模板列表
     *
     */
    public final void refreshList(){
        List<ProductTemplateManager.ProductTemplate> temps;
        if (filterKey.equals("all")) {
            temps = templateManager.getAllTemplates();
        } else {
            temps = templateManager.getTemplates(filterKey);
        }

        // The adapter and empty view are set up only on the first call. Later calls reuse the
        // adapter by replacing its products list and notifying it, so the ListView redraws in
        // place.
        if (listAdapter == null) {
            listAdapter = new ProductTemplateAdapter(this, temps);
            templateList.setAdapter(listAdapter);
            EmptyView emptyView = findViewById(R.id.empty_view);
            templateList.setEmptyView(emptyView);
        } else {
            listAdapter.products = temps;
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the edit screen's result is handled. Cancelled results, other request codes and a
        // null data Intent leave the list untouched.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The list is reloaded before the lookup below so both read the saved edit.
                refreshList();

                boolean ifProductChange = data.getBooleanExtra("ifProductChange",false);
                String originalProdName = data.getStringExtra("originalProdName");
                Logger.debug("ProductTempActivity","onActivityResult: ifProductChange " + ifProductChange);
                Logger.debug("ProductTempActivity","onActivityResult: originalProdName " + originalProdName);

                if (ifProductChange) {
                    // 从Intent中取出被修改的商品模板ID
                    int productTempId = data.getIntExtra("productTempId",NO_ID);
                    // 查找产品信息
                    ProductTemplateManager.ProductTemplate foundProduct = null;
                    // The search covers the same set the list shows. If the edited template is not
                    // in the current filter, foundProduct stays null and no dialog appears.
                    if (filterKey.equals("all")) {
                        for (ProductTemplateManager.ProductTemplate product : (List<ProductTemplateManager.ProductTemplate>) templateManager.getAllTemplates()) {
                            if (product.id == productTempId) {
                                foundProduct = product;
                                break;
                            }
                        }
                    } else {
                        for (ProductTemplateManager.ProductTemplate product : (List<ProductTemplateManager.ProductTemplate>) templateManager.getTemplates(filterKey)) {
                            if (product.id == productTempId) {
                                foundProduct = product;
                                break;
                            }
                        }
                    }
                    // 显示提示信息
                    if (foundProduct != null) {
                        showProductUpdatedDialog(originalProdName, foundProduct);
                    }
                }
            }
        }
    }


    /**
     * 显示商品更新的弹窗提示信息
     *
     * @param originalName 商品原名称
     * @param product 商品信息
     */
    public final void showProductUpdatedDialog(String originalName,ProductTemplateManager.ProductTemplate product) {
        // For every plan whose platform id equals the template's platformId, this counts the rows
        // of script block type 2 whose third column (index 2) equals originalName. Null rows and
        // rows shorter than three are skipped. For example, two matching plans with one and two
        // matching rows give a count of 3. Nothing is shown if the plan array is null or the count
        // is 0.
        PlanAbstract[] planArray = planManager.getPlanArray();
        if (planArray == null)return;

        int count = 0;
        for (PlanAbstract planAbstract : planArray){
            if (Objects.equals(planAbstract.getPlatformID(), product.platformId)) {
                PlanDetails planDetails = planManager.findPlanDetails(planAbstract.getId());
                if (planDetails != null) {
                    PlanScriptsInfo scriptsInfo = planDetails.getScriptsInfo();
                    if (scriptsInfo != null) {
                        //获取商品话术块
                        BasicScripts basicScripts = scriptsInfo.getScriptsBlockByType(2);
                        if (basicScripts != null) {
                            String[][] scriptsArray = (String[][]) basicScripts.getScriptsArray();
                            if (scriptsArray != null) {
                                int length = scriptsArray.length;
                                for (int i = length - 1; i >= 0; i--){
                                    String[] scriptsItem = scriptsArray[i];
                                    if (scriptsItem == null || scriptsItem.length <= 2)continue;
                                    if (Objects.equals(scriptsItem[2], originalName)) {
                                        count++;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // No dialog is shown when no script row still uses the old name.
        if (count == 0)return;

        String productTag = product.platformId;

        // 使用 LayoutInflater 加载自定义 View
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_delete_22, null);

        if (count > 0) {
            TextView finishTip = dialogView.findViewById(R.id.finish_tv);
            CommonBtn deleteBtn = dialogView.findViewById(R.id.action_btn);

            // 设置提示文本
            String deleteConfirmTip = getString(R.string.product_temp_update_tip, count);
            finishTip.setText(deleteConfirmTip);
            // 确定按钮
            deleteBtn.setOnClickListener(new ActionClickListener(this,originalName,productTag,9));
        } else {
            View line_v = dialogView.findViewById(R.id.line_v);
            line_v.setVisibility(View.GONE);
        }

        // 关闭按钮
        View cancelLayout = dialogView.findViewById(R.id.cancel_layout);
        // The cancel area is hidden, so the dialog's own buttons are the way out.
        cancelLayout.setVisibility(View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.RoundedDialogTheme);
        builder.setTitle("商品信息已更新");
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        // Touches outside the dialog and the back key do not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.show();
        // 关闭按钮
        CommonBtn skipBtn = dialogView.findViewById(R.id.confirm_btn);
        // This listener takes the created dialog instance, so it can only be attached after
        // create().
        skipBtn.setOnClickListener(new DismissDialogListener(dialog));
    }


    @Override
    public void onClick(View v) {
        // Both the edit and delete views must carry their ProductTemplate in the view tag; any
        // other tag fails the cast.
        int viewId = v.getId();
        if (viewId == R.id.editView) {
            ProductTemplateManager.ProductTemplate product = (ProductTemplateManager.ProductTemplate)v.getTag();
            String productName = product.productName;
            Intent intent = new Intent(this, CreateProductInfo.class);
            intent.putExtra("platformId", product.platformId);
            intent.putExtra("productTempId", product.id);
            intent.putExtra("scriptsIndex", ScriptsIndex.PRODUCT_DESC);
            // This is the same extra key that onActivityResult later reads from the result Intent.
            intent.putExtra("originalProdName",productName);
            // Request code 200 is the one onActivityResult checks.
            startActivityForResult(intent, 200);
        } else if (viewId == R.id.deleteView) {
            ProductTemplateManager.ProductTemplate product = (ProductTemplateManager.ProductTemplate)v.getTag();
            // Nothing is deleted here. The dialog's positive button gets an ActionDispatcher
            // holding the product, and the negative button has no listener.
            AppUtils.showSimpleDialog(this,"确定删除","确定要删除该商品信息吗？",
                    "确定","取消",
                    new ActionDispatcher(this,18,product),null);
        }
    }
}
