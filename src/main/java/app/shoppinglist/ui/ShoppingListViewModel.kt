package app.shoppinglist.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.Analytics
import app.analytics.events.ProductEvent
import app.shoppinglist.config.ShoppingListConfigRepository
import app.shoppinglist.data.ShoppingListRepository
import app.shoppinglist.model.ShoppingListItem
import app.ui.SnackbarMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for the shopping list.
 *
 * Observes the stored items and handles removing, re-adding, toggling
 * and quantity changes of items.
 */
class ShoppingListViewModel(
    val repo: ShoppingListRepository,
    val shoppingListConfigRepo: ShoppingListConfigRepository,
) : ViewModel() {

    /** The current list of shopping items. */
    val items = MutableStateFlow<List<ShoppingListItem>>(emptyList())

    /** Optional action handed to the screen, or null. */
    val errorMessage = MutableStateFlow<(() -> Unit)?>(null)

    /** Read-only view of [errorMessage]. */
    val error: StateFlow<(() -> Unit)?> = errorMessage

    /** Pending snackbar message, or null. */
    val message = MutableStateFlow<SnackbarMessage?>(null)

    /**
     * Only triggers a new emission of blocks; its value is ignored there.
     */
    val showDialog = MutableStateFlow(false)

    /** True while the list's search is open. */
    val searchActive = MutableStateFlow(false)

    /** When true, checked items are shown. Default: hide checked items. */
    val showCheckedItems = MutableStateFlow(false)

    /** Screen state built from the items and both flags. */
    val blocks: Flow<ListState> = combine(items, showDialog, showCheckedItems) { list, _, showChecked ->
        Success(
            closeFocusOnQuantity = false,
            items = list
                .filter { showChecked || !it.done }
                .sortedWith(
                    compareBy(
                        ItemFilterKeySelector.HAS_TITLE,
                        ItemFilterKeySelector.WITHOUT_GROUP,
                        ItemFilterKeySelector.SORT_ORDER,
                    )
                ),
        )
    }

    init {
        // Separate coroutine, so collecting items does not wait for the config load to finish.
        viewModelScope.launch {
            shoppingListConfigRepo.load()
        }
        viewModelScope.launch {
            // Runs until viewModelScope is cancelled. Each emission replaces items and re-emits
            // blocks.
            repo.observeItems().collect {
                items.value = it
            }
        }
    }

    /**
     * Persists the given items to storage.
     */
    fun saveItems(list: List<ShoppingListItem>) {
        viewModelScope.launch {
            // Spread into the vararg; an empty list makes a call with no items.
            repo.dao.saveItems(*list.toTypedArray())
        }
    }

    /**
     * Publishes a snackbar message with the given id and action.
     *
     * @param id the message id
     * @param action the action offered with the message
     */
    fun emitState(id: Int, action: () -> Unit) {
        // Replaces any pending message, so only the latest one is kept.
        message.update { SnackbarMessage(id, action) }
    }

    /**
     * Toggles the checked state of an item.
     *
     * @param item the item to toggle
     */
    fun toggleChecked(item: ShoppingListItem) {
        // Logged before the toggle runs, so the event follows the old state: a done item logs
        // MarkOpen.
        Analytics.logEvent(
            event = if (item.done) ProductEvent.MarkOpen else ProductEvent.MarkDone,
            tab = "shoppinglist",
            screen = "shoppinglist",
            origin = "fromUserInput",
            groupId = item.articleGroupId,
            articleId = item.articleId,
        )
        viewModelScope.launch {
            repo.toggle(item)
        }
    }

    /**
     * Updates the quantity of an item.
     *
     * @param item the item to update
     * @param quantity the new quantity
     */
    fun updateQuantity(item: ShoppingListItem, quantity: Int) {
        Analytics.logEvent(
            event = if (item.done) ProductEvent.MarkOpen else ProductEvent.MarkDone,
            tab = "shoppinglist",
            screen = "shoppinglist",
            origin = "fromUserInput",
            groupId = item.articleGroupId,
            articleId = item.articleId,
        )
        viewModelScope.launch {
            repo.updateQuantity(item, quantity)
        }
    }

    companion object {
        /**
         * Removes an item and offers to add it back.
         *
         * @param item the item to remove
         * @param viewModel the owning ViewModel
         */
        fun removeItem(item: ShoppingListItem, viewModel: ShoppingListViewModel) {
            Analytics.logEvent(
                event = ProductEvent.RemoveProduct,
                tab = "shoppinglist",
                screen = "shoppinglist",
                origin = "fromUserInput",
                groupId = item.articleGroupId,
                articleId = item.articleId,
            )
            // The removal is not awaited. The snackbar is emitted right after it starts.
            viewModel.viewModelScope.launch {
                viewModel.repo.removeItem(item)
            }
            // The two-argument constructor uses action 4, which adds the same item back when the
            // snackbar action runs.
            viewModel.emitState(1, ItemActionLambda(item, viewModel))
        }
    }
}
