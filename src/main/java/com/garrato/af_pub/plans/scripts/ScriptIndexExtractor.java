/*
 * Maps a BasicScripts block to its order value as an int key.
 */
package com.garrato.af_pub.plans.scripts;

import java.util.function.ToIntFunction;

public final class ScriptIndexExtractor implements ToIntFunction {
    @Override
    public final int applyAsInt(Object o) {
        int order = ((BasicScripts)o).getOrder();
        return order;
    }
}
