/*
 * Adapts UiBase.renderStampBadge to a two-argument composable callback. The first argument is cast
 * to the Composer. The second is converted to Int but not used. The captured badge values and
 * flags are forwarded unchanged.
 */
package app.shoppinglist.lambdas

import androidx.compose.runtime.Composer
import app.recompose.RecomposeFlags
import app.style.StyleSpec
import app.ui.shared.UiBase
import kotlin.jvm.internal.Lambda

/** A (composable fn, int) -> Unit lambda. */
class ComposableCallLambda(
    private val index: Int,
    private val weight: Float,
    private val enabled: Boolean,
    private val modifier: StyleSpec,
    private val label: String,
    private val flags: Int
) : Lambda<Unit>(2), (Any?, Any?) -> Unit {
    override fun invoke(p1: Any?, p2: Any?) {
        val composer = p1 as Composer
        (p2 as Number).toInt()
        UiBase.renderStampBadge(index, weight, enabled, modifier, label, composer, RecomposeFlags.updateChangedFlags(flags or 1))
    }
}
