/*
 * Reacts to spinner choices by writing the chosen value into the host activity's fields. For the
 * platform and filter spinners the value is the holder of the option at the chosen position; a
 * filter choice also reloads the product list. On the store spinner, position 0 clears the store,
 * position 1 opens a dialog to enter a name, and later positions pick a saved store.
 */
package app.callbacks;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.BaseInfoActivity;
import com.garrato.af_pub.activity.CommonBtn;
import com.garrato.af_pub.activity.ProductTempActivity;
import com.garrato.af_pub.activity.SetAiTransitionInfoActivity;
import com.garrato.af_pub.utils.StoreTempManager;

import java.util.List;

/**
 * One listener serves several spinners. Mode picks the cast: 0 BaseInfoActivity, 1
 * ProductTempActivity, 2 SetAiTransitionInfoActivity; any other value does nothing.
 */
public final class SpinnerSelectionListener2 implements AdapterView.OnItemSelectedListener {

    public final int mode;
    public final Object target;

    public SpinnerSelectionListener2(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (mode) {
            case 0: {
                BaseInfoActivity activity = (BaseInfoActivity) target;
                // Reads the holder of the same entry whose target TemplateArrayAdapter shows as
                // the label at this position.
                activity.platformId = (String) activity.options[position].holder;
                break;
            }
            case 1: {
                ProductTempActivity activity = (ProductTempActivity) target;
                activity.filterKey = (String) activity.filterItems[position].holder;
                activity.refreshList();
                break;
            }
            case 2: {
                SetAiTransitionInfoActivity activity = (SetAiTransitionInfoActivity) target;
                // Position 1 is an action rather than a choice. The spinner is put back to the
                // last kept index, which is not updated here, and a name dialog is shown. For
                // example, with index 4 selected, picking 1 leaves selectedIndex at 4 and resets
                // the spinner to 4.
                if (position == 1) {
                    Spinner storeSpinner = activity.storeSpinner;
                    int selectedIndex = activity.selectedIndex;
                    storeSpinner.setSelection(selectedIndex);

                    int layoutId = R.layout.purpose_input_dialog;
                    View dialogView = activity.getLayoutInflater().inflate(layoutId, null);

                    View inputField = dialogView.findViewById(R.id.rd_name_edit);
                    EditText nameInput = (EditText) inputField;

                    View addButton = dialogView.findViewById(R.id.add_btn);
                    CommonBtn addBtn = (CommonBtn) addButton;

                    View cancelView = dialogView.findViewById(R.id.cancel_btn);
                    CommonBtn cancelBtn = (CommonBtn) cancelView;

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setView(dialogView);
                    AlertDialog dialog = builder.create();

                    // The add button's listener receives the name field and the dialog; the cancel
                    // button's listener receives only the dialog.
                    ActionClickListener addClickListener =
                            new ActionClickListener(activity, nameInput, dialog, 12);
                    addBtn.setOnClickListener(addClickListener);

                    DismissDialogClickListener cancelClickListener =
                            new DismissDialogClickListener(dialog, 2);
                    cancelBtn.setOnClickListener(cancelClickListener);

                    dialog.show();
                } else {
                    // Every position except 1 is kept as the index to return to after the dialog.
                    activity.selectedIndex = position;
                    // Position 0 clears the chosen store: its row is hidden (8 is View.GONE), the
                    // empty view is shown (0 is View.VISIBLE) and the name is set to null.
                    if (position == 0) {
                        View selectedRow = activity.selectedStoreLayout;
                        int goneVisible = 8;
                        selectedRow.setVisibility(goneVisible);

                        View emptyView = activity.emptyView;
                        int visibleVisible = 0;
                        emptyView.setVisibility(visibleVisible);

                        activity.selectedStoreName = null;
                    } else {
                        // the first two entries are fixed options, stores follow
                        int storePosition = position - 2;
                        List stores = activity.stores;
                        // Example: position 3 maps to stores index 1. A null list or an index out
                        // of range clears the name but leaves both views as they were.
                        if (stores != null && storePosition >= 0 && storePosition < stores.size()) {
                            String storeName =
                                    ((StoreTempManager.StoreTemplate) activity.stores.get(storePosition)).storeName;
                            activity.selectedStoreName = storeName;

                            View selectedRow = activity.selectedStoreLayout;
                            int visibleVisible = 0;
                            selectedRow.setVisibility(visibleVisible);

                            View emptyView = activity.emptyView;
                            int goneVisible = 8;
                            emptyView.setVisibility(goneVisible);

                            TextView storeNameView = activity.storeNameView;
                            storeNameView.setText(storeName);
                        } else {
                            activity.selectedStoreName = null;
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        // Only the store spinner reacts when nothing is selected, by clearing the store name; the
        // other modes leave their fields unchanged.
        switch (mode) {
            case 0:
            case 1:
                break;
            case 2:
                ((SetAiTransitionInfoActivity) target).selectedStoreName = null;
                break;
            default:
                break;
        }
    }

    private void ignoreFirstSelection(AdapterView<?> unused) {}

    private void ignoreSecondSelection(AdapterView<?> unused) {}

    private void ignoreThirdSelection(AdapterView<?> unused) {}

    private void ignoreFourthSelection(AdapterView<?> unused) {}
}
