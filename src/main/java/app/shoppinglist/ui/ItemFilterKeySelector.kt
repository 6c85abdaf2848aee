package app.shoppinglist.ui

import app.shoppinglist.model.ShoppingListItem

/**
 * Sort keys for shopping list items: whether the item has a title,
 * whether it has no article group, and its sort order.
 */
class ItemFilterKeySelector private constructor(
    private val kind: Int,
) : (ShoppingListItem) -> Comparable<*>? {
    override fun invoke(item: ShoppingListItem): Comparable<*>? {
        // compareBy puts false before true. Blank titles come first, then items with a group
        // before those without, then sortOrder. Any kind above 1 uses sortOrder.
        return when (kind) {
            0 -> !item.title.isBlank()
            1 -> item.articleGroupId == null
            else -> item.sortOrder
        }
    }

    companion object {
        val HAS_TITLE = ItemFilterKeySelector(0)
        val WITHOUT_GROUP = ItemFilterKeySelector(1)
        val SORT_ORDER = ItemFilterKeySelector(2)
    }
}
