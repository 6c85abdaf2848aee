package app.shoppinglist.ui

import app.shoppinglist.model.ShoppingListItem

/**
 * Success state with a list of shopping items.
 *
 * @param closeFocusOnQuantity whether focus on a quantity field should be closed
 * @param items the current list of shopping items
 */
data class Success(
    val closeFocusOnQuantity: Boolean,
    val items: List<ShoppingListItem>,
) : ListState()
