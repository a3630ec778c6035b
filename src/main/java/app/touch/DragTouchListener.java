package app.touch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import app.floating.DisplayMode;
import app.floating.FloatingWindow;

/**
 * Drags the floating window (kind 1). A touch that does not move is a tap: in the small window it
 * opens the medium one. On release the position is stored ("floating_win_x/y") with the snap mode:
 * 0 near the end edge, 1 near the start edge, 2 anywhere else.
 */
public final class DragTouchListener implements View.OnTouchListener {
    public final int kind;
    public final FloatingWindow window;
    private float downX, downY;
    private boolean moved;

    public DragTouchListener(int kind, FloatingWindow window) {
        this.kind = kind;
        this.window = window;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        FloatingWindow win = window;
        if (win.layoutParams == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                win.dragStartX = win.layoutParams.x;
                win.dragStartY = win.layoutParams.y;
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                int dx = (int) (event.getRawX() - downX);
                int dy = (int) (event.getRawY() - downY);
                if (!moved && Math.abs(dx) < 10 && Math.abs(dy) < 10) {
                    return true;
                }
                moved = true;
                // The window has END gravity, so x grows towards the start edge.
                win.layoutParams.x = Math.max(0, win.dragStartX - dx);
                win.layoutParams.y = Math.max(0, win.dragStartY + dy);
                if (win.rootView.getParent() != null) {
                    win.windowManager.updateViewLayout(win.rootView, win.layoutParams);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    if (win.displayMode == DisplayMode.small) {
                        win.setDisplayMode(DisplayMode.medium);
                    }
                    view.performClick();
                    return true;
                }
                int x = win.layoutParams.x;
                int snapMode = x < win.screenWidth / 10 ? 0
                        : x > win.screenWidth - win.contentWidth - win.screenWidth / 10 ? 1 : 2;
                win.appContext.getSharedPreferences("common_settings", Context.MODE_PRIVATE).edit()
                        .putInt("floating_win_x", x).putInt("floating_win_y", win.layoutParams.y)
                        .putInt("floating_win_snap_mode", snapMode).apply();
                win.bindSideButton(snapMode);
                if (win.displayMode == DisplayMode.small) {
                    win.updateWindowLayout();
                    win.windowManager.updateViewLayout(win.rootView, win.layoutParams);
                }
                return true;
            default:
                return false;
        }
    }
}
