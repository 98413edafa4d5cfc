/*
 * Runs after a hover delay: it closes the menu after the hovered one and opens the hovered item's
 * submenu.
 */
package app.menu

import android.view.MenuItem
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.MenuItemHoverListener

/**
 * Delayed hover step of a cascading menu: closes the menu after the hovered one and opens the
 * hovered item's submenu.
 */
class HoverRunnable(
    val listener: MenuItemHoverListener,
    val next: MenuInfo?,
    val item: MenuItem,
    val menu: MenuBuilder,
) : Runnable {
    override fun run() {
        // close(false) closes only that menu, not the whole chain.
        next?.menu?.close(false)
        if (item.isEnabled && item.hasSubMenu()) {
            // FLAG_PERFORM_NO_CLOSE keeps the parent menu open while the submenu opens.
            menu.performItemAction(item, MenuBuilder.FLAG_PERFORM_NO_CLOSE)
        }
    }
}
