/*
 * Lists store templates in their given List order, showing each store's name. Taps on a logo go to
 * StoreTempActivity, with the tapped template stored as the logo's tag. Rows are recycled through
 * a StoreItemHolder kept in each view's tag.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.StoreTempActivity;
import com.garrato.af_pub.utils.StoreTempManager;

import java.util.List;

public final class StoreTemplateAdapter extends BaseAdapter
        implements View.OnClickListener
{
    public final StoreTempActivity activity;
    public List templates;

    public StoreTemplateAdapter(StoreTempActivity parent, List templates)
    {
        activity = parent;
        this.templates = templates;
    }

    @Override
    public final int getCount()
    {
        // A null list counts as empty; getItem and getView index the list directly and need it to
        // be non-null.
        return templates != null ? templates.size() : 0;
    }

    @Override
    public final Object getItem(int i)
    {
        return (StoreTempManager.StoreTemplate)templates.get(i);
    }

    @Override
    public final long getItemId(int i)
    {
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        StoreItemHolder holder = null;

        if (view == null)
        {
            view = LayoutInflater.from(activity)
                    .inflate(R.layout.item_template_store, viewgroup, false);

            holder = new StoreItemHolder();

            holder.nameView = (TextView)view.findViewById(R.id.storeName);
            holder.logoView = (ImageView)view.findViewById(R.id.storeLogo);

            view.setTag(holder);
        } else
        {
            holder = (StoreItemHolder)view.getTag();
        }

        final StoreTempManager.StoreTemplate template =
                (StoreTempManager.StoreTemplate)templates.get(i);

        // Concatenating with "" turns a null name into the text "null" rather than throwing.
        holder.nameView.setText("" + template.storeName);

        // Only the logo is clickable, and its tag carries the template to the activity's handler.
        holder.logoView.setTag(template);
        holder.logoView.setOnClickListener(this);

        return view;
    }

    @Override
    public final void onClick(View view)
    {
        activity.onClick(view);
    }
}
