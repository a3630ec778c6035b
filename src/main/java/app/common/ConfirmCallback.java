package app.common;

/**
 * Positive-button callback of a listener that also handles the negative button as an
 * {@link ActionCallback}: the dialog calls onConfirm for the positive button.
 */
public interface ConfirmCallback {
    void onConfirm();
}
