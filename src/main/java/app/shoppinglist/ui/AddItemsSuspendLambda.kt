/*
 * Inserts all given items in a single vararg insert call on the repository's DAO.
 */
package app.shoppinglist.ui

import app.data.ShoppingItem

suspend fun addItems(viewModel: ShoppingListViewModel, items: List<ShoppingItem>) {
    viewModel.repository.dao.insert(*items.toTypedArray())
}
