/*
 * Keeps providers keyed by class in insertion order. Putting a class again replaces its provider,
 * and build hands back the same map.
 */
package collect

import javax.inject.Provider

/**
 * Collects providers by the class they build.
 */
class ProviderMapBuilder(expectedSize: Int, val kind: Int) {

    private val providers = LinkedHashMap<Class<*>, Provider<*>>(expectedSize)

    fun put(type: Class<*>, provider: Provider<*>): ProviderMapBuilder = apply { providers[type] = provider }

    fun build(): Map<Class<*>, Provider<*>> = providers
}
