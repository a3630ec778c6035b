package app.sync;

import android.text.Editable;
import android.widget.ListView;

import java.util.List;

import app.callbacks.IntPair;
import app.common.AppUtils;
import app.common.AudioListener;
import app.audio.scripts.AudioResult;
import app.common.DebouncedTextWatcher;
import app.common.ListViewHost;
import app.common.ReplaceController;

/**
 * UI-thread task whose owner and payload depend on kind.
 * Kind 2: (DebouncedTextWatcher, Editable) finds the search text in the host's items and fills the
 * controller's matches with (row, offset) pairs. Kind 3: (AudioResult, AudioListener) reports a
 * segment download that returned no body. Kind 6: (segment listener, Context) closes the loading
 * dialog when the check is done. Kind 17: (release listener, track holder) after an audio track
 * was released; nothing is left to do on the UI thread.
 */
public final class MetricsTask implements Runnable {
    public final Object owner;
    public final int kind;
    public final Object payload;

    public MetricsTask(Object owner, int kind, Object payload) {
        this.owner = owner;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
                findMatches(((DebouncedTextWatcher) owner).controller, (Editable) payload);
                break;
            case 3:
                // success carries the quota-exhausted flag of the failed download.
                AudioListener listener = (AudioListener) payload;
                if (((AudioResult) owner).success) {
                    listener.onEmpty();
                } else {
                    listener.onError();
                }
                break;
            case 6:
                AppUtils.dismissCurrentDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Scans every item from the first, so match 0 is the first occurrence in the first row.
     * Matches do not overlap, e.g. "aa" in "aaaa" gives offsets 0 and 2.
     */
    private static void findMatches(ReplaceController controller, Editable editable) {
        ListViewHost host = (ListViewHost) controller.listView;
        controller.searchText = editable == null ? "" : editable.toString().trim();
        controller.matches.clear();
        controller.currentIndex = -1;
        String search = controller.searchText;
        if (!search.isEmpty()) {
            List<?> items = host.getItems();
            for (int row = 0; row < items.size(); row++) {
                String text = String.valueOf(items.get(row));
                int start = text.indexOf(search);
                while (start != -1) {
                    controller.matches.add(new IntPair(row, start));
                    start = text.indexOf(search, start + search.length());
                }
            }
        }
        if (controller.matches.isEmpty()) {
            host.clear();
        } else {
            controller.currentIndex = 0;
            host.dismiss();
            ListView listView = host.getListView();
            if (listView != null) {
                listView.smoothScrollToPosition(controller.matches.get(0).first);
            }
        }
        host.notifyDataSetChanged();
    }
}
