package navitems

import bg.billa.app.R
import navigation.BottomNavItem
import navigation.HomeNavItem

/**
 * The tab that an entry of R.array.bottom_nav_items names.
 */
fun bottomNavItemOf(config: String): BottomNavItem = when (config) {
    "home" -> HomeNavItem
    "shoppinglist" -> BottomNavItem("shoppinglist", R.string.homescreen_shoppinglist, "shoppinglist") { it.cartCount() }
    "storefinder" -> BottomNavItem("storefinder", R.string.map_title, "storefinder")
    "club" -> BottomNavItem("club", R.string.quickbar_vtc, "club") { it.voucherCount() }
    "more" -> BottomNavItem("more", R.string.moreinfo_title, "more")
    else -> error("unknown bottom nav item $config")
}
