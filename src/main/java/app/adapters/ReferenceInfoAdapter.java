/*
 * Lists InfoItem records in reverse, newest-first order, reusing rows through a RecordHolder kept
 * in each view's tag. Each row shows the item's label and content, and its delete icon carries the
 * item id in its tag. Tapping the icon opens a confirmation dialog whose ActionDispatcher receives
 * this adapter and the clicked icon.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.callbacks.ActionDispatcher;
import app.common.AppUtils;
import app.common.InfoItem;
import app.common.TemplateStore;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.CustomizeInfoActivity;

import java.util.List;

public final class ReferenceInfoAdapter extends BaseAdapter implements View.OnClickListener
{
    /**
     * Set to true by the only constructor, so getItem always reverses the list.
     */
    public final boolean newestFirst;
    /**
     * A null list counts as empty.
     */
    public List items;

    public final CustomizeInfoActivity activity;

    public final TemplateStore settings;

    public ReferenceInfoAdapter(CustomizeInfoActivity activity, List items)
    {
        this.activity = activity;
        this.items = items;
        this.newestFirst = true;
        this.settings = TemplateStore.getInstance(activity);
    }

    @Override
    public int getCount()
    {
        return null != this.items ? this.items.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        // Out-of-range positions return null. In range with 5 items, position 0 maps to index 4
        // and position 4 to index 0.
        if (position >= 0 && position < this.getCount())
        {
            final var canonicalPos = this.newestFirst ? this.getCount() - 1 - position : position;
            return this.items.get(canonicalPos);
        }
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        RecordHolder holder;

        if (convertView == null)
        {
            LayoutInflater    inflater = LayoutInflater.from(this.activity);
            convertView = inflater.inflate(R.layout.layout_list_item_info_reference, parent, false);
            holder = new RecordHolder();
            holder.name = convertView.findViewById(R.id.item_reference_info_name);
            holder.detail = convertView.findViewById(R.id.item_reference_info_detail);
            holder.deleteIcon = convertView.findViewById(R.id.item_reference_info_delete_icon);
            convertView.setTag(holder);
        }
        else
        {
            holder = (RecordHolder)convertView.getTag();
        }

        // Reads the reversed element, so the first row shows the last list entry.
        final InfoItem data = (InfoItem)this.getItem(position);

        holder.name.setText(data.label);
        holder.detail.setText(data.content);

        // 设置删除图标的监听器
        holder.deleteIcon.setTag(data.id); // 设置删除项的 ID
        // The adapter is the single listener for every row's icon, and onClick can tell the items
        // apart only through the icon's tag.
        holder.deleteIcon.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v)
    {
        final int buttonId =  v.getId();

        // Only the delete icon id is handled; other views passed here do nothing.
        if (buttonId == R.id.item_reference_info_delete_icon)
        {
            final ActionDispatcher action = new ActionDispatcher(this, 25, v);
            AppUtils.showSimpleDialog(this.activity,
                    "确定删除",
                    "确定要删除该参考信息吗？",
                    "确定",
                    "取消",
                    action,
                    null);
        }
    }
}
