package app.text;

import android.widget.TextView;

import java.util.Iterator;

/**
 * Small string helpers shared by the screens: joining pieces into one string and reading the
 * trimmed text of an input.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Joins the string forms of the parts, in order; a null part is written as "null".
     */
    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    /** Same as {@link #concat(Object...)}. */
    public static String buildMessage(Object... parts) {
        return concat(parts);
    }

    /** Same as {@link #concat(Object...)}. */
    public static String join(Object... parts) {
        return concat(parts);
    }

    /** Same as {@link #concat(Object...)}. */
    public static String joinStrings(Object... parts) {
        return concat(parts);
    }

    /**
     * Appends the parts to the builder and returns the builder's whole text.
     */
    public static String appendAll(StringBuilder sb, Object... parts) {
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * The trimmed text of an input; "" for a null view or an empty text.
     */
    public static String getText(TextView view) {
        if (view == null || view.getText() == null) {
            return "";
        }
        return view.getText().toString().trim();
    }

    /** Same as {@link #getText(TextView)}. */
    public static String getTrimmedText(TextView view) {
        return getText(view);
    }

    /** Same as {@link #getText(TextView)}. */
    public static String textOf(TextView view) {
        return getText(view);
    }

    /**
     * The error thrown when a collection that must be empty still holds an element.
     */
    public static IllegalArgumentException unexpectedElement(Iterator<?> iterator) {
        return new IllegalArgumentException("Unexpected element: " + iterator.next());
    }
}
