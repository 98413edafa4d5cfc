package app.widget

import android.view.MenuItem
import androidx.appcompat.view.menu.MenuBuilder

/**
 * Told when the pointer enters or leaves an item of a menu.
 */
interface MenuHoverListener {
    fun postRemoval(token: MenuBuilder, listener: MenuItem)

    fun removeCallbacks(m: MenuBuilder, c: MenuItem)
}
