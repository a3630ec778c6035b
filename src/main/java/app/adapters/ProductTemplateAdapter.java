/*
 * Shows product templates from a List in reverse order, so row 0 is the list's last element.
 * getView fills in the platform name, product name, prices and description, and shows a "none"
 * string resource for any empty field. Two action views in each row are tagged with the template
 * itself and send every click to ProductTempActivity.
 */
package app.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.platform.PlatformNames;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.ProductTempActivity;
import com.garrato.af_pub.utils.ProductTemplateManager;

import java.util.List;

public final class ProductTemplateAdapter extends BaseAdapter
        implements View.OnClickListener
{
    public final ProductTempActivity activity;
    public List products;
    /**
     * Always true, because the constructor is its only assignment, so getItem maps rows backwards.
     */
    public final boolean reversed;

    public ProductTemplateAdapter(ProductTempActivity parent, List products)
    {
        activity = parent;
        this.products = products;
        reversed = true;
    }

    @Override
    public final int getCount()
    {
        return products != null ? products.size() : 0;
    }

    /**
     * Returns null for rows outside 0..count-1. Otherwise row i reads index count-1-i, so with 5
     * templates row 0 is element 4 and row 4 is element 0.
     */
    @Override
    public final Object getItem(int i)
    {
        int n;
        if (i < 0 || i >= getCount())
            return null;

        n = reversed ? getCount() - 1 - i : i;

        return products.get(n);
    }

    /**
     * The id is the row position, not the list index that getItem reads.
     */
    @Override
    public final long getItemId(int i)
    {
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        // A recycled row takes its holder from the tag; a new row builds a holder and tags it.
        ProductTemplateHolder holder = null;
        if (view != null)
            holder = (ProductTemplateHolder)view.getTag();

        if (view == null)
        {
            view = LayoutInflater.from(activity)
                    .inflate(R.layout.item_template_products, viewgroup, false);

            holder = new ProductTemplateHolder();

            holder.platformView = (TextView)view.findViewById(R.id.platformName);
            holder.nameView = (TextView)view.findViewById(R.id.productName);
            holder.origPriceView = (TextView)view.findViewById(R.id.originalPrice);
            holder.curPriceView = (TextView)view.findViewById(R.id.currentPrice);
            holder.descView = (TextView)view.findViewById(R.id.productDesc);
            holder.detailView = (TextView)view.findViewById(R.id.deleteView);
            holder.actionView = (TextView)view.findViewById(R.id.editView);
            view.setTag(holder);

        }

        // Read through getItem so the reversed order applies; the element must be a
        // ProductTemplate.
        final ProductTemplateManager.ProductTemplate template = (ProductTemplateManager.ProductTemplate)getItem(i);

        holder.nameView.setText(template.productName);
        holder.platformView.setText(PlatformNames.nameOf(template.platformId));

        // Null or empty prices and descriptions show the "none" string resource instead.
        holder.origPriceView.setText(
                TextUtils.isEmpty(template.origPrice)
                        ? activity.getString(R.string.temp_none)
                        : template.origPrice
        );

        holder.curPriceView.setText(
                TextUtils.isEmpty(template.curPrice)
                        ? activity.getString(R.string.temp_none)
                        : template.curPrice
        );

        holder.descView.setText(
                TextUtils.isEmpty(template.productDesc)
                        ? activity.getString(R.string.temp_none)
                        : template.productDesc
        );

        // The tag is the template itself rather than a position, so the click handler gets the
        // object without undoing the reversal.
        holder.detailView.setTag(template);
        holder.detailView.setOnClickListener(this);

        holder.actionView.setTag(template);
        holder.actionView.setOnClickListener(this);

        return view;
    }

    @Override
    public final void onClick(View view)
    {
        activity.onClick(view);
    }
}
