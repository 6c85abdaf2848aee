package shoppinglist

import app.shoppinglist.model.ShoppingListItem
import kotlinx.coroutines.flow.Flow

/** Reads and writes the rows of `shoppinglistitems`. */
interface ShoppingListDao {

    /** All rows, again after every change of the table. */
    fun observeItems(): Flow<List<ShoppingListItem>>

    /** Inserts the items; an item whose id is already stored replaces that row. */
    suspend fun saveItems(vararg items: ShoppingListItem)

    suspend fun update(item: ShoppingListItem)

    suspend fun delete(item: ShoppingListItem)
}
