package cart

import android.content.Context
import at.billa.service.domain.shoppinglist.ShoppingHelper

/**
 * The cart of this app: the open items on the user's shopping lists.
 */
class CartManager(private val context: Context) {
    fun itemCount(): Int = ShoppingHelper.getInstance(context).shoppingLists.sumOf { it.countOfActiveItems }
}
