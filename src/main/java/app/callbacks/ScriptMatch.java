package app.callbacks;

/**
 * Where one row of the related-scripts list lives: the plan, the row's index in that plan's list
 * and the plan's display name.
 */
public final class ScriptMatch {
    public final String planId;
    /** The index the row had when the list was built. */
    public final int index;
    /** The row's current index; updated when the plan's list has moved since. */
    public int matchIndex;
    public final String planName;

    public ScriptMatch(String planId, int index, String planName) {
        this.planId = planId;
        this.index = index;
        this.matchIndex = index;
        this.planName = planName;
    }
}
