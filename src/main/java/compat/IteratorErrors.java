package compat;

import java.util.Iterator;

/**
 * The error for a notification list that holds an element of the wrong type (the lists given to
 * the builder must stay empty).
 */
public final class IteratorErrors {
    private IteratorErrors() {
    }

    public static RuntimeException castError(Iterator iterator) {
        return new ClassCastException("Unexpected element: " + iterator.next());
    }
}
