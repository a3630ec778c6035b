/*
 * Expands the drawn items of a plain script block into the lines of one round.
 */
package app.audio.scripts;

import java.util.Arrays;

public final class BasicScriptBlock extends ScriptBlock {
    public BasicScriptBlock(String name, Object[] items, int blockType, float weight) {
        super(name, items, blockType, weight);
    }

    @Override
    public final String[] expand(Object expand) {
        // Arrays go through ScriptRowMapper and StringArrayFactory; any other argument must be a
        // String and becomes the single line.
        return (
            (expand instanceof Object[])
            ? (String[]) Arrays.stream((Object[]) expand)
                .map(new com.garrato.af_pub.plans.scripts.ScriptRowMapper(3))
                .toArray(new com.garrato.af_pub.plans.scripts.StringArrayFactory(3))
            : new String[]{(String) expand}
        );
    }
}
