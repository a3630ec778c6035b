/*
 * Resizes both result lists to the adapter's item count. For each listed index it stores the full
 * texts array as that row's secondary result and highlights those texts in the row. It then shows
 * the edit prompt once with all the texts. primaryResults is resized but otherwise untouched.
 */
package app.common;

import android.content.Context;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

// Runnable 任务，用于将同一组文本写入列表中指定的各项
public final class ListRefreshAllTask implements Runnable {
    public final List primaryResults;
    public final List secondaryResults;
    public final ListView listView;
    public final ArrayList indices;
    public final ArrayList texts;
    public final Context context;

    public ListRefreshAllTask(List primaryResults, ListView listView, List secondaryResults,
                              ArrayList indices, ArrayList texts, Context context) {
        this.primaryResults = primaryResults;
        this.listView = listView;
        this.secondaryResults = secondaryResults;
        this.indices = indices;
        this.texts = texts;
        this.context = context;
    }

    @Override
    public final void run() {
        ListView currentList = listView;

        // Resizing first makes every adapter position a valid index for the set below.
        AppUtils.resizeStringList(currentList.getAdapter().getCount(), primaryResults);
        AppUtils.resizeStringList(currentList.getAdapter().getCount(), secondaryResults);

        for (int i = 0; i < indices.size(); i++) {
            int position = (int) indices.get(i);
            // Each pass builds a new array from texts, so no two rows share one array instance.
            secondaryResults.set(position, (String[]) texts.toArray(new String[0]));
            AppUtils.highlightItemKeywords(currentList, position, (String[]) texts.toArray(new String[0]));
        }

        AppUtils.showItemsNeedEdit(context, texts);
    }
}
