package floating;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrato.af_pub.R;

import java.util.ArrayList;

/**
 * Rows of the overlay's error list: every entry, those not seen yet in the error colour.
 */
public class ItemAdapter extends BaseAdapter {
    public final Context context;
    public final ArrayList items;
    public final ArrayList unseen;

    public ItemAdapter(Context context, ArrayList items, ArrayList unseen) {
        this.context = context;
        this.items = items;
        this.unseen = unseen;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ((VoiceItem) items.get(position)).itemId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        VoiceItem item = (VoiceItem) items.get(position);
        view.setText(item.text);
        boolean isNew = false;
        for (Object o : unseen) {
            if (((VoiceItem) o).itemId == item.itemId) {
                isNew = true;
                break;
            }
        }
        view.setTextColor(context.getColor(isNew ? R.color.stateError : R.color.white));
        return view;
    }
}
