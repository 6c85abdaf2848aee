package data

import android.content.Context
import devsettings.DeveloperSettingsRepo
import javax.inject.Provider
import resource.ResourceProvider
import viewmodel.ScreenViewModel

/**
 * Builds what needs two of the module's services: the consent manager (kind 0, the app module's
 * one, found through the context) or the screen view model (kind 10, from the texts and the
 * developer settings).
 */
class CombinedFactory(val first: Provider<*>, val second: Provider<*>, val kind: Int) : Provider<Any> {
    override fun get(): Any = when (kind) {
        0 -> di.AppComponents.from(first.get() as Context).consentManager()
        else -> ScreenViewModel(first.get() as ResourceProvider, second.get() as DeveloperSettingsRepo)
    }
}
