package app.shoppinglist.model

/**
 * One row of the shopping list (table `shoppinglistitems`). An item without an article group is
 * free text that the user typed.
 */
data class ShoppingListItem(
    val id: Long = 0,
    val title: String,
    val done: Boolean = false,
    val articleGroupId: String? = null,
    val articleId: String? = null,
    val sortOrder: Int = 0,
    val quantity: Int = 1,
)
