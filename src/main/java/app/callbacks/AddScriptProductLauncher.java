/*
 * Two callbacks for the add-script page, both reaching it through owner.target cast to
 * AddScriptActivity. resetSelection puts the product spinner back on its first entry. onAction
 * opens CreateProductInfo pre-filled from the page's selected template and waits for a result.
 */
package app.callbacks;

import android.content.Intent;

import com.garrato.af_pub.activity.AddScriptActivity;
import com.garrato.af_pub.activity.CreateProductInfo;

import app.common.ActionCallback;
import app.common.PlanAddCallback;

/**
 * 添加话术页面中重置商品选择或跳转到创建商品页面的回调
 */
public final class AddScriptProductLauncher implements ActionCallback, PlanAddCallback {

    public final SpinnerSelectionListener owner;

    public AddScriptProductLauncher(SpinnerSelectionListener owner) {
        this.owner = owner;
    }

    @Override
    public void resetSelection() {
        ((AddScriptActivity) owner.target).productSpinner.setSelection(0);
    }

    @Override
    public void onAction() {
        AddScriptActivity activity = (AddScriptActivity) owner.target;
        Intent intent = new Intent(activity, CreateProductInfo.class);

        // productTempId is always 0 here. The other extras copy the page's platform and the fields
        // of selectedTemplate, which must be non-null or this throws NullPointerException.
        intent.putExtra("productTempId", 0);
        intent.putExtra("platformId", activity.platformId);

        intent.putExtra("sourceProductName", activity.selectedTemplate.productName);
        intent.putExtra("sourceOrigPrice", activity.selectedTemplate.origPrice);
        intent.putExtra("sourceCurPrice", activity.selectedTemplate.curPrice);
        intent.putExtra("sourceProductDesc", activity.selectedTemplate.productDesc);
        intent.putExtra("sourceProductId", activity.selectedTemplate.productId);

        // Started for a result with request code 0, so the outcome comes back to the add-script
        // page.
        activity.startActivityForResult(intent, 0);
    }
}
