/*
 * Backs the plan list with an array of PlanAbstract summaries and reuses rows through the
 * PlanItemHolder kept in each view's tag. Each bind fills the name, a styled platform badge, the
 * date and a current-plan badge. It also tags the menu button with its plan. The adapter owns the
 * row popup, which dismissPopup closes and forgets.
 */
package app.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import com.garrato.af_pub.R;
import com.garrato.af_pub.fragment.HomeFragmentPlan;
import com.garrato.af_pub.plans.PlanAbstract;

import app.common.AppUtils;
import listeners.TipsClickListener;
import app.platform.PlatformNames;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class PlanListAdapter extends BaseAdapter
{
    public final Context context;
    /**
     * Must be non-null, because getCount reads its length directly. Null entries are allowed and
     * are left unbound.
     */
    public PlanAbstract[] plans;
    public final HomeFragmentPlan fragment;
    public PopupWindow popupWindow;
    /**
     * Id of the plan that shows the current badge; null marks none.
     */
    public String selectedId = null;
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public PlanListAdapter(Context context, PlanAbstract[] plans, HomeFragmentPlan fragment)
    {
        super();
        this.context = context;
        this.plans = plans;
        this.fragment = fragment;
    }

    @Override
    public int getCount()
    {
        return this.plans.length;
    }

    @Override
    public Object getItem(int position)
    {
        return this.plans[position];
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        PlanItemHolder holder;
        View view;

        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            view = inflater.inflate(R.layout.layout_list_item_plan, parent, false);
            holder = new PlanItemHolder(view);
            view.setTag(holder);
        }
        else
        {
            view = convertView;
            holder = (PlanItemHolder) view.getTag();
        }

        final PlanAbstract plan = this.plans[position];
        // A null entry returns the inflated or recycled view as it is, without binding any field.
        if (plan == null)
        {
            return view;
        }

        holder.name.setText(plan.getDisplayName());
        final String displayPlatformName = plan.getPlatformLabel();
        holder.platform.setText(displayPlatformName);
        final String platformID = plan.getPlatformID();

        // Both style values come from PlatformNames.query with the same platformID bundle. Code 11
        // is used as the badge background resource and code 10 as its text color.
        Bundle data = new Bundle();
        data.putString("platformID", platformID);

        // 设置平台标识样式
        final int backgroundRes = (int) PlatformNames.query(this.context, 11, data);
        holder.platform.setBackgroundResource(backgroundRes);

        final int textColor = (int) PlatformNames.query(this.context, 10, data);
        holder.platform.setTextColor(textColor);

        // 设置日期
        final long lastModified = plan.getLastModifiedTime();
        // A zero or negative modification time shows the current time instead, so 0 displays
        // today's date.
        final String dateText = AppUtils.formatDateTime(lastModified > 0 ? lastModified : System.currentTimeMillis(), false);
        holder.date.setText(dateText);

        final String planID = plan.getId();
        // The badge is visible only when the plan id is non-null and equals selectedId. With
        // selectedId null, every badge is gone.
        final int badgeVisibility = (null != planID && planID.equals(this.selectedId)) ? View.VISIBLE : View.GONE;
        holder.badge.setVisibility(badgeVisibility);

        // The plan goes in the button's tag for the TipsClickListener, which receives only this
        // adapter.
        holder.menuButton.setTag(plan);
        holder.menuButton.setOnClickListener(new TipsClickListener(9, this));
        return view;
    }

    public void dismissPopup()
    {
        // Does nothing when no popup exists or it is not showing. Clearing the content tag drops
        // its reference before the field is released.
        if (this.popupWindow != null && this.popupWindow.isShowing())
        {
            this.popupWindow.getContentView().setTag(null);
            this.popupWindow.dismiss();
            this.popupWindow = null;
        }
    }
}
