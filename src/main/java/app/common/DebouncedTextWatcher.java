/*
 * Debounces edits to the search input, which bindViews wires to this watcher, so that only the
 * last change in a burst schedules a MetricsTask.
 */
package app.common;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

import app.sync.MetricsTask;

public final class DebouncedTextWatcher implements TextWatcher {

    public final ReplaceController controller;

    public final Handler handler;

    public DebouncedTextWatcher(ReplaceController controller) {
        this.controller = controller;
        // new Handler() binds to the looper of the thread that builds the watcher.
        this.handler = new Handler();
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Earlier pending tasks are dropped first. Edits at 0, 200 and 400 ms leave a single task,
        // which runs at 900 ms.
        this.handler.removeCallbacksAndMessages((Object) null);
        this.handler.postDelayed(new MetricsTask(this, 2, s), 500);
    }
}
