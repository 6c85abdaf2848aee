package app.shoppinglist.ui

import androidx.fragment.app.Fragment

/**
 * Factory that creates individual shopping-list page fragments for the
 * [ContentFactory]-managed host.
 */
object ShoppingListPageFactory : () -> Fragment {

    /**
     * Creates a shopping-list page fragment.
     *
     * @return the new [Fragment] instance
     */
    override fun invoke(): Fragment {
        // Returns a new instance on every call. Pages share state only through the activity-scoped
        // ViewModel.
        return ShoppingListPageFragment()
    }
}
