package app.common;

/**
 * The action of a dialog button (the positive one unless a {@link ConfirmCallback} is given), and of
 * other one-shot actions such as {@link DismissCallback}'s target.
 */
public interface ActionCallback {
    void onAction();
}
