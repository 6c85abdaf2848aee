package digital.riag.appsolution.shoppinglist.presentation.search

import android.os.Bundle
import flow.FlowScope
import ki.SearchFragment
import pb.ScreenTracker

class ShoppingListSearchActivity : FlowScope() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.g()
        // Reuse the fragment restored under this tag after recreation instead of adding a second
        // copy.
        val fragment = (supportFragmentManager.findFragmentByTag("SearchFragment") as SearchFragment?)
        showFragment(fragment ?: SearchFragment(), "SearchFragment")
        ScreenTracker.trackScreen("shoppinglist:search", "shoppinglist")
    }

}
