/*
 * Shows a menu as a single drop-down popup tied to an anchor view and takes part in the menu's
 * lifecycle as one of its presenters. show() attaches listeners to the anchor, measures the menu
 * width once and displays the list. Closing the window runs onDismiss, which closes the menu,
 * removes those listeners and sets the dismissed flag, after which show() throws. Choosing a
 * submenu closes this menu and opens a SubMenuPopup at the same offsets, handing it the dismiss
 * listener.
 */
package app.ui.menu;

import com.garrato.af_pub.R;
import app.compat.ViewCompat;
import app.compat.ViewHelper;

import app.listeners.ViewAttachListener;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.WeakHashMap;

import app.ui.widget.MenuListView;
import app.ui.widget.MenuPopupHelper;
import app.ui.widget.MenuPopupWindow;

public final class StandardMenuPopup extends MenuPopupBase implements PopupWindow.OnDismissListener, View.OnKeyListener {
    /**
     * Notified at the end of onDismiss; when a submenu opens it is passed to the SubMenuPopup and
     * cleared here.
     */
    public OnMenuDismissListener dismissListener;
    /**
     * The anchor captured when show runs; onDismiss and onSubMenuSelected use it rather than
     * anchorView, which setAnchorView can change later.
     */
    public View shownAnchorView;
    public MenuPresenterCallback callback;
    /**
     * Null until the first show; it holds the observer the global layout listener was added to and
     * goes back to null once onDismiss removes it.
     */
    public ViewTreeObserver treeObserver;
    /**
     * Caches menuWidth across shows; updateMenuView clears it so the next show measures again.
     */
    public boolean measured;
    public int menuWidth;
    public boolean showTitle;
    public final Context context;
    /**
     * Set by onDismiss and never cleared in this class; once true, isShowing reports false and
     * show throws.
     */
    public boolean dismissed;
    public final MenuBuilder menu;
    public final boolean overflowOnly;
    public final MenuAdapter adapter;
    public final int popupStyle;
    /**
     * Upper bound passed to the width measurement.
     */
    public final int contentWidth;
    public View anchorView;
    public final GlobalLayoutListener globalLayoutListener;
    public final MenuPopupWindow popup;
    public final ViewAttachListener attachListener = new ViewAttachListener(3, this);
    /**
     * Copied into the window's drop-down gravity only when show runs, so a later change takes
     * effect on the next show.
     */
    public int gravity = 0;

    public StandardMenuPopup(int popupStyle, Context context, View anchorView, MenuBuilder menu, boolean overflowOnly) {
        this.globalLayoutListener = new GlobalLayoutListener(1, this);
        this.context = context;
        this.menu = menu;
        this.overflowOnly = overflowOnly;
        LayoutInflater from = LayoutInflater.from(context);
        this.adapter = new MenuAdapter(menu, from, overflowOnly, R.layout.abc_popup_menu_item_layout);
        this.popupStyle = popupStyle;
        Resources resources = context.getResources();
        // Takes the larger of half the screen width and the configured dialog width; for example,
        // a screen 1080 pixels wide and a 320-pixel dimension give 540.
        this.contentWidth = Math.max(resources.getDisplayMetrics().widthPixels / 2, resources.getDimensionPixelSize(R.dimen.abc_config_prefDialogWidth));
        this.anchorView = anchorView;
        this.popup = new MenuPopupWindow(context, null, popupStyle);
        menu.addPresenter(this, context);
    }

    @Override
    public final void onCloseMenu(MenuBuilder menuBuilder, boolean allMenusClosing) {
        // A close reported for any other menu is ignored.
        if (menuBuilder != this.menu) {
            return;
        }
        // dismiss does nothing if the window is no longer showing, but the callback below is still
        // told about the close.
        dismiss();
        MenuPresenterCallback menuPresenterCallback = this.callback;
        if (menuPresenterCallback != null) {
            menuPresenterCallback.onCloseMenu(menuBuilder, allMenusClosing);
        }
    }

    @Override
    public final boolean isShowing() {
        return !this.dismissed && this.popup.popupWindow.isShowing();
    }

    @Override
    public final MenuListView getListView() {
        return this.popup.dropDownList;
    }

    @Override
    public final void dismiss() {
        if (isShowing()) {
            this.popup.dismiss();
        }
    }

    @Override
    public final boolean flagActionItems() {
        return false;
    }

    @Override
    public final void show() {
        // Calling show on a popup that is already visible does nothing; a dismissed popup, or one
        // with no anchor, throws instead.
        if (!isShowing()) {
            if (!this.dismissed) {
                View view = this.anchorView;
                if (view != null) {
                    this.shownAnchorView = view;
                    MenuPopupWindow menuPopupWindow = this.popup;
                    // Closing the window by any means therefore ends in onDismiss.
                    menuPopupWindow.popupWindow.setOnDismissListener(this);
                    menuPopupWindow.itemClickListener = this;
                    menuPopupWindow.modal = true;
                    // A focusable window receives key events, which onKey needs for the menu key.
                    menuPopupWindow.popupWindow.setFocusable(true);
                    View view2 = this.shownAnchorView;
                    boolean noObserverYet = this.treeObserver == null;
                    ViewTreeObserver viewTreeObserver = view2.getViewTreeObserver();
                    this.treeObserver = viewTreeObserver;
                    // Only the show that finds no stored observer adds the global layout listener,
                    // so it is not registered twice on the same observer.
                    if (noObserverYet) {
                        viewTreeObserver.addOnGlobalLayoutListener(this.globalLayoutListener);
                    }
                    view2.addOnAttachStateChangeListener(this.attachListener);
                    menuPopupWindow.dropDownAnchor = view2;
                    menuPopupWindow.dropDownGravity = this.gravity;
                    if (!this.measured) {
                        this.menuWidth = MenuPopupBase.measureMenuWidth(this.adapter, this.context, this.contentWidth);
                        this.measured = true;
                    }
                    menuPopupWindow.setContentWidth(this.menuWidth);
                    // Mode 2 is PopupWindow.INPUT_METHOD_NOT_NEEDED, so the popup is placed
                    // without regard to the soft keyboard.
                    menuPopupWindow.popupWindow.setInputMethodMode(2);
                    Rect rect = this.epicenterBounds;
                    // Copied, so later changes to epicenterBounds do not affect the window.
                    menuPopupWindow.epicenterBounds = rect != null ? new Rect(rect) : null;
                    // dropDownList is read after this first show and before the adapter is set;
                    // show is called again once the adapter is in place.
                    menuPopupWindow.show();
                    MenuListView menuListView = menuPopupWindow.dropDownList;
                    menuListView.setOnKeyListener(this);
                    if (this.showTitle) {
                        MenuBuilder menuBuilder = this.menu;
                        // The header appears only when titles are enabled and the menu has one; it
                        // is added before setAdapter, which ListView expects, and it is disabled
                        // and not selectable.
                        if (menuBuilder.headerTitle != null) {
                            FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(this.context).inflate(R.layout.abc_popup_menu_header_item_layout, menuListView, false);
                            TextView textView = (TextView) frameLayout.findViewById(android.R.id.title);
                            if (textView != null) {
                                textView.setText(menuBuilder.headerTitle);
                            }
                            frameLayout.setEnabled(false);
                            menuListView.addHeaderView(frameLayout, null, false);
                        }
                    }
                    menuPopupWindow.setAdapter(this.adapter);
                    menuPopupWindow.show();
                    return;
                }
            }
            // Reached when dismissed is set or anchorView is null, even though the message names
            // only the anchor.
            throw new IllegalStateException("StandardMenuPopup cannot be used without an anchor");
        }
    }

    @Override
    public final void updateMenuView() {
        // Forces the next show to measure again; a popup already on screen keeps its width until
        // then.
        this.measured = false;
        MenuAdapter menuAdapter = this.adapter;
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void setCallback(MenuPresenterCallback menuPresenterCallback) {
        this.callback = menuPresenterCallback;
    }

    @Override
    public final boolean onSubMenuSelected(SubMenu subMenu) {
        // A submenu with no visible items makes this return false without touching this popup.
        if (subMenu.hasVisibleItems()) {
            SubMenuPopup subMenuPopup = new SubMenuPopup(this.popupStyle, this.context, this.shownAnchorView, subMenu, this.overflowOnly);
            MenuPresenterCallback menuPresenterCallback = this.callback;
            subMenuPopup.presenterCallback = menuPresenterCallback;
            MenuView menuView = subMenuPopup.popup;
            if (menuView != null) {
                menuView.setCallback(menuPresenterCallback);
            }
            subMenuPopup.forceShowIcon = MenuPopupBase.shouldShowIcons(subMenu);
            MenuPopupBase menuPopupBase = subMenuPopup.popup;
            if (menuPopupBase != null) {
                menuPopupBase.setForceShowIcon(subMenuPopup.forceShowIcon);
            }
            subMenuPopup.onDismissListener = this.dismissListener;
            // Because the listener moves to the submenu popup, dismissing this popup no longer
            // fires it.
            this.dismissListener = null;
            this.menu.close(false);
            MenuPopupWindow menuPopupWindow = this.popup;
            int horizontalOffset = menuPopupWindow.horizontalOffset;
            int verticalOffset = menuPopupWindow.getVerticalOffset();
            int gravity = this.gravity;
            View view = this.anchorView;
            WeakHashMap weakHashMap = ViewCompat.viewMap;
            // Masking with 7 keeps the horizontal part of the gravity after start and end are
            // resolved for the anchor's layout direction, and 5 is RIGHT. For example, END gravity
            // in a left-to-right layout resolves to RIGHT, so an offset of 0 with a 200-pixel-wide
            // anchor becomes 200.
            if ((Gravity.getAbsoluteGravity(gravity, ViewHelper.getLayoutDirection(view)) & 7) == 5) {
                horizontalOffset += this.anchorView.getWidth();
            }
            // If the submenu popup is neither showing nor anchored, the method returns false
            // without notifying the callback.
            if (!subMenuPopup.isShowing()) {
                if (subMenuPopup.anchorView == null) {
                    return false;
                }
                subMenuPopup.showPopup(horizontalOffset, verticalOffset, true, true);
            }
            MenuPresenterCallback menuPresenterCallback2 = this.callback;
            if (menuPresenterCallback2 != null) {
                menuPresenterCallback2.onOpenSubMenu(subMenu);
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onMenuModeChanged(MenuBuilder menuBuilder) {
    }

    @Override
    public final void setAnchorView(View view) {
        this.anchorView = view;
    }

    @Override
    public final void setForceShowIcon(boolean forceShowIcon) {
        this.adapter.forceShowIcon = forceShowIcon;
    }

    @Override
    public final void onDismiss() {
        // Set first, so isShowing and show treat the popup as finished while the cleanup below
        // runs.
        this.dismissed = true;
        this.menu.close(true);
        ViewTreeObserver viewTreeObserver = this.treeObserver;
        if (viewTreeObserver != null) {
            // A ViewTreeObserver that is no longer alive throws when used, so the anchor's current
            // observer is fetched before the listener is removed.
            if (!viewTreeObserver.isAlive()) {
                this.treeObserver = this.shownAnchorView.getViewTreeObserver();
            }
            this.treeObserver.removeGlobalOnLayoutListener(this.globalLayoutListener);
            this.treeObserver = null;
        }
        // shownAnchorView is set only in show, so this step relies on the popup having been shown.
        this.shownAnchorView.removeOnAttachStateChangeListener(this.attachListener);
        OnMenuDismissListener onMenuDismissListener = this.dismissListener;
        if (onMenuDismissListener != null) {
            onMenuDismissListener.onDismiss();
        }
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Action 1 is KeyEvent.ACTION_UP and 82 is KEYCODE_MENU, so releasing the menu key closes
        // the popup and consumes the event; every other key passes through.
        if (keyEvent.getAction() == 1 && keyCode == 82) {
            dismiss();
            return true;
        }
        return false;
    }

    @Override
    public final void setGravity(int gravity) {
        this.gravity = gravity;
    }

    @Override
    public final void setHorizontalOffset(int offset) {
        this.popup.horizontalOffset = offset;
    }

    @Override
    public final void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        // The listener must also implement OnMenuDismissListener, or this cast throws
        // ClassCastException.
        this.dismissListener = (OnMenuDismissListener) onDismissListener;
    }

    @Override
    public final void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    @Override
    public final void setVerticalOffset(int offset) {
        this.popup.setVerticalOffset(offset);
    }
}
