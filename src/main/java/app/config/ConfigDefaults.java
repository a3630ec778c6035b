/*
 * Builds one shared ConfigValues at class load, with every field null or false except code, which
 * holds the string "0".
 */
package app.config;

public abstract class ConfigDefaults {

    public static final ConfigValues defaults;

    static {
        ConfigValues values = new ConfigValues();
        values.name = null;
        values.label = null;
        values.source = null;
        values.target = null;
        values.code = "0";
        values.extra = null;
        values.tag = null;
        values.flag = false;
        defaults = values;
    }
}
