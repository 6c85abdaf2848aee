/*
 * Supplies ViewPager2 with one fragment per TabItem. The page count is the list size, and each
 * position maps by the tab's type to a new fragment; some tabs pass their position, category id or
 * codename as arguments. FragmentStateAdapter keeps page state against the controller's fragment
 * manager and lifecycle.
 */
package app.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.shoppinglist.ui.ShoppingListFragment
import articlelist.ArticleListFragment
import content.ContentFragment
import digital.riag.appsolution.articlesearch.presentation.ArticleSearchFragment
import flow.FlowFragment
import info.InfoFragment
import product.ProductFragment
import settings.SettingsFragment
import tabs.ArticleCategoriesTab
import tabs.ArticleListTab
import tabs.ArticleSearchTab
import tabs.ContentTab
import tabs.FlowTab
import tabs.HomeTab
import tabs.InfoTab
import tabs.ProductTab
import tabs.SettingsTab
import tabs.ShoppingListTab
import tabs.TabItem
import ui.HomeFragment
import uicontrol.UiController

class MainPagerAdapter(
    activity: UiController,
    val items: List<TabItem>
) : FragmentStateAdapter(activity.supportFragmentManager, activity.lifecycle) {
    override fun getItemCount(): Int = items.size

    override fun createFragment(position: Int): Fragment {
        val currentTab = items[position]
        // This when has no else branch, so it must cover every TabItem subtype; adding a subtype
        // does not compile until a case for it is added here.
        return when (currentTab) {
            is HomeTab -> HomeFragment()
            is ShoppingListTab -> ShoppingListFragment()
            is ArticleCategoriesTab -> ArticleListFragment.newInstance(position, "articleCategories")
            is ArticleListTab -> ArticleListFragment.newInstance(position, currentTab.categoryId)
            is ProductTab -> ProductFragment().apply {
                // The codename is stored under the CODENAME key, the same key ContentTab uses
                // below.
                arguments = Bundle().apply { putString("CODENAME", currentTab.codename) }
            }
            is ArticleSearchTab -> ArticleSearchFragment()
            is FlowTab -> FlowFragment()
            is InfoTab -> InfoFragment()
            is ContentTab -> ContentFragment().apply {
                arguments = Bundle().apply { putString("CODENAME", currentTab.codename) }
            }
            is SettingsTab -> SettingsFragment()
        }
    }
}
