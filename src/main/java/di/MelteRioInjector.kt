/*
 * Supplies the plastic-card order screen's view-model factory, taking the app module from the
 * activity. Each create builds a PlasticCardOrderViewModel with a new repository, country-code
 * provider and mapper, plus the module's account manager and application.
 */
package di

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import api.PlasticCardRepository
import country.CountryCodeProvider
import infoview.InfoViewMapper
import javax.inject.Provider
import melterio.PlasticCardOrderViewModel

/**
 * The plastic-card order screen's view-model factory, from the app module.
 */
class MelteRioInjector(private val module: app.AppModule) {

    /**
     * Each get returns a new factory object.
     */
    val viewModelFactoryProvider = Provider<ViewModelProvider.Factory> {
        object : ViewModelProvider.Factory {
            /**
             * modelClass is not checked: every request gets a PlasticCardOrderViewModel, cast to
             * the requested type.
             */
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = PlasticCardOrderViewModel(
                PlasticCardRepository(module.application), CountryCodeProvider(), InfoViewMapper(),
                module.accountManager(), module.application,
            ) as T
        }
    }

    companion object {
        fun from(activity: Activity) = MelteRioInjector(AppComponents.from(activity))
    }
}
