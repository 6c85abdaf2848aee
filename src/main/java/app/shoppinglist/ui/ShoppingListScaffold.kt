package app.shoppinglist.ui

import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentContainerView
import app.ui.SnackbarMessage
import app.ui.actions.ViewAction
import app.ui.shared.UiBase
import bg.billa.app.R
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Shows the pending message in the scaffold's snackbar; its action runs the message's action. The
 * message is cleared once the snackbar is gone.
 */
@Composable
internal fun MutableStateFlow<SnackbarMessage?>.renderScaffoldContent(scaffoldState: ScaffoldState) {
    val message = collectAsState().value ?: return
    val context = LocalContext.current
    LaunchedEffect(message) {
        val result = scaffoldState.snackbarHostState.showSnackbar(
            context.getString(R.string.ShoppingList_ItemRemoved), context.getString(R.string.ShoppingList_Undo))
        if (result == SnackbarResult.ActionPerformed) message.action()
        compareAndSet(message, null)
    }
}

/**
 * The tab's scaffold: an error with its retry, or, once the list is loaded, the page of the list
 * that [showPage] puts into its container.
 */
@Composable
internal fun renderScaffoldWithCategories(state: ListState?, scaffoldState: ScaffoldState, err: (() -> Unit)?, showPage: ViewAction) {
    Scaffold(scaffoldState = scaffoldState) {
        when {
            err != null -> UiBase.ErrorContent(err)
            state != null -> AndroidView(
                factory = { context -> FragmentContainerView(context).apply { id = R.id.shoppingListPage } },
                update = { showPage() },
            )
        }
    }
}
