/*
 * A `RecyclerView` adapter lists purchase options as chips. When `kind` is 0 it holds
 * `PointsOrder` items for a `BuyPointsActivity` host, and any other kind holds `VipOrder` items
 * for a `BuyVipActivity` host. The view type follows each item's `selected` flag, so a selected
 * item is inflated from the selected layout and the others from the unselected one. Each bound row
 * gets a `SelectOptionListener` that changes the selection and rebinds the list. The host and the
 * item classes must match `kind`, because every method casts them.
 */
package app.callbacks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.BuyPointsActivity;
import com.garrato.af_pub.activity.BuyVipActivity;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public final class ProductListAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter {
    public final AppCompatActivity host;
    /**
     * Untyped list of `PointsOrder` items when `kind` is 0 and `VipOrder` items otherwise.
     * `SelectOptionListener` writes the `selected` flags of these same objects.
     */
    public final ArrayList options;
    public final int kind;

    public ProductListAdapter(AppCompatActivity context, ArrayList orderList, int kind) {
        super();
        this.kind = kind;
        this.host = context;
        this.options = orderList;
    }

    @Override
    public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        switch (kind) {
            case 0:
                // View type 1 comes from `getItemViewType` for the selected item and picks the
                // selected layout; type 2 picks the unselected one.
                if (viewType == 1) {
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_points_lin_icon_selected, parent, false);
                } else {
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_points_lin_icon_unselected, parent, false);
                }

                // -2 is WRAP_CONTENT in both directions. The right margin of 6 dp is turned into
                // pixels by the screen density, so a density of 3.0 gives 18 px of spacing between
                // chips.
                androidx.recyclerview.widget.RecyclerView.LayoutParams layoutParams = new androidx.recyclerview.widget.RecyclerView.LayoutParams(-2, -2);
                layoutParams.setMargins(0, 0, (int)(((BuyPointsActivity)this.host).getResources().getDisplayMetrics().density * 6.0F), 0);
                itemView.setLayoutParams(layoutParams);
                PlanItemHolder holder = new PlanItemHolder(itemView);
                holder.titleText = itemView.findViewById(R.id.point_title);
                holder.subtitleText = itemView.findViewById(R.id.points);
                holder.priceText = itemView.findViewById(R.id.fee);
                holder.salesText = itemView.findViewById(R.id.discount);
                holder.badgeText = itemView.findViewById(R.id.activity);
                return holder;
            default:
                if (viewType == 1) {
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_points_lin_icon_selected, parent, false);
                } else {
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_points_lin_icon_unselected, parent, false);
                }
                androidx.recyclerview.widget.RecyclerView.LayoutParams vipLayoutParams = new androidx.recyclerview.widget.RecyclerView.LayoutParams(-2, -2);
                vipLayoutParams.setMargins(0, 0, (int)(((BuyVipActivity)this.host).getResources().getDisplayMetrics().density * 6.0F), 0);
                itemView.setLayoutParams(vipLayoutParams);
                // The VIP branch reads the same view ids into a `TextViewHolder`, so both kinds
                // share one pair of layouts.
                TextViewHolder vipHolder = new TextViewHolder(itemView);
                vipHolder.firstText = itemView.findViewById(R.id.point_title);
                vipHolder.secondText = itemView.findViewById(R.id.points);
                vipHolder.thirdText = itemView.findViewById(R.id.fee);
                vipHolder.fourthText = itemView.findViewById(R.id.discount);
                vipHolder.fifthText = itemView.findViewById(R.id.activity);
                return vipHolder;
        }
    }

    @Override
    public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder, int position) {
        switch (kind) {
            case 0:
                PlanItemHolder holder = (PlanItemHolder)viewHolder;
                PointsOrder pointsOrder = (PointsOrder)this.options.get(position);
                holder.titleText.setText(pointsOrder.title);
                holder.subtitleText.setText(pointsOrder.points);
                // The price string gets the full-width yuan sign in front, so "30" shows as "￥30".
                // `concat` throws if `price` is null.
                String priceStr = "\uffe5".concat(pointsOrder.price);
                holder.priceText.setText(priceStr);
                holder.salesText.setText(pointsOrder.discount);
                int badgeVisibility;
                if (pointsOrder.hasActivity) {
                    // 0 is `View.VISIBLE` and 8 is `View.GONE`, so the promotion badge appears
                    // only for orders with `hasActivity` set.
                    badgeVisibility = 0;
                } else {
                    badgeVisibility = 8;
                }

                holder.badgeText.setVisibility(badgeVisibility);
                // The listener records the position at bind time. That stays correct because each
                // selection change calls `notifyDataSetChanged` and rebinds every row.
                SelectOptionListener listener = new SelectOptionListener(this, position, 0);
                holder.itemView.setOnClickListener(listener);
                break;
            default:
                TextViewHolder vipHolder = (TextViewHolder)viewHolder;
                VipOrder vipOrder = (VipOrder)this.options.get(position);
                vipHolder.firstText.setText(vipOrder.title);
                vipHolder.secondText.setText(vipOrder.points);
                String priceStr2 = "\uffe5".concat(vipOrder.price);
                vipHolder.thirdText.setText(priceStr2);
                vipHolder.fourthText.setText(vipOrder.discount);
                int vipBadgeVisibility;
                if (vipOrder.hasActivity) {
                    vipBadgeVisibility = 0;
                } else {
                    vipBadgeVisibility = 8;
                }
                vipHolder.fifthText.setVisibility(vipBadgeVisibility);
                SelectOptionListener vipListener = new SelectOptionListener(this, position, 1);
                vipHolder.itemView.setOnClickListener(vipListener);
        }

    }

    // 选中项为类型 1，其余为类型 2
    @Override
    public int getItemViewType(int position) {
        // When the selection moves, an item's type switches between 1 and 2, and the row is
        // created again from the other layout.
        switch (kind) {
            case 0:
                return ((PointsOrder)this.options.get(position)).selected ? 1 : 2;
            default:
                return ((VipOrder)this.options.get(position)).selected ? 1 : 2;
        }
    }

    @Override
    public int getItemCount() {
        // Both kinds count the same list.
        switch (kind) {
            case 0:
                return this.options.size();
            default:
                return this.options.size();
        }
    }
}
