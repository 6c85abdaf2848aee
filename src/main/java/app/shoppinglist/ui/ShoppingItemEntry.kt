package app.shoppinglist.ui

import app.shoppinglist.model.ShoppingListItem

/**
 * [ListItemUi] entry for one rendered shopping row.
 *
 * @param item the shopping-list item to render
 * @param strike whether the row is shown struck through
 * @param onDismissed callback invoked when the row is dismissed
 * @param onChecked callback invoked when the checkbox is toggled
 * @param onQuantityChanged callback invoked when the user changes the item quantity
 */
data class Entry(
    val item: ShoppingListItem,
    val strike: Boolean,
    val onDismissed: () -> Unit,
    val onChecked: () -> Unit,
    val onQuantityChanged: () -> Unit,
) : ListItemUi()
