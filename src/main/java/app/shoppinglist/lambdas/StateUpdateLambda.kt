/*
 * Adapts one of two UiBase renderers for a ContentItem to a two-argument composable callback, with
 * the Composer taken from the first argument.
 */
package app.shoppinglist.lambdas

import androidx.compose.runtime.Composer
import app.model.ContentItem
import app.recompose.RecomposeFlags
import app.ui.shared.UiBase
import kotlin.jvm.internal.Lambda

/** A (composable fn, int) -> Unit lambda. */
class StateUpdateLambda(private val owner: ContentItem, private val flags: Int, private val kind: Int) : Lambda<Unit>(2), (Any?, Any?) -> Unit {
    override fun invoke(p1: Any?, p2: Any?) {
        val composer = p1 as Composer
        (p2 as Number).toInt()
        // Kind 0 renders the content with its context. Every other kind renders the check icon.
        // Both receive the same flags.
        when (kind) {
            0 -> UiBase.renderContentWithContext(owner, composer, RecomposeFlags.updateChangedFlags(flags or 1))
            else -> UiBase.renderCheckIcon(owner, composer, RecomposeFlags.updateChangedFlags(flags or 1))
        }
    }
}
