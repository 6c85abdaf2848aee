package app.shoppinglist.data

import app.shoppinglist.model.ShoppingListItem
import shoppinglist.ShoppingListDao

/** The stored shopping list. */
class ShoppingListRepository(val api: ShoppingListDao) {

    fun observeItems() = api.observeItems()

    suspend fun toggle(item: ShoppingListItem) = api.update(item.copy(done = !item.done))

    suspend fun updateQuantity(item: ShoppingListItem, quantity: Int) = api.update(item.copy(quantity = quantity))

    suspend fun removeItem(item: ShoppingListItem) = api.delete(item)

    suspend fun addItem(item: ShoppingListItem) = api.saveItems(item)
}
