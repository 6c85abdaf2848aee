/*
 * Turns shopping items into list entries. Unchecked items are sorted and grouped under category
 * titles. Checked items follow behind a collapsible header. The result is ListEmpty when no entry
 * is produced and ListSuccess otherwise.
 */
package app.shoppinglist.ui

import app.data.ShoppingItem
import app.text.ResourceText
import app.ui.shared.UiBase
import bg.billa.app.R

suspend fun buildItems(items: List<ShoppingItem>, showChecked: Boolean, showDone: Boolean, viewModel: ShoppingListViewModel): Any {
    val entries = ArrayList<Any>()

    // The three sort keys apply in order. Because groupBy keeps first-appearance order, categories
    // appear in the order of their first sorted item.
    val sortedItems = items
        .filter { !it.isChecked }
        .sortedWith(compareBy(ItemFilterKeySelector.HAS_TITLE, ItemFilterKeySelector.WITHOUT_GROUP, ItemFilterKeySelector.SORT_ORDER))

    val itemsByCategory = sortedItems
        .groupBy { item -> item.category }

    itemsByCategory.forEach { (category, items) ->
        val title = when {
            // A blank or whitespace-only category falls back to the free-text category resource
            // title.
            !category.isBlank() -> UiBase.toPlainText(category)
            else -> ResourceText(R.string.ShoppingList_FreeTextCategory, arrayOf())
        }

        entries.add(ListTitle(title))
        entries.addAll(items.map { item ->
            ShoppingItemEntry(item, false, ActionWrapper(ItemActionLambda(viewModel, item, 0)), ActionWrapper(ItemActionLambda(viewModel, item, 1)), ActionWrapper(QuantityChangeLambda(viewModel, item)))
        })
    }

    val checkedItems = items.filter { it.isChecked }
    if (checkedItems.isNotEmpty()) {
        // The header and its count are added even when the section is collapsed. Only the item
        // rows depend on showChecked.
        entries.add(CollapseCheckedHeader(checkedItems.size, showChecked, ActionWrapper(CollapseCheckedAction(viewModel, 0))))
        if (showChecked) {
            entries.addAll(checkedItems.map { item ->
                ShoppingItemEntry(item, true, ActionWrapper(ItemActionLambda(viewModel, item, 2)), ActionWrapper(ItemActionLambda(viewModel, item, 3)), ActionWrapper(QuantityChangeLambda(viewModel, item)))
            })
        }
    }

    // This happens only when items is empty, because any unchecked item adds a title and any
    // checked item adds a header.
    if (entries.isEmpty()) return ListEmpty

    return ListSuccess(entries, showDone)
}
