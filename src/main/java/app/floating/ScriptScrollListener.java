/*
 * Serves two RecyclerView roles, chosen by type. Type 0 tracks the teleprompter list of a
 * ScriptPanel. Any other type recomputes a FastScroller's need for scrollbars and its thumb
 * geometry. target must be a ScriptPanel for type 0 and a FastScroller otherwise, or the casts
 * throw ClassCastException.
 */
package app.floating;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import recyclerview.FastScroller;

// 提词器列表的滚动状态更新，另一种类型更新快速滚动条位置
public final class ScriptScrollListener extends RecyclerView.OnScrollListener {

    public final int type;
    public final Object target;

    public ScriptScrollListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (type) {
            case 0: {
                ScriptPanel panel = (ScriptPanel) target;
                // Any non-idle state counts as user scrolling. Pending panel work is dropped while
                // it lasts, and becoming idle calls hideAfter with a 1000 delay.
                panel.userScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
                if (panel.userScrolling) {
                    panel.handler.removeCallbacksAndMessages(null);
                } else {
                    panel.hideAfter(1000);
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        switch (type) {
            case 0: {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                ScriptPanel panel = (ScriptPanel) target;
                int size = panel.errorState.errorsList.size();
                int mostPos = size - 1;
                // 最后一个完全可见的条目，没有时退回到最后一个可见条目
                int leastPos = layoutManager.findLastCompletelyVisibleItemPosition();
                if (leastPos >= 0) {
                    panel.atBottom = leastPos == mostPos;
                } else {
                    panel.atBottom = layoutManager.findLastVisibleItemPosition() == mostPos;
                }
                return;
            }
            default: {
                int horizontalOffset = recyclerView.computeHorizontalScrollOffset();
                int verticalOffset = recyclerView.computeVerticalScrollOffset();
                FastScroller scroller = (FastScroller) target;
                int verticalRange = scroller.recyclerView.computeVerticalScrollRange();
                int height = scroller.recyclerViewHeight;
                int minimumRange = scroller.scrollbarMinimumRange;
                // A bar is needed only when the content overflows the view and the view is at
                // least the minimum range.
                scroller.needVerticalScrollbar = verticalRange - height > 0 && height >= minimumRange;
                int horizontalRange = scroller.recyclerView.computeHorizontalScrollRange();
                int width = scroller.recyclerViewWidth;
                boolean needHorizontal;
                if (horizontalRange - width > 0 && width >= minimumRange) {
                    needHorizontal = true;
                } else {
                    needHorizontal = false;
                }
                scroller.needHorizontalScrollbar = needHorizontal;
                boolean needVertical = scroller.needVerticalScrollbar;
                if (!needVertical && !needHorizontal) {
                    // With no bar needed, the scroller goes to state 0. Otherwise only states 0
                    // and 1 are moved to 1, and any other state is left as it is.
                    if (scroller.state != 0) {
                        scroller.setState(0);
                    }
                } else {
                    if (needVertical) {
                        float length = height;
                        // For example, height 1000, range 4000 and offset 1000 give a center of
                        // (500 + 1000) × 1000 / 4000 = 375. The thumb height is min(1000, 1000000
                        // / 4000) = 250, using integer division.
                        scroller.verticalThumbCenterY = (int) ((length / 2.0F + verticalOffset) * length / verticalRange);
                        scroller.verticalThumbHeight = Math.min(height, height * height / verticalRange);
                    }
                    if (scroller.needHorizontalScrollbar) {
                        float length = width;
                        scroller.horizontalThumbCenterX = (int) ((length / 2.0F + horizontalOffset) * length / horizontalRange);
                        scroller.horizontalThumbWidth = Math.min(width, width * width / horizontalRange);
                    }
                    int state = scroller.state;
                    if (state == 0 || state == 1) {
                        scroller.setState(1);
                    }
                }
                return;
            }
        }
    }
}
