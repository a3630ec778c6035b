/*
 * Array generators chosen by mode, matching the element types ScriptRowMapper yields in the same
 * mode: String[] for mode 0 and unknown modes, and String[][] for modes 1 and 2.
 */
package com.garrato.af_pub.plans.scripts;

import java.util.function.IntFunction;

public final class StringArrayFactory implements IntFunction {
    public final int mode;

    public StringArrayFactory(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object apply(int length) {
        switch (this.mode) {
            case 0:
                return new String[length];
            case 1:
                // Inner rows start null until the caller fills them.
                return new String[length][];
            case 2:
                return new String[length][];
            default:
                return new String[length];
        }
    }
}
