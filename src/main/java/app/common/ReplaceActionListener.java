/*
 * Handles the find-and-replace buttons. kind picks the action, and bindViews sets it as 0
 * previous, 1 next, 2 replace, 3 replace all, 4 panel toggle and 5 cancel. Kind 5 falls out of the
 * switch into the code at the end. Each action works on the controller's search text, replace
 * text, match list and current index, then refreshes the ListViewHost.
 */
package app.common;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.media.seek.DispatchingCallback;
import app.text.StringUtils;
import app.callbacks.IntPair;

import java.util.ArrayList;
import java.util.List;

public final class ReplaceActionListener implements View.OnClickListener {

    public final int kind;
    public final ReplaceController controller;

    public ReplaceActionListener(ReplaceController controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.controller.selectMatch(false);
                return;
            case 1:
                this.controller.selectMatch(true);
                return;
            case 2:
                {
                    ReplaceController controller = this.controller;
                    // The replace text is read fresh on each click, so changing it needs no new
                    // search.
                    controller.replaceText = StringUtils.getText(controller.replaceInput);
                    if (TextUtils.isEmpty(controller.replaceText)) {
                        Toast.makeText(controller.context, "请输入替换内容", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ArrayList<IntPair> matches = controller.matches;
                    if (matches.isEmpty() || controller.currentIndex < 0) {
                        Toast.makeText(controller.context, "没有可替换的内容", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A match is a pair: the row index in the list and the character offset
                    // within that row.
                    IntPair pair = matches.get(controller.currentIndex);
                    int row = pair.first;
                    ListViewHost listViewHost = (ListViewHost) controller.listView;
                    List<?> items = listViewHost.getItems();
                    // The match points to a line that no longer exists; nothing to replace.
                    if (row < 0 || row >= items.size()) {
                        return;
                    }
                    String originalText = (String) items.get(row);
                    // The replaced span runs from offset to offset plus the search length. For
                    // example, row "abcabc" with search "abc", replace "x" and offset 0 becomes ""
                    // + "x" + "abc" = "xabc".
                    int length = controller.searchText.length();
                    int offset = pair.second;
                    listViewHost.onItemAction(row, originalText.substring(0, offset) + controller.replaceText + originalText.substring(offset + length));
                    // Later matches on the same row move by the change in length.
                    int delta = controller.replaceText.length() - length;
                    // In that example, delta is 1 - 3 = -2, so the match (0,3) becomes (0,1). The
                    // pair is swapped for a new IntPair, and the identity test skips the match
                    // being replaced.
                    for (int i = 0; i < matches.size(); i++) {
                        IntPair other = matches.get(i);
                        if (other != pair && other.first == row && other.second > offset) {
                            matches.set(i, new IntPair(row, other.second + delta));
                        }
                    }
                    // After the removal, the same index points at the next match. If the last one
                    // was removed, it moves back to the new last one: removing index 2 of 3 leaves
                    // index 1.
                    matches.remove(controller.currentIndex);
                    if (controller.currentIndex >= matches.size()) {
                        controller.currentIndex = matches.size() - 1;
                    }
                    // With no matches left, the host is cleared and currentIndex returns to -1,
                    // which case 2 treats as nothing to replace.
                    if (matches.isEmpty()) {
                        listViewHost.clear();
                        controller.currentIndex = -1;
                    } else {
                        IntPair next = matches.get(controller.currentIndex);
                        listViewHost.dismiss();
                        if (listViewHost != null && listViewHost.getListView() != null) {
                            listViewHost.getListView().smoothScrollToPosition(next.first);
                        }
                    }
                    listViewHost.notifyDataSetChanged();
                    return;
                }
            case 3:
                {
                    ReplaceController controller = this.controller;
                    controller.replaceText = StringUtils.getText(controller.replaceInput);
                    if (TextUtils.isEmpty(controller.replaceText)) {
                        Toast.makeText(controller.context, "请输入替换内容", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (controller.matches.isEmpty()) {
                        Toast.makeText(controller.context, "没有可替换的内容", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Replace all only asks for confirmation here. The DispatchingCallback is
                        // given the controller to act on.
                        AppUtils.showSimpleDialog(controller.context, "提示", "确定替换所有内容吗？", "确定", "取消", new DispatchingCallback(24, controller), null);
                        return;
                    }
                }
            case 4:
                {
                    ReplaceController controller = this.controller;
                    int visibility = controller.panelLayout.getVisibility();
                    // 0 and 8 are View.VISIBLE and View.GONE. The panel and the options layout are
                    // flipped in opposite directions, so one shows while the other is hidden.
                    controller.panelLayout.setVisibility(visibility == 0 ? 8 : 0);
                    RelativeLayout optionsLayout = controller.optionsLayout;
                    if (optionsLayout != null) {
                        optionsLayout.setVisibility(visibility != 0 ? 8 : 0);
                    }
                    if (controller.panelLayout.getVisibility() == 8) {
                        controller.searchText = "";
                        // Clearing the input also fires its DebouncedTextWatcher, which schedules
                        // its delayed task.
                        controller.searchInput.setText("");
                        ListViewHost listViewHost2 = (ListViewHost) controller.listView;
                        listViewHost2.refresh();
                        listViewHost2.clear();
                        listViewHost2.notifyDataSetChanged();
                    }
                    return;
                }
        }
        // Kind 5 and any other unhandled value: hide the panel, show the options and reset the
        // search the same way case 4 does when it closes the panel.
        ReplaceController controller2 = this.controller;
        controller2.panelLayout.setVisibility(8);
        RelativeLayout relativeLayout = controller2.optionsLayout;
        if (relativeLayout != null) {
            relativeLayout.setVisibility(0);
        }
        controller2.searchText = "";
        controller2.searchInput.setText("");
        ListViewHost listViewHost3 = (ListViewHost) controller2.listView;
        listViewHost3.refresh();
        listViewHost3.clear();
        listViewHost3.notifyDataSetChanged();
    }
}
