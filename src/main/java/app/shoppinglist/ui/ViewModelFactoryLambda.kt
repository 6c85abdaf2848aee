/*
 * Zero-argument callback. Kind 0 calls fragment.onDismiss and returns Unit. Every other kind
 * returns the fragment's viewModelFactory.
 */
package app.shoppinglist.ui

import kotlin.jvm.internal.Lambda

class ViewModelFactoryLambda(private val fragment: ShoppingListPageFragment, private val kind: Int) : Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any = when (kind) {
        0 -> {
            fragment.onDismiss()
            Unit
        }
        else -> fragment.viewModelFactory
    }
}
