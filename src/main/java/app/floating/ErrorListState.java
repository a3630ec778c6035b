package app.floating;

import lists.CallDispatcher;

/**
 * What the floating window needs to show its error list: the inflated list view and its adapter
 * (both set only while the list is open), the errors not seen yet ({@code errors}, the same list
 * as {@code pendingItems}) and every current entry ({@code ignorableErrors}, the same list as
 * {@code items}).
 */
public final class ErrorListState extends CallDispatcher {
    public final int kind;
    public final Object errors = pendingItems;
    public final Object ignorableErrors = items;

    public ErrorListState(int kind) {
        this.kind = kind;
    }
}
