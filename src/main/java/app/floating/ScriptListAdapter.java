package app.floating;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrato.af_pub.R;

import java.util.ArrayList;

/**
 * Lines of the teleprompter panel, one script text per row.
 */
public final class ScriptListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public final ArrayList<String> errorsList = new ArrayList<>();

    public ScriptListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setTextColor(context.getColor(R.color.white));
        view.setTextSize(18);
        int padding = app.common.AppUtils.dpToPx(context, 4);
        view.setPadding(padding, padding, padding, padding);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(errorsList.get(position));
    }

    @Override
    public int getItemCount() {
        return errorsList.size();
    }
}
