package app.floating;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrato.af_pub.R;
import com.garrato.af_pub.core.CoreService;

import java.util.ArrayList;

import app.audio.scripts.ScriptItem;
import app.audio.scripts.ScriptsLoader;

/**
 * The teleprompter panel of the floating window: rounds of scripts from the plan, shown as text
 * for the host to read while the automatic voice is muted. Pages are script rounds; more are
 * added while the list is scrolled to its end.
 */
public final class ScriptPanel {
    public final Context context;
    public final String planId;
    public final CoreService coreService;
    public final View view;
    public final RecyclerView recyclerView;
    public final ScriptListAdapter errorState;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ArrayList scriptItems = new ArrayList<>();
    public final ArrayList<String> productTags = new ArrayList<>();
    public ScriptsLoader loader;
    public Spinner productSpinner;
    public boolean hasProductDescription, atBottom, userScrolling;
    public int page;

    public ScriptPanel(Context context, String planId, CoreService coreService) {
        this.context = context;
        this.planId = planId;
        this.coreService = coreService;
        this.view = LayoutInflater.from(context).inflate(R.layout.script_panel, null);
        this.errorState = new ScriptListAdapter(context);
        recyclerView = view.findViewById(R.id.scriptsRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(errorState);
        recyclerView.addOnScrollListener(new ScriptScrollListener(0, this));
    }

    /**
     * Adds one round of scripts (page 0 starts over) to the list.
     */
    public final void load(int page) {
        if (loader == null) {
            return;
        }
        this.page = page;
        ScriptItem[] round = loader.buildRounds();
        if (round == null) {
            return;
        }
        int start = errorState.errorsList.size();
        for (ScriptItem item : round) {
            if (item != null && item.text != null) {
                scriptItems.add(item);
                errorState.errorsList.add(item.text);
            }
        }
        errorState.notifyItemRangeInserted(start, errorState.errorsList.size() - start);
    }

    /**
     * After the delay, loads the next round when the list is empty or the user is at its end and
     * not scrolling.
     */
    public final void hideAfter(long delayMs) {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> {
            if (loader == null || userScrolling) {
                return;
            }
            if (errorState.errorsList.isEmpty()) {
                load(0);
            } else if (atBottom) {
                load(page + 1);
            }
        }, delayMs);
    }
}
