/*
 * Runs a tag search from the keyboard: on the search action it submits the non-empty input text as
 * a selected item and refreshes the empty state.
 */
package app.callbacks;

import android.view.KeyEvent;
import android.widget.TextView;

import app.text.StringUtils;

/**
 * 输入框键盘事件监听(搜索键触发)
 */
public final class InputEditorActionListener implements TextView.OnEditorActionListener {
    public final BaseAudioScriptsActivity activity;

    public InputEditorActionListener(BaseAudioScriptsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        BaseAudioScriptsActivity act = activity;
        boolean handled = false;
        // Action 3 is IME_ACTION_SEARCH. It is reported as handled even when the text is empty,
        // while any other action returns false.
        if (actionId == 3) {
            String text = StringUtils.getText(act.tagSearchInput);
            if (!text.isEmpty()) {
                act.onItemSelected(text);
                act.updateEmptyState();
            }
            handled = true;
        }
        return handled;
    }
}
