package app.scripts;

/**
 * The kinds of script groups, in the order of their type numbers (type = ordinal + 1). Passed as
 * the Serializable extra "scriptsIndex"; CreateProductInfo switches on the ordinal, so
 * PRODUCT_DESC must stay at ordinal 1.
 */
public enum ScriptsIndex {
    TRANSITION,
    PRODUCT_DESC,
    PROMOTION,
    AFTER_SALE,
    CUSTOMIZE
}
