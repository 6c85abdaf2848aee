package menus

import android.view.Menu
import androidx.appcompat.widget.Toolbar
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import navigation.BadgeProvider

/**
 * Removes the toolbar's menu items (the cart badge among them).
 */
fun resetToolbarMenu(toolbar: Toolbar) = toolbar.menu.clear()

/**
 * Adds the cart item with its count to the toolbar's menu. With the trigger the count follows the
 * cart; without it the count is read once.
 */
fun setupBadgeMenu(menu: Menu, badgeProvider: BadgeProvider, withTrigger: Boolean): Job {
    val cart = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "")
    cart.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS)
    return MainScope().launch {
        if (withTrigger) {
            badgeProvider.cartCount().collect { cart.title = it.toString() }
        } else {
            cart.title = badgeProvider.cartCount().first().toString()
        }
    }
}
