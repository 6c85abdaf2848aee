/*
 * Startup hook that takes dependencies from the app's component graph and starts a background
 * refresh of the user data. It reports no pending dataset updates. When the application context is
 * not an AppComponentHolder, it does nothing.
 */
package digital.riag.appsolution.common.userdata

import android.content.Context

import account.AccountManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import data.UserDataRepository

import di.AppComponentHolder
import di.AppComponents

import startup.AppInitializer

class UserDataUpdater : AppInitializer<Unit> {
    override fun pendingUpdates(): List<AppDatasetUpdaterModel<*>> =
        emptyList()

    override fun initialize(context: Context) {
        // When this check fails, the lateinit fields stay unset, and reading any of them later
        // throws UninitializedPropertyAccessException.
        if (context.applicationContext is AppComponentHolder) {
            with(AppComponents.from(context)) {
                repository = userDataRepositoryProvider.get()
                applicationScope = applicationScopeProvider.get()
                accountManager = accountManagerProvider.get()
                // The remaining dependencies are resolved without being kept.
                accountManagerProvider.get()
                installationIdProviderProvider.get()
                dataStoreProvider.get()
                // The refresh runs on the IO dispatcher in the application scope, so initialize
                // returns without waiting for it.
                applicationScope.launch(Dispatchers.IO) {
                    repository.updateUserData()
                }
            }
        }
    }

    /**
     * Assigned only inside initialize.
     */
    lateinit var repository: UserDataRepository
    lateinit var applicationScope: CoroutineScope
    lateinit var accountManager: AccountManager
}
