/*
 * Feeds the main screen's ViewPager2 one fragment per bottom-navigation item, choosing the
 * fragment by the item's id.
 */
package digital.riag.appsolution

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.shoppinglist.ui.ShoppingListFragment
import at.billa.service.fragment.HomeScreenFragment
import at.billa.service.fragment.MoreFragment
import at.billa.service.fragment.vtc.VtcOverviewFragment
import navigation.BottomNavItem
import ui.StoreFinderFragment

/**
 * The tabs' pages: the main app's screens, and the shopping list of the other version.
 */
class MainViewPagerAdapter(activity: FragmentActivity, val items: List<BottomNavItem>) : FragmentStateAdapter(activity) {

    override fun getItemCount() = items.size

    /**
     * Fragments are created when the pager needs a page. Any id other than home, shoppinglist,
     * storefinder or club gets the More screen rather than failing.
     */
    override fun createFragment(position: Int): Fragment = when (items[position].id) {
        "home" -> HomeScreenFragment()
        "shoppinglist" -> ShoppingListFragment()
        "storefinder" -> StoreFinderFragment()
        "club" -> VtcOverviewFragment()
        else -> MoreFragment.newInstance()
    }
}
