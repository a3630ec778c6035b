package app.details;

/**
 * Change tracking for plan details. The flag is transient, so it is never stored, and details that
 * are new or read by Gson (which skips transient fields) start dirty. PlanAbstract writes the
 * details only while they are dirty and marks them clean after writing or loading.
 */
public abstract class PlanDetailsBase {
    private transient boolean clean = false;

    public boolean isDirty() {
        return !this.clean;
    }

    /** Same as {@link #isDirty()}. */
    public boolean hasChanges() {
        return isDirty();
    }

    public void markClean() {
        this.clean = true;
    }

    /** Called by the save paths, so the next save writes the details. */
    public void markDirty() {
        this.clean = false;
    }
}
