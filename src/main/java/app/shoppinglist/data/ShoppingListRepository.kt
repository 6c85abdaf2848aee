/*
 * Each change writes a modified copy of the given item through the DAO; the item passed in is
 * never changed, as ShoppingListItem is an immutable data class.
 */
package app.shoppinglist.data

import app.shoppinglist.model.ShoppingListItem
import shoppinglist.ShoppingListDao

/** The stored shopping list. */
class ShoppingListRepository(val dao: ShoppingListDao) {

    fun observeItems() = dao.observeItems()

    suspend fun toggle(item: ShoppingListItem) = dao.update(item.copy(done = !item.done))

    suspend fun updateQuantity(item: ShoppingListItem, quantity: Int) = dao.update(item.copy(quantity = quantity))

    suspend fun removeItem(item: ShoppingListItem) = dao.delete(item)

    suspend fun addItem(item: ShoppingListItem) = dao.saveItems(item)
}
