package app.adapters;

import android.widget.TextView;

/**
 * The views of one product-template row, kept in the row's tag. detailView is the delete button,
 * actionView the edit button.
 */
public final class ProductTemplateHolder {
    public TextView platformView;
    public TextView nameView;
    public TextView origPriceView;
    public TextView curPriceView;
    public TextView descView;
    public TextView detailView;
    public TextView actionView;
}
