/*
 * Dispatches a zero-argument call by the stored kind. Depending on the kind, it runs the wrapped
 * block and discards its result, casts the result to a provider, unwraps a scope, copies an
 * iterable, or returns a list.
 */
package app.shoppinglist.ui

import androidx.lifecycle.t1_2
import javax.net.ssl.SSLPeerUnverifiedException
import kotlin.jvm.internal.Lambda
import kotlin.reflect.jvm.internal.impl.resolve.scopes.AbstractScopeAdapter
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope

/** A no-arg lambda returning a provider, or running the wrapped block. */
class LazyProviderLambda(private val kind: Int, private val block: () -> Any?) : Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any {
        return when (kind) {
            // These kinds run the block only for its side effect and return Unit.
            0, 2, 3, 4 -> {
                block()
                Unit
            }
            1, 5, 6, 7, 8, 9, 10 -> getProvider()
            11 -> {
                val scope = block() as MemberScope
                // An AbstractScopeAdapter is replaced by the result of its h(); any other scope is
                // returned as is.
                if (scope is AbstractScopeAdapter) scope.h() else scope
            }
            // Copies the iterable into a new List.
            12 -> (block() as Iterable<*>).toList()
            else -> {
                // An unverified peer yields an empty list instead of failing
                try {
                    // Only the SSL exception is caught. A result that is not a List still throws
                    // ClassCastException.
                    block() as List<*>
                } catch (e: SSLPeerUnverifiedException) {
                    emptyList<Any?>()
                }
            }
        }
    }

    private fun getProvider() = block() as t1_2
}
