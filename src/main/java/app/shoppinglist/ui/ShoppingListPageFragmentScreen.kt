/*
 * Composable content for the shopping list page fragment. Kind 1 wraps a nested kind-0 instance in
 * AppTheme. Kind 0 renders the delete actions for the fragment's view model with a callback that
 * dismisses the fragment.
 */
package app.shoppinglist.ui

import androidx.compose.runtime.Composer
import app.helpers.UiHelpers
import app.theme.AppTheme
import app.ui.shared.UiBase
import kotlin.jvm.internal.Lambda

/** A (composable fn, int) -> Unit lambda. */
class ScreenContentLambda(private val fragment: ShoppingListPageFragment, private val kind: Int) : Lambda<Unit>(2), (Any?, Any?) -> Unit {
    override fun invoke(p1: Any?, p2: Any?) {
        val composer = p1 as Composer
        val changed = (p2 as Number).toInt()
        // Skips only when the changed bits masked with 0xb equal 2 and the composer is skipping.
        // For example, changed 2 while skipping jumps to the group end.
        if ((changed and 0xb) != 2 || !composer.skipping) {
            when (kind) {
                0 -> UiBase.renderDeleteActions(fragment.viewModel, ViewModelFactoryLambda(fragment, 0), composer, 8)
                else -> AppTheme.wrap(false, UiHelpers.composableLambda(composer, -562164033, ScreenContentLambda(fragment, 0)), composer, 48, 1)
            }
        } else composer.skipToGroupEnd()
    }
}
