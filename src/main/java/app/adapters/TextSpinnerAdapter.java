/*
 * Spinner adapter over a list of strings that draws both the closed spinner and its dropdown rows
 * with one layout through getRowView. The first entry gets a different text color from the rest.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrato.af_pub.R;

import java.util.ArrayList;

public final class TextSpinnerAdapter extends ArrayAdapter
{
    public final Context context;
    /**
     * The same list that is handed to ArrayAdapter, read directly by getRowView; elements must be
     * CharSequence because of the cast there.
     */
    public final ArrayList items;

    public TextSpinnerAdapter(Context context, ArrayList items)
    {
        super(context, R.layout.layout_list_item_8_text_spinner, items);
        this.context = context;
        this.items = items;
    }

    /** The same, for callers holding a List; an ArrayList is kept as it is, not copied. */
    public TextSpinnerAdapter(Context context, java.util.List items)
    {
        this(context, items instanceof ArrayList ? (ArrayList) items : new ArrayList(items));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return getRowView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return getRowView(position, convertView, parent);
    }

    public View getRowView(int position, View convertView, ViewGroup parent)
    {
        Context context = this.context;
        View view;

        // Reuses the recycled row when one is given; otherwise inflates the spinner item layout
        // without attaching it to the parent.
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.layout_list_item_8_text_spinner, parent, false);
        }
        else
        {
            view = convertView;
        }

        TextView textView = view.findViewById(R.id.item_tips_content);
        textView.setText((CharSequence) items.get(position));

        // Position 0 gets orange text; every other row has its background removed and uses
        // caret_color.
        if (position == 0)
        {
            textView.setTextColor(context.getResources().getColor(R.color.orange));
        }
        else
        {
            textView.setBackground(null);
            textView.setTextColor(context.getResources().getColor(R.color.caret_color));
        }

        return view;
    }
}
