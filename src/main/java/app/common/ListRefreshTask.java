/*
 * Checks the text of each selected row with AppUtils.findSensitiveWords and stores the row's
 * result array in primaryResults at that position. Rows with hits are highlighted. indices and
 * texts are parallel lists read by the same i. When no row has a hit the callback runs at once;
 * otherwise the distinct words from all rows go to a save-confirm dialog, with
 * ActivityRunnable(22, callback) passed along.
 */
package app.common;

import android.content.Context;
import android.widget.ListView;

import app.scripts.ActivityRunnable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

// Runnable 任务，用于刷新列表中各项的检测结果
public final class ListRefreshTask implements Runnable {

    public final Context context;
    public final List primaryResults;
    public final ArrayList indices;
    public final ArrayList texts;
    public final CompletionCallback callback;
    public final List secondaryResults;
    public final ListView listView;

    public ListRefreshTask(Context context, ListView listView, CompletionCallback callback,
                           ArrayList indices, ArrayList texts,
                           List primaryResults, List secondaryResults) {
        this.listView = listView;
        this.context = context;
        this.callback = callback;
        this.indices = indices;
        this.texts = texts;
        this.primaryResults = primaryResults;
        this.secondaryResults = secondaryResults;
    }

    @Override
    public final void run() {
        // A HashSet drops words found in several rows, so each appears once in the dialog, in no
        // set order.
        HashSet allCheckResults = new HashSet<>();
        ListView currentList = listView;

        // 调整结果列表大小与当前列表项数量匹配
        int childCount = currentList.getAdapter().getCount();
        // Both lists are sized to the adapter count so that set at any adapter position succeeds.
        AppUtils.resizeStringList(childCount, primaryResults);
        int adapterCount = currentList.getAdapter().getCount();
        AppUtils.resizeStringList(adapterCount, secondaryResults);

        for (int i = 0; i < indices.size(); i++) {
            int position = (int) indices.get(i);
            String translation = (String) texts.get(i);
            String[] results = AppUtils.findSensitiveWords(context, translation);
            // An empty array is stored too, which replaces any earlier result for that row.
            primaryResults.set(position, results);

            if (results.length > 0) {
                allCheckResults.addAll(Arrays.asList(results));
                AppUtils.highlightItemKeywords(currentList, position, results);
            }
        }

        if (allCheckResults.isEmpty()) {
            callback.onComplete();
        } else {
            AppUtils.showSaveConfirmDialog(
                    context,
                    (String[]) allCheckResults.toArray(new String[0]),
                    new ActivityRunnable(22, callback)
            );
        }
    }
}
