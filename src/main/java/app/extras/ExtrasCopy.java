/*
 * Creates extras that start with every entry of another extras object's map, added with putAll.
 */
package app.extras;

public final class ExtrasCopy extends BaseExtras {
    
    public ExtrasCopy(BaseExtras baseextras) {
        super();
        map.putAll(baseextras.map);
    }
}
