package app.common;

/** Negative-button callback that returns the page to its top. */
public interface ScrollCallback {
    void scrollToTop();
}
