package app.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import app.floating.FloatingWindow;

/**
 * The floating window's main-thread handler. Message 2 hides the error tip.
 */
public final class FloatingHandler extends Handler {
    public final FloatingWindow window;
    public final int kind;

    public FloatingHandler(FloatingWindow window, Looper looper, int kind) {
        super(looper);
        this.window = window;
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 2 && window.tipView != null) {
            window.tipView.setVisibility(View.GONE);
        }
    }
}
