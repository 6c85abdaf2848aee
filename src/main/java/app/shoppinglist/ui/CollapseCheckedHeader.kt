package app.shoppinglist.ui

/**
 * [ListItemUi] for the collapsible header of the checked items.
 *
 * @param number number of checked items under this header
 * @param expanded true when the checked items are currently shown
 * @param onClick called when the header is tapped
 */
data class CollapseCheckedHeader(
    val number: Int,
    val expanded: Boolean,
    val onClick: () -> Unit,
) : ListItemUi()
