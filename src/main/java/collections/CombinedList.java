package collections;

import java.util.ArrayList;

/** A list that joins two lists in order, sized up front. */
public final class CombinedList extends ArrayList<Object> {
    public CombinedList(int capacity) {
        super(capacity);
    }
}
