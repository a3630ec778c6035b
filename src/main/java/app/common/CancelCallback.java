package app.common;

/** Negative-button callback of a dialog. */
public interface CancelCallback {
    void onCancel();
}
