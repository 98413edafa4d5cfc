package app.menu

import androidx.appcompat.view.menu.MenuBuilder

/**
 * One menu shown by a [CascadingMenu].
 */
class MenuInfo(val menu: MenuBuilder)
