package providers

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import devsettings.DeveloperSettingsRepo
import javax.inject.Provider

/**
 * Builds on one provider: kind 4 gives the application's context, kind 5 the developer settings
 * kept in that context.
 */
class WrappingProvider(val provider: Provider<*>, val kind: Int) : Provider<Any> {

    override fun get(): Any = when (kind) {
        4 -> (provider.get() as Application).applicationContext
        else -> DeveloperSettingsRepo(provider.get() as Context)
    }

    companion object {
        /**
         * A view-model factory that builds each view model with the provider mapped to its class.
         */
        @JvmStatic
        fun fromMap(providers: Map<Class<*>, Provider<*>>): Provider<ViewModelProvider.Factory> = Provider {
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T = providers.getValue(modelClass).get() as T
            }
        }
    }
}
