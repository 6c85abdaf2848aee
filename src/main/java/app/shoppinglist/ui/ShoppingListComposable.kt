/*
 * Renders the shopping list screen inside the app theme, passing a remembered scaffold state, the
 * ViewModel's state and error flows and its pending snackbar message to the scaffold renderer.
 */
package app.shoppinglist.ui

import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import app.ui.actions.ViewAction
import app.ui.theme.AppTheme

/**
 * Host content: theme, scaffold state, snackbar messages and the shopping list screen.
 */
@Composable
internal fun ShoppingListComposable(
    fragment: ShoppingListFragment,
    view: ComposeView,
) {
    AppTheme {
        val scaffoldState = rememberScaffoldState()
        // Both flows start as null, so the first frame renders before any list state has been
        // emitted.
        val state = fragment.viewModel.blocks.collectAsState(null)
        val err = fragment.viewModel.error.collectAsState(null)

        fragment.viewModel.message.renderScaffoldContent(scaffoldState)

        renderScaffoldWithCategories(
            state.value,
            scaffoldState,
            err.value,
            ViewAction(6, fragment, view),
        )
    }
}
