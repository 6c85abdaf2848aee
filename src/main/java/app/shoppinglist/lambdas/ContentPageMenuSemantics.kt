/*
 * Applies accessibility semantics for a content page menu item to a SemanticsReceiver, choosing
 * between a built test tag and a content description by the stored kind.
 */
package app.shoppinglist.lambdas

import app.model.ErrorEvent
import app.semantics.Semantics
import app.semantics.SemanticsReceiver
import app.util.UiUtils
import kotlin.jvm.internal.Lambda

class ContentPageMenuSemantics(private val item: ErrorEvent, private val kind: Int) : Lambda<Unit>(1), (SemanticsReceiver) -> Unit {
    override fun invoke(p1: SemanticsReceiver) { applySemantics(p1) }

    fun applySemantics(receiver: SemanticsReceiver) {
        // Only two behaviours exist. Kinds 0 and 2 set a tag built from "contentPageMenuItem", the
        // key and the label. Kind 1 and every other value set the label as the description.
        when (kind) {
            0 -> Semantics.setTag(receiver, UiUtils.buildTag("contentPageMenuItem", item.key, item.label))
            1 -> Semantics.setDescription(receiver, item.label)
            2 -> Semantics.setTag(receiver, UiUtils.buildTag("contentPageMenuItem", item.key, item.label))
            else -> Semantics.setDescription(receiver, item.label)
        }
    }
}
