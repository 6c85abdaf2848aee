/*
 * Hosts the store finder. It titles the action bar with the map title string, reuses a fragment
 * tagged with StoreFinderFragment's class name or creates one, shows it and tracks the screen.
 */
package digital.riag.appsolution.storefinder.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import bg.billa.app.R
import at.billa.service.utils.Tracker
import flow.FlowScope
import ui.StoreFinderFragment

class StoreFinderActivity : FlowScope() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.title = getString(R.string.map_title)
        val fragmentName = StoreFinderFragment::class.java.name
        val fragment: Fragment = supportFragmentManager.findFragmentByTag(fragmentName)
            ?: StoreFinderFragment()
        showFragment(fragment, fragmentName)
        Tracker.getInstance(this).trackScreen("storefinder", "storefinder")
    }
}
