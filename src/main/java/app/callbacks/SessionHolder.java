package app.callbacks;

/**
 * A run request kept while the user is in a settings page (overlay, notifications, accessibility):
 * the plan to start and the callback that starts it. ExecutePlanActivity re-runs the checks with
 * them in onResume.
 */
public final class SessionHolder {
    public final Object planDetails;
    public final int kind;
    public final Object callback;

    public SessionHolder(Object planDetails, int kind, Object callback) {
        this.planDetails = planDetails;
        this.kind = kind;
        this.callback = callback;
    }
}
