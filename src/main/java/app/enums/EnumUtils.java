package app.enums;

/**
 * Maps a script type number to the ordinal of its script group: 1 transition, 2 product
 * description, 3 promotion, 4 after-sale and so on give 0, 1, 2, 3, ...
 */
public final class EnumUtils {

    private EnumUtils() {
    }

    public static int ordinal(int type) {
        return type - 1;
    }
}
