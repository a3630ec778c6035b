package ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.QuickCreatePlanActivity;

import app.scripts.MultiTaskHandler;

/**
 * Live-type spinner of the quick-create screen. Each row shows the option's display name (its
 * target) instead of the handler's toString.
 */
public final class PlanTypeAdapter extends ArrayAdapter<MultiTaskHandler> {
    public final QuickCreatePlanActivity host;
    public final MultiTaskHandler[] options;

    public PlanTypeAdapter(QuickCreatePlanActivity host, QuickCreatePlanActivity context, MultiTaskHandler[] options) {
        super(context, R.layout.spinner_item_dropdown_customize, options);
        this.host = host;
        this.options = options;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return label(super.getView(position, convertView, parent), position);
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        return label(super.getDropDownView(position, convertView, parent), position);
    }

    private View label(View view, int position) {
        if (view instanceof TextView) {
            ((TextView) view).setText((String) options[position].target);
        }
        return view;
    }
}
