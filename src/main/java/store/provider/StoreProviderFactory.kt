/*
 * Builds a StoreProvider for a context: a fresh ComponentBuilder gets the context's app module, an
 * ApiService is created only if the builder has none, and the provider receives that service and
 * the same app module.
 */
package store.provider

import android.content.Context
import e6.ComponentBuilder
import ic.ViewBindings
import nf.ProviderFactory
import wc.ApiService

object StoreProviderFactory : ProviderFactory() {
    override fun create(context: Context): Any {
        val builder = ComponentBuilder(null)
        val appModule = ViewBindings.appModule(context)
        builder.appModule = appModule
        if (builder.apiService == null) {
            builder.apiService = ApiService()
        }
        return StoreProvider(builder.apiService as ApiService, appModule)
    }
}
