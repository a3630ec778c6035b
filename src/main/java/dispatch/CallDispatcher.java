package dispatch;

import android.widget.EditText;

import java.util.List;

import app.common.CompletionCallback;
import app.common.MultiTaskRunnable;
import base.BaseActivity;

/**
 * The sensitive-word check of a form's joined text (AppUtils.checkSensitiveText runs it). With no
 * sensitive word the callback completes; otherwise every input in views is highlighted and the
 * user is asked before the callback completes. kind 11 is the only kind the screens use.
 */
public final class CallDispatcher implements Runnable {
    public final BaseActivity activity;
    public final String text;
    public final CompletionCallback callback;
    public final List<EditText> views;
    public final int kind;

    public CallDispatcher(BaseActivity activity, String text, CompletionCallback callback, List<EditText> views, int kind) {
        this.activity = activity;
        this.text = text;
        this.callback = callback;
        this.views = views;
        this.kind = kind;
    }

    @Override
    public void run() {
        new MultiTaskRunnable(activity, text, callback, views, 1).run();
    }
}
