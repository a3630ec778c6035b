/*
 * Keeps a TextView showing the character count of the text being edited, updated on every
 * onTextChanged; the before and after hooks do nothing.
 */
package app.callbacks;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public final class CharCounterWatcher implements TextWatcher {
    public final int mode;
    public final TextView view;

    public CharCounterWatcher(TextView view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Mode 0 shows the bare count, so 12 chars gives 12字; any other mode shows it against 300,
        // giving 12/300字. The count is s.length(), in UTF-16 units, and nothing here limits the
        // input.
        switch (mode) {
            case 0: {
                // 更新字符数显示
                int length = s.length();
                String displayText = length + "字";
                view.setText(displayText);
            }
            break;
            default: {
                int currentCount = s.length();
                view.setText(String.format("%d/300字", currentCount));
            }
            break;
        }
    }
}
