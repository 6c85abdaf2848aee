package digital.riag.appsolution.shoppinglist.presentation.categories

import android.os.Bundle
import flow.FlowScope
import state.CategoriesFragment
import pb.ScreenTracker

class CategoriesActivity : FlowScope() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.g()
        // Reuse the fragment restored under this tag after recreation, so a second copy is not
        // added on top.
        val fragment = (supportFragmentManager.findFragmentByTag("CategoriesFragment") as CategoriesFragment?)
        showFragment(fragment ?: CategoriesFragment(), "CategoriesFragment")
        ScreenTracker.trackScreen("shoppinglist:categories", "shoppinglist")
    }

}
