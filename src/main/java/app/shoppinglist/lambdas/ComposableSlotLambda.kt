/*
 * Adapts one of two Flows renderers to a two-argument composable callback, forwarding the captured
 * state, modifier, flags and index with the Composer taken from the first argument.
 */
package app.shoppinglist.lambdas

import androidx.compose.runtime.Composer
import app.flows.Flows
import app.layout.ViewModifier
import app.model.SlotState
import app.recompose.RecomposeFlags
import kotlin.jvm.internal.Lambda

/** A (composable fn, int) -> Unit lambda. */
class ComposableSlotLambda(
    private val state: SlotState,
    private val modifier: ViewModifier,
    private val flags: Int,
    private val index: Int,
    private val kind: Int
) : Lambda<Unit>(2), (Any?, Any?) -> Unit {
    override fun invoke(p1: Any?, p2: Any?) {
        val composer = p1 as Composer
        (p2 as Number).toInt()
        // Kind 0 selects renderPrimary. Any other value, including negatives, selects
        // renderSecondary. Both receive the same arguments in the same order, with index last.
        when (kind) {
            0 -> Flows.renderPrimary(state, modifier, composer, RecomposeFlags.updateChangedFlags(flags or 1), index)
            else -> Flows.renderSecondary(state, modifier, composer, RecomposeFlags.updateChangedFlags(flags or 1), index)
        }
    }
}
