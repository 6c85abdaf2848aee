/*
 * Hosts the categories screen: on creation it hides the action bar and reuses a CategoriesFragment
 * already held under its tag, or creates one. It then shows that fragment and reports the screen
 * to Tracker.
 */
package digital.riag.appsolution.shoppinglist.presentation.categories

import android.os.Bundle
import at.billa.service.utils.Tracker
import flow.FlowScope
import state.CategoriesFragment

class CategoriesActivity : FlowScope() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        val fragment = (supportFragmentManager.findFragmentByTag("CategoriesFragment") as CategoriesFragment?)
        showFragment(fragment ?: CategoriesFragment(), "CategoriesFragment")
        Tracker.getInstance(this).trackScreen("shoppinglist:categories", "shoppinglist")
    }

}
