package app.floating;

/**
 * The overlay's size: small (title line only), medium (full-width panel with the controls) and
 * large (the whole screen).
 */
public enum DisplayMode {
    small,
    medium,
    large
}
