/*
 * Holds a store row's name and logo views so recycled rows skip lookups.
 */
package app.adapters;

import android.widget.ImageView;
import android.widget.TextView;

public final class StoreItemHolder {
	public TextView nameView;
	public ImageView logoView;
}
