/*
 * Hosts the shopping list search screen with the action bar hidden. It reuses a SearchFragment
 * already held under its tag, or creates a new one, then shows it and tracks the screen view.
 */
package digital.riag.appsolution.shoppinglist.presentation.search

import android.os.Bundle
import at.billa.service.utils.Tracker
import flow.FlowScope
import ki.SearchFragment

class ShoppingListSearchActivity : FlowScope() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        val fragment = (supportFragmentManager.findFragmentByTag("SearchFragment") as SearchFragment?)
        showFragment(fragment ?: SearchFragment(), "SearchFragment")
        Tracker.getInstance(this).trackScreen("shoppinglist:search", "shoppinglist")
    }

}
