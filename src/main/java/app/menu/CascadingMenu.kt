/*
 * Holds only state: the list starts empty and other code adds and removes menus.
 */
package app.menu

import android.os.Handler

/**
 * A popup menu that opens submenus beside it: the handler for delayed submenu work and the menus
 * now showing, outermost first.
 */
class CascadingMenu(val handler: Handler) {
    val showingMenus: MutableList<MenuInfo> = ArrayList()
}
