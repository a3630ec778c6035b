package styles;

import com.garrato.af_pub.R;

/**
 * Styleable attribute arrays of the app's custom views.
 */
public final class EmptyViewStyles {

    /** CommonBtn: 0 icon, 1 layout, 2 min width, 3 text, 4 icon padding. */
    public static final int[] COMMON_BTN = R.styleable.CommonBtn;

    private EmptyViewStyles() {
    }
}
