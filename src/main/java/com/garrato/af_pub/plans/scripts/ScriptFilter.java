/*
 * Predicate matching a BasicScripts block by name, against another block's name in mode 0 or a
 * given string otherwise.
 */
package com.garrato.af_pub.plans.scripts;

import java.util.function.Predicate;

public final class ScriptFilter implements Predicate {
    public final int mode;
    public final Object operand;

    public ScriptFilter(int mode, Object operand) {
        this.mode = mode;
        this.operand = operand;
    }

    @Override
    public final boolean test(Object o) {
        int mode = this.mode;
        // The tested object must be a BasicScripts, and the operand a BasicScripts in mode 0 or a
        // String otherwise, or a cast throws ClassCastException.
        BasicScripts scripts = (BasicScripts)o;
        switch (mode) {
            case 0:
                // 与另一个脚本块的名称比较
                BasicScripts other = (BasicScripts)this.operand;
                String otherName = other.getName();
                return otherName.equals(scripts.getName());
            default:
                // 与给定的名称比较
                String name = scripts.getName();
                return ((String)this.operand).equals(name);
        }
    }
}
