/*
 * Immutable record of one plan's key, name, description, list position and selection state, with
 * the selection boolean stored boxed.
 */
package app.backup;

public final class PlanInfo {

    public final String planKey;
    public final Boolean selected;
    public final String name;
    public final String description;
    public final int position;

    public PlanInfo(String planKey, boolean selected, String name, String description, int position) {
        this.planKey = planKey;
        this.selected = selected;
        this.name = name;
        this.description = description;
        this.position = position;
    }
}
