/*
 * An immutable pair of width and height, fixed at construction.
 */
package app.common;

public final class MatchItem {
    public final int width;
    public final int height;

    public MatchItem(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
