/*
 * Two callbacks that act on the SetAiProductDescActivity reached through the owning
 * SpinnerSelectionListener's target. scrollToTop puts the product spinner back on its first entry.
 * onAction opens CreateProductInfo as a new product (template id 0), prefilled from the selected
 * template's name, prices, description and product id, and waits for a result with request code 0.
 */
package app.callbacks;

import android.content.Intent;

import app.common.ActionCallback;
import app.common.ScrollCallback;
import com.garrato.af_pub.activity.CreateProductInfo;
import com.garrato.af_pub.activity.SetAiProductDescActivity;
import app.scripts.ScriptsIndex;

public final class ProductInfoNavigator implements ActionCallback, ScrollCallback {
    public final SpinnerSelectionListener owner;

    public ProductInfoNavigator(SpinnerSelectionListener owner) {
        this.owner = owner;
    }

    @Override
    public void scrollToTop() {
        SpinnerSelectionListener owner = this.owner;
        // The cast requires the spinner listener's target to be the description page; any other
        // target makes it throw ClassCastException.
        SetAiProductDescActivity activity = (SetAiProductDescActivity) owner.target;
        activity.productSpinner.setSelection(0);
    }

    @Override
    public void onAction() {
        SpinnerSelectionListener owner = this.owner;
        SetAiProductDescActivity activity = (SetAiProductDescActivity) owner.target;
        Intent intent = new Intent(activity, CreateProductInfo.class);
        intent.putExtra("productTempId", 0);
        intent.putExtra("platformId", activity.platformId);
        intent.putExtra("scriptsIndex", ScriptsIndex.PRODUCT_DESC);
        intent.putExtra("sourceProductName", activity.selectedTemplate.productName);
        intent.putExtra("sourceOrigPrice", activity.selectedTemplate.origPrice);
        intent.putExtra("sourceCurPrice", activity.selectedTemplate.curPrice);
        intent.putExtra("sourceProductDesc", activity.selectedTemplate.productDesc);
        intent.putExtra("sourceProductId", activity.selectedTemplate.productId);
        activity.startActivityForResult(intent, 0);
    }

}
