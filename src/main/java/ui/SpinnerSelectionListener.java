package ui;

import android.view.View;
import android.widget.AdapterView;

import com.garrato.af_pub.activity.QuickCreatePlanActivity;
import com.garrato.af_pub.utils.ProductTemplateManager;

/**
 * Spinners of the quick-create screen, chosen by kind. Position 0 of the store and product
 * spinners is the "new" placeholder, so position i refers to entry i - 1 of the saved list.
 * 0: live type; the form is updated for it.
 * 1: store; a saved store replaces the typed name, the placeholder shows the name field again.
 * 2: product; a saved product fills the fields and locks them, the placeholder clears them.
 */
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final QuickCreatePlanActivity activity;
    public final int kind;

    public SpinnerSelectionListener(QuickCreatePlanActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (kind) {
            case 0:
                activity.currentType = (String) activity.typeOptions[position].holder;
                QuickCreatePlanActivity.updateFormForType(activity);
                break;
            case 1:
                if (position <= 0 || position > activity.storeTemplates.size()) {
                    activity.selectedStoreName = null;
                    activity.titleEdit.setVisibility(View.VISIBLE);
                } else {
                    activity.selectedStoreName = activity.storeTemplates.get(position - 1).storeName;
                    activity.titleEdit.setVisibility(View.GONE);
                }
                break;
            default:
                if (position <= 0 || position > activity.productTemplates.size()) {
                    activity.selectedTemplate = null;
                    activity.resetInputs();
                } else {
                    ProductTemplateManager.ProductTemplate template =
                            (ProductTemplateManager.ProductTemplate) activity.productTemplates.get(position - 1);
                    activity.selectedTemplate = template;
                    activity.productNameEdit.setText(template.productName);
                    activity.origPriceEdit.setText(template.origPrice);
                    activity.curPriceEdit.setText(template.curPrice);
                    activity.productDescEdit.setText(template.productDesc);
                    // The saved values are used as they are, so the fields are locked.
                    activity.setInputsEnabled(false);
                }
                break;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
