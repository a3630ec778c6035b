/*
 * A Runnable that calls target.runPlan(false) when flag is 0 and runPlan(true) for any other flag,
 * so a boolean choice can travel as an int.
 */
package app.callbacks;

/**
 * @see ExecutePlanCallback
 */
public final class BoolInvoker implements Runnable {

    public final int flag;
    public final ExecutePlanCallback target;

    public BoolInvoker(int flag, ExecutePlanCallback target) {
        this.flag = flag;
        this.target = target;
    }

    @Override
    public void run() {
        switch (flag) {
            case 0 -> target.runPlan(false);
            default -> target.runPlan(true);
        }
    }
}
