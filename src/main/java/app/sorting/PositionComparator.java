package app.sorting;

import java.util.Comparator;

/**
 * Orders list positions for a batch delete: highest first (kind 3), so removing one position
 * never shifts the positions still to be removed.
 */
public final class PositionComparator implements Comparator<Integer> {
    public final int kind;

    public PositionComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Integer a, Integer b) {
        return Integer.compare(b, a);
    }
}
