package app.ui.actions

import android.view.View
import app.shoppinglist.ui.ShoppingListFragment
import bg.billa.app.R

/**
 * An action of a screen on its fragment and view. Kind 6 puts the shopping list's page, made by the
 * fragment's content factory, into its container in the fragment's view, unless it shows there.
 */
class ViewAction(private val kind: Int, private val fragment: ShoppingListFragment, private val view: View) : () -> Unit {
    override fun invoke() {
        // Run once the container stands in the view.
        view.post {
            val manager = fragment.childFragmentManager
            if (kind == 6 && view.findViewById<View>(R.id.shoppingListPage) != null &&
                manager.findFragmentById(R.id.shoppingListPage)?.view?.parent == null) {
                manager.beginTransaction().replace(R.id.shoppingListPage, fragment.contentFactory.create()).commitNow()
            }
        }
    }
}
