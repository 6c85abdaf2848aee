package app.shoppinglist.ui

/** What the shopping list screen shows. */
sealed class ListState

/** One row of the shopping list screen. */
sealed class ListItemUi
