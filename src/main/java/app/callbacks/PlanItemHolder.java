/*
 * Holds the five text views of one points-purchase option row; `ProductListAdapter` fills the
 * fields right after building the holder.
 */
package app.callbacks;

import android.view.View;
import android.widget.TextView;

public final class PlanItemHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public TextView priceText;
    public TextView subtitleText;
    public TextView salesText;
    public TextView badgeText;
    public TextView titleText;
    public PlanItemHolder(View itemView) {
        super(itemView);
    }
}
