/*
 * Callback the scripts adapter fires after a row's checkbox is toggled.
 */
package app.adapters;

public interface ChangeCallback {
    void onChanged();
}
