/*
 * Receives messages, warnings, dialog requests and ranges from list-handling code. It also exposes
 * a count and a change notification, in the manner of an adapter.
 */
package app.callbacks;

public interface ListSink
{
    public abstract void onMessage(String message);
    public abstract void onWarning(String title);
    public abstract void onDialog(String title, String titleHTML);
    public abstract void onRange(IntPair range);

    public abstract int getCount();
    public abstract void notifyDataSetChanged();
}
