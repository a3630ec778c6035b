/*
 * Mutable holder for four text views; each field stays null until assigned.
 */
package app.backup;

import android.widget.TextView;

public final class ViewHolder {

    public TextView titleView;
    public TextView subtitleView;
    public TextView valueView;
    public TextView actionView;
}
