/*
 * Checks the selected product template before AI description generation, then either asks the user
 * to complete it or starts generating. onCountSelected receives the chosen count. A failed check
 * shows a dialog whose confirm action is a fresh ProductDescHandler, and its onAction opens
 * CreateProductInfo for the selected template. A passed check resets the activity's progress
 * counters, shows an EventChannel progress dialog sized to the count and queues
 * AiDescActionRunnable action 1 on the activity's executor.
 */
package app.callbacks;

import android.content.Intent;
import android.text.TextUtils;

import app.common.ActionCallback;
import app.common.AppUtils;
import app.common.CountCallback;
import app.sync.EventChannel;
import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.CreateProductInfo;
import com.garrato.af_pub.activity.SetAiProductDescActivity;
import com.garrato.af_pub.utils.ProductTemplateManager.ProductTemplate;
import app.scripts.ScriptsIndex;
import app.platform.PlatformNames;

/**
 * 选择生成数量后的处理：商品信息不完整时提示去完善，否则开始生成商品描述。
 */
public final class ProductDescHandler implements CountCallback, ActionCallback {
    public final SetAiProductDescActivity activity;

    public ProductDescHandler(SetAiProductDescActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction() {
        SetAiProductDescActivity page = this.activity;
        int getSelectedTemplateId;
        getSelectedTemplateId = page.selectedTemplate.id;
        Intent intent = new Intent(page, CreateProductInfo.class);
        intent.putExtra("platformId", page.platformId);
        intent.putExtra("productTempId", getSelectedTemplateId);
        intent.putExtra("scriptsIndex", ScriptsIndex.PRODUCT_DESC);
        // Request code 0 brings the edited product info back to this page's onActivityResult.
        page.startActivityForResult(intent, 0);
    }

    @Override
    public void onCountSelected(int selectedCount) {
        SetAiProductDescActivity activity = this.activity;
        ProductTemplate selectedTemplate;
        selectedTemplate = activity.selectedTemplate;
        String origPrice = selectedTemplate.origPrice;
        String curPrice = selectedTemplate.curPrice;
        String productDesc;
        productDesc = selectedTemplate.productDesc;
        String platformId = activity.platformId;
        // Membership in noOrigPricePlatforms is tested first and takes precedence. Those platforms
        // need only the current price and the description. Platforms in origPricePlatforms also
        // need the original price. A platform in neither set skips the check entirely.
        if (!PlatformNames.noOrigPricePlatforms.contains(platformId)) {
            platformId = activity.platformId;
            if (PlatformNames.origPricePlatforms.contains(platformId)) {
                if (TextUtils.isEmpty(origPrice) || TextUtils.isEmpty(curPrice) || TextUtils.isEmpty(productDesc)) {
                    AppUtils.showSimpleDialog(activity,
                            "提示",
                            activity.getString(R.string.product_info_incomplete),
                            "去完善", "取消", new ProductDescHandler(activity), null);
                    return;
                }
            }
        } else {
            if (TextUtils.isEmpty(curPrice) || TextUtils.isEmpty(productDesc)) {
                AppUtils.showSimpleDialog(activity,
                        "提示",
                        activity.getString(R.string.product_info_incomplete),
                        "去完善", "取消", new ProductDescHandler(activity), null);
                return;
            }
        }
        // The counters and the result list are reset before the worker starts, so results from an
        // earlier run are not counted toward the new target.
        activity.targetCount = selectedCount;
        activity.generatedCount = 0;
        activity.batchItems.clear();
        String message = activity.getString(R.string.ai_generating);
        EventChannel progressHelper;
        progressHelper = new EventChannel(activity.targetCount, activity, message);
        activity.progressHelper = progressHelper;
        progressHelper.show();
        activity.executor.execute(new AiDescActionRunnable(activity, 1));
    }
}
