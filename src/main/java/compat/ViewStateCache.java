package compat;

import java.util.WeakHashMap;

/**
 * Per-view state kept by weak reference. The screens read viewMap once in onCreate only to load
 * this class before the insets listener is set.
 */
public final class ViewStateCache {
    public static WeakHashMap<Object, Object> viewMap = new WeakHashMap<>();

    private ViewStateCache() {
    }
}
