package app.sorting;

import comparators.ItemComparator;

/** The error entry order under the name the floating window uses. */
public final class ErrorComparator extends ItemComparator {
    public ErrorComparator(int kind) {
        super(kind);
    }
}
