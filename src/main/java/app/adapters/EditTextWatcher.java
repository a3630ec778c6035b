/*
 * Copies each edit of one row's text back into the adapter's items list and marks that row in
 * edited. Each watcher is fixed to the position it was built for, so getView removes the old one
 * from a recycled EditText before binding new text.
 */
package app.adapters;

import android.text.Editable;
import android.text.TextWatcher;

public final class EditTextWatcher implements TextWatcher {
    public final CommonAiScriptsAdapter adapter;
    public final int position;

    public EditTextWatcher(CommonAiScriptsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // 实现TextWatcher接口，但不需要在此时执行操作
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 实现TextWatcher接口，但不需要在此时执行操作
    }

    @Override
    public void afterTextChanged(Editable s) {
        CommonAiScriptsAdapter adapter = this.adapter;
        int position = this.position;
        
        // A position beyond the current list size is ignored rather than thrown on.
        if (position >= 0 && position < adapter.items.size()) {
            String text = s.toString();
            adapter.items.set(position, text);
            adapter.edited.set(position, true);
        }
    }
}
