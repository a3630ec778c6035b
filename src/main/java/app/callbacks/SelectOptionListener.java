/*
 * Handles a tap on a purchase option. It marks the tapped position as the only selected item,
 * rebinds every row of the `ProductListAdapter` so layouts switch, and then asks the host activity
 * to refresh its pay button. An `optionKind` of 0 treats items as `PointsOrder` with a
 * `BuyPointsActivity` host; any other value treats them as `VipOrder` with a `BuyVipActivity`
 * host.
 */
package app.callbacks;

import android.view.View;

import com.garrato.af_pub.activity.BuyPointsActivity;
import com.garrato.af_pub.activity.BuyVipActivity;

public final class SelectOptionListener implements View.OnClickListener {
    public final androidx.recyclerview.widget.RecyclerView.Adapter adapter;
    public final int position;
    public final int optionKind;
    public SelectOptionListener(androidx.recyclerview.widget.RecyclerView.Adapter adapter, int position, int optionKind) {
        this.optionKind = optionKind;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (this.optionKind) {
            case 0:
                // Every flag is rewritten, so exactly one item ends up selected: with 3 options
                // and position 1, the flags become false, true, false.
                for (int sizearrr = 0; sizearrr < ((ProductListAdapter)this.adapter).options.size(); sizearrr++) {
                    ((PointsOrder)((ProductListAdapter)this.adapter).options.get(sizearrr)).selected = sizearrr == this.position;
                }

                ((ProductListAdapter)this.adapter).notifyDataSetChanged();
                // The pay button is refreshed only after the flags change, so it sees the new
                // selection.
                BuyPointsActivity.refreshPayButton((BuyPointsActivity)((ProductListAdapter)this.adapter).host);
                break;
            default:
                for (int sizearr = 0; sizearr < ((ProductListAdapter)this.adapter).options.size(); sizearr++) {
                    ((VipOrder)((ProductListAdapter)this.adapter).options.get(sizearr)).selected = sizearr == this.position;
                }

                ((ProductListAdapter)this.adapter).notifyDataSetChanged();
                BuyVipActivity.refreshPayButton((BuyVipActivity)((ProductListAdapter)this.adapter).host);
        }
    }
}
