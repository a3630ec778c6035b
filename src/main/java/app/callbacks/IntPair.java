/*
 * Holds two immutable int values, used as a range passed to ListSink.onRange.
 */
package app.callbacks;

public final class IntPair {
    public final int first;
    public final int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
