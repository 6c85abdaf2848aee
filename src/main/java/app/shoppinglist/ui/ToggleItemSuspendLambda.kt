/*
 * Saves a copy of the item with its checked state flipped through viewModel.repo.
 */
package app.shoppinglist.ui

import app.data.ShoppingItem

suspend fun toggleItem(viewModel: ShoppingListViewModel, item: ShoppingItem) {
    viewModel.repo.update(item.copy(isChecked = item.isChecked.not()))
}
