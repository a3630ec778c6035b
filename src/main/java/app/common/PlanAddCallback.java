package app.common;

/** Negative-button callback that undoes a pending selection. */
public interface PlanAddCallback {
    void resetSelection();
}
