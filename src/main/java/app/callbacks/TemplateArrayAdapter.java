/*
 * Adapts the host's option array to a spinner. Each row is drawn with the
 * spinner_item_dropdown_customize layout, and its text is then replaced with the label of the
 * host's entry at the same position. Mode 0 reads BaseInfoActivity.options and any other mode
 * reads ProductTempActivity.filterItems. SpinnerSelectionListener2 reads the holder of those same
 * entries when a row is chosen. The host is separate from the context passed to ArrayAdapter, and
 * its array must have an entry for every adapter position.
 */
package app.callbacks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.BaseInfoActivity;
import com.garrato.af_pub.activity.ProductTempActivity;

import app.scripts.MultiTaskHandler;
import androidx.appcompat.app.AppCompatActivity;

public final class TemplateArrayAdapter extends ArrayAdapter<MultiTaskHandler> {

    public final int mode;
    public final AppCompatActivity host;

    public TemplateArrayAdapter(AppCompatActivity host, AppCompatActivity context, MultiTaskHandler[] templates, int mode) {
        super(context, R.layout.spinner_item_dropdown_customize, templates);
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        switch (mode) {
            case 0: {
                // The base view is built first; a view that is not a TextView keeps the text
                // ArrayAdapter gave it.
                View view = super.getDropDownView(position, convertView, parent);
                if (view instanceof TextView) {
                    ((TextView) view).setText((String) ((BaseInfoActivity) host).options[position].target);
                }
                return view;
            }
            default: {
                View view = super.getDropDownView(position, convertView, parent);
                if (view instanceof TextView) {
                    ((TextView) view).setText((String) ((ProductTempActivity) host).filterItems[position].target);
                }
                return view;
            }
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        switch (mode) {
            case 0: {
                // The closed spinner shows the same label as the dropdown row for that position.
                View view = super.getView(position, convertView, parent);
                if (view instanceof TextView) {
                    ((TextView) view).setText((String) ((BaseInfoActivity) host).options[position].target);
                }
                return view;
            }
            default: {
                View view = super.getView(position, convertView, parent);
                if (view instanceof TextView) {
                    ((TextView) view).setText((String) ((ProductTempActivity) host).filterItems[position].target);
                }
                return view;
            }
        }
    }
}
