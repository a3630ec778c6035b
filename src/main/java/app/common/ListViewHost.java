package app.common;

import android.widget.ListView;

import java.util.List;

/**
 * Operations a host exposes over its ListView and the items behind it.
 */
public interface ListViewHost {
    void addItem(String title, String text);
    void clear();
    void notifyDataSetChanged();
    void onItemAction(int position, String action);

    ListView getListView();

    List getItems();

    void refresh();

    void dismiss();
}
