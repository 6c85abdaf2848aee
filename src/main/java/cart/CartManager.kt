package cart

import app.shoppinglist.data.ShoppingListRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The cart of this app: the open items on the shopping list, as its tab shows them (with a title).
 */
class CartManager(private val repository: ShoppingListRepository) {

    /** The count, again after every change of the list. */
    fun itemCounts(): Flow<Int> = repository.observeItems().map { items -> items.count { !it.done && it.title.isNotBlank() } }

    suspend fun itemCount(): Int = itemCounts().first()
}
