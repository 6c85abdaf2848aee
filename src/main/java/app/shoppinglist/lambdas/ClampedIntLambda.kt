/*
 * Converts its single argument from Number to Int and hands it to UiUtils.clamp along with the
 * stored kind.
 */
package app.shoppinglist.lambdas

import app.util.UiUtils
import kotlin.jvm.internal.Lambda

class ClampedIntLambda(private val kind: Int) : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = UiUtils.clamp((p1 as Number).toInt(), 1073741823, kind)
}
