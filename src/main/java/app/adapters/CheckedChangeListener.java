/*
 * Writes a row's checkbox state into the adapter's checked list, then notifies the adapter's
 * change callback if one is set. The row position comes from the checkbox tag, which getView sets
 * before attaching this listener. Positions outside the list are ignored.
 */
package app.adapters;

import android.widget.CompoundButton;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final CommonAiScriptsAdapter adapter;
    public final ItemViewHolder holder;

    public CheckedChangeListener(CommonAiScriptsAdapter adapter, ItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
        CommonAiScriptsAdapter adapter = this.adapter;
        int position = (Integer) this.holder.checkBox.getTag();
        if (position >= 0 && position < adapter.checked.size()) {
            adapter.checked.set(position, isChecked);
            if (adapter.changeCallback != null) {
                adapter.changeCallback.onChanged();
            }
        }
    }
}
