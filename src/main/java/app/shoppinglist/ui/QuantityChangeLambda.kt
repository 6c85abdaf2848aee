package app.shoppinglist.ui

import app.shoppinglist.model.ShoppingListItem

/** Forwards a changed quantity of [item] to the ViewModel. */
class QuantityChangeLambda(
    private val viewModel: ShoppingListViewModel,
    private val item: ShoppingListItem,
) : (Int) -> Unit {
    override fun invoke(quantity: Int) {
        // Logging and the repository update happen in the ViewModel. This returns before the
        // update finishes.
        viewModel.updateQuantity(item, quantity)
    }
}
