/*
 * Wraps one item and an action code as a zero-argument callback: removal and toggling are handed
 * to the ViewModel, and the fallback branch logs an add event and writes the item back through the
 * ViewModel's repository.
 */
package app.shoppinglist.ui

import androidx.lifecycle.viewModelScope
import app.analytics.Analytics
import app.analytics.events.ProductEvent
import app.shoppinglist.model.ShoppingListItem
import kotlinx.coroutines.launch

/**
 * Item callback: actions 0 and 2 remove the item, 1 and 3 toggle its checked
 * state, any other adds the item back after a removal.
 */
class ItemActionLambda(
    private val viewModel: ShoppingListViewModel,
    private val item: ShoppingListItem,
    private val action: Int,
) : () -> Unit {

    /**
     * Code 4 falls into the else branch; removeItem passes this form as the snackbar action so the
     * removed item can be added back.
     */
    constructor(item: ShoppingListItem, viewModel: ShoppingListViewModel) : this(viewModel, item, 4)

    override fun invoke() {
        when (action) {
            0 -> ShoppingListViewModel.removeItem(item, viewModel)
            1 -> viewModel.toggleChecked(item)
            2 -> ShoppingListViewModel.removeItem(item, viewModel)
            3 -> viewModel.toggleChecked(item)
            else -> {
                Analytics.logEvent(
                    event = ProductEvent.AddProduct,
                    tab = "shoppinglist",
                    screen = "shoppinglist",
                    origin = "fromUserInput",
                    groupId = item.articleGroupId,
                    articleId = item.articleId,
                )
                // The write runs in viewModelScope, so it is cancelled if the ViewModel is cleared
                // first, while the event above is logged either way.
                viewModel.viewModelScope.launch {
                    viewModel.repo.addItem(item)
                }
            }
        }
    }
}
