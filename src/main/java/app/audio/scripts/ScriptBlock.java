/*
 * Base for weighted script blocks: a name, a mode, the items, a weight and a pool of items still
 * to draw.
 */
package app.audio.scripts;

import java.util.ArrayList;

public abstract class ScriptBlock {
    public final String name;
    public final int mode;
    public final Object[] items;
    public final float weight;
    public final ArrayList remaining = new ArrayList();

    public ScriptBlock(String name, Object[] items, int blockType, float weight) {
        this.name = name;
        this.items = items;
        this.mode = blockType;
        this.weight = weight;
    }

    public void resetRemaining() {
        remaining.clear();
    }

    public void onRoundSkipped() {
    }

    /**
     * Turns one drawn item, or an array of drawn items, into round lines.
     */
    public abstract String[] expand(Object o);
}
