/*
 * Contract for a showable, dismissible menu popup that exposes its list view.
 */
package app.ui.menu;

import app.ui.widget.MenuListView;

public interface MenuPopup {
    void dismiss();

    MenuListView getListView();

    boolean isShowing();

    void show();
}
