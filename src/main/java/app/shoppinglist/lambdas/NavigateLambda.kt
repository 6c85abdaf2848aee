/*
 * Zero-argument callback that, when invoked, passes the captured context and navigation target to
 * UiHelpers.navigate.
 */
package app.shoppinglist.lambdas

import android.content.Context
import app.helpers.UiHelpers
import app.navigation.NavigationTarget
import kotlin.jvm.internal.Lambda

class NavigateLambda(private val item: NavigationTarget, private val context: Context, private val kind: Int) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        UiHelpers.navigate(context, item)
    }
}
