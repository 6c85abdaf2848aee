package app.shoppinglist.ui

import app.ui.text.UiText

/**
 * [ListItemUi] for a title row in the shopping list.
 *
 * @param text the title text to display
 */
data class Title(
    val text: UiText,
) : ListItemUi()
