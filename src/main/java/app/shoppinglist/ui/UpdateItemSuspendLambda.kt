package app.shoppinglist.ui

import app.data.ShoppingItem

/**
 * A quantity of zero or below deletes the item. Any positive quantity saves an unchecked copy
 * carrying that quantity.
 */
suspend fun updateItem(quantity: Int, viewModel: ShoppingListViewModel, item: ShoppingItem) {
    val repository = viewModel.repository
    if (quantity <= 0) {
        repository.delete(item)
    } else {
        repository.update(item.copy(isChecked = false, quantity = quantity))
    }
}
