package recyclerview;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll-bar state that ScriptScrollListener's non-panel type updates on each scroll: which bars
 * are needed, the thumb sizes and positions, and a visibility state (0 hidden, 1 visible).
 */
public class FastScroller {
    public RecyclerView recyclerView;
    public int recyclerViewWidth, recyclerViewHeight, scrollbarMinimumRange;
    public boolean needVerticalScrollbar, needHorizontalScrollbar;
    public int verticalThumbCenterY, verticalThumbHeight, horizontalThumbCenterX, horizontalThumbWidth;
    public int state;

    public void setState(int state) {
        this.state = state;
        if (recyclerView != null) {
            recyclerView.invalidate();
        }
    }
}
