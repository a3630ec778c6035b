/*
 * Adapts a Runnable to ActionCallback: onAction runs it once, and every mode value takes the same
 * path.
 */
package app.common;

public final class RunnableCallback implements ActionCallback{
    public final Runnable runnable;
    public final int mode;

    public RunnableCallback(Runnable runnable,int mode) {
        this.mode=mode;
        this.runnable = runnable;
    }

    @Override
    public final void onAction() {
        switch (this.mode){
            case 0:
                this.runnable.run();
                break;
            default:
                this.runnable.run();
                break;
        }
    }
}
