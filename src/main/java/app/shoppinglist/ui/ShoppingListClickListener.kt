/*
 * Click handler for the shopping list screen. Kind 0 forwards the click to the back-press
 * dispatcher. Any other kind marks search as active on the view model and starts the search
 * activity, using the activity's searchLaunched flag to open it only once.
 */
package app.shoppinglist.ui

import android.app.ActivityOptions
import android.content.Intent
import android.view.View
import bg.billa.app.R
import digital.riag.appsolution.shoppinglist.presentation.ShoppingListActivity
import digital.riag.appsolution.shoppinglist.presentation.search.ShoppingListSearchActivity

class ShoppingListClickListener(private val activity: ShoppingListActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> activity.onBackPressedDispatcher.onBackPressed()
            else -> {
                // This is set before the launch check, so searchActive becomes true even on clicks
                // that start nothing.
                activity.viewModel.searchActive.value = true
                // Open the search screen only once, with a shared element transition from the search bar
                if (!activity.searchLaunched) {
                    val options = ActivityOptions.makeSceneTransitionAnimation(activity, activity.binding.searchBar, activity.getString(R.string.search_view_transition))
                    activity.startActivity(Intent(activity, ShoppingListSearchActivity::class.java), options.toBundle())
                }
                // Because this is set after the check, every later click skips startActivity and
                // only reasserts searchActive.
                activity.searchLaunched = true
            }
        }
    }
}
