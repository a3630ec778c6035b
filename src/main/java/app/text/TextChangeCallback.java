package app.text;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

import app.dispatch.MessageTask;

/**
 * Text watcher of the search and editor inputs; the work itself is a MessageTask on the owner.
 * Kind 1: BaseAudioScriptsActivity search (task 1). Kind 2: EditScriptsActivity re-numbering of the
 * sentences, debounced (task 9). Kind 3: ProductRelatedScriptsActivity search (task 11).
 */
public final class TextChangeCallback implements TextWatcher {
    /** Delay of the debounced editor refresh (kind 2), in ms. */
    public static final long DEBOUNCE_MS = 500;

    public final Object owner;
    public final int kind;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Runnable pending;

    public TextChangeCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        switch (kind) {
            case 1:
                new MessageTask(this, 1, editable).run();
                break;
            case 2:
                // Only the last change within the delay refreshes the editor.
                if (pending != null) {
                    handler.removeCallbacks(pending);
                }
                pending = new MessageTask(this, 9, editable);
                handler.postDelayed(pending, DEBOUNCE_MS);
                break;
            default:
                new MessageTask(this, 11, editable).run();
                break;
        }
    }
}
