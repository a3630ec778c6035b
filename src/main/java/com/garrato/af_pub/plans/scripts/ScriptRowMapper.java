/*
 * Maps script rows by mode; modes 1 and 2 apply the same row upgrades as PlanScriptsInfoAdapter's
 * deserializer.
 */
package com.garrato.af_pub.plans.scripts;

import java.util.function.Function;

public final class ScriptRowMapper implements Function {
    public final int mode;

    public ScriptRowMapper(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object apply(Object o) {
        switch (this.mode) {
            case 0:
                // Returns the row's first field only.
                return ((String[])o)[0];
            case 1:
                // 三个字段的旧行扩充为四个字段，第二个字段留空
                String[] row = (String[])o;
                // For example, {"a", "b", "c"} becomes {"a", "", "b", "c"}.
                String[] expanded = new String[]{row[0], "", row[1], row[2]};
                return expanded;
            case 2:
                // 单个脚本字符串转为两个字段的数组
                String script = (String)o;
                String[] pair = new String[]{script, ""};
                return pair;
            default:
                // Any other mode casts the input to String unchanged.
                return (String) o;
        }
    }
}
