/*
 * Adapts an ActionCallback to DismissListener, firing the target on dismissal.
 */
package app.common;

/** 对话框回调时执行目标动作（目标为空时不执行） */
public final class DismissCallback implements DismissListener {
    public final int mode;
    public final ActionCallback target;

    public DismissCallback(ActionCallback target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * The dismissed flag is never read and both branches do the same thing, so each call runs the
     * target once when it is non-null.
     */
    @Override public final void onDismiss(boolean dismissed) {
        switch (this.mode) {
            case 0: {
                if (this.target != null) {
                    this.target.onAction();
                }
                break;
            }

            default:
                if (this.target != null) {
                    this.target.onAction();
                }
                break;
        }
    }
}
