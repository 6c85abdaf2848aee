/*
 * Shared services are lazy properties, built on first use and then reused: the session store,
 * account manager, API client, consent manager, view state holder, Room database and storage
 * service. Most Provider fields and factory functions build a new object on each call, for example
 * FlowCoordinator, PreferencesManager, the repositories and CartManager. Some instead return the
 * one lazy instance, such as accountManagerProvider and sessionStoreProvider. The lazy objects
 * depend on each other: the API client needs the account manager, which needs the session store,
 * and every shopping list repository reads the one database.
 */
package app

import account.AccountManager
import android.app.Application
import android.content.Context
import android.preference.PreferenceManager
import app.shoppinglist.config.ShoppingListConfigRepository
import app.shoppinglist.data.ShoppingListRepository
import app.state.ViewStateHolder
import app.ui.ConsentManager
import at.billa.service.domain.shoppinglist.ShoppingHelper
import at.billa.service.importer.login.LoginHelper
import at.billa.service.importer.vtc.VtcDataEntityManager
import at.billa.service.utils.RouterConfig
import at.billa.service.utils.Tracker
import cart.CartManager
import com.google.firebase.installations.FirebaseInstallations
import com.squareup.moshi.Moshi
import config.BaseUrlProviderImpl
import controller.AppController
import data.DataSource
import data.UserDataRepository
import devsettings.DeveloperSettingsRepo
import digital.riag.appsolution.common.shoppinglist.db.ShoppingListDb
import dispatch.DispatcherProvider
import ecomdata.EcomConfigRepoImpl
import features.FeatureFlags
import flow.FlowCoordinator
import gg.BadgeProvider
import host.PushInitializer
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import network.ApiClient
import prefs.PreferencesManager
import repository.Repository
import data.SessionDataStore
import storage.StorageCache
import storage.StorageConfig
import storage.StorageRepository
import storage.StorageService
import store.StoreState

/**
 * The app's services as the other-version code asks for them, made of the main app's own: the
 * sign-in (LoginHelper) is the user manager and the user repository, the screen tracking (Tracker)
 * the tracking manager, the club data with its new vouchers the notification repository, its
 * customer the user data, the Room shopping list the cart. One coroutine scope lives as long as
 * the app, and so do the account and the client of the other versions' API and the consent manager.
 */
class AppModule(@JvmField val application: Application) {

    /**
     * MainScope runs on the main dispatcher with a SupervisorJob, so one failing child does not
     * cancel the others; coroutineScope(), applicationScope() and applicationScopeProvider all
     * hand out this same scope.
     */
    private val applicationScope = MainScope()

    private val sessionStore by lazy { SessionDataStore(application) }

    /**
     * Built once, so the login-state receiver that AccountManager registers in its init is
     * registered only once.
     */
    private val accountManager by lazy { AccountManager(sessionStore, LoginHelper.getInstance(application)) }

    private val apiClient by lazy {
        // The base URL comes from the developer settings; the client shares the one account
        // manager with accountManager().
        ApiClient(BaseUrlProviderImpl(DeveloperSettingsRepo(application)), accountManager, LoginHelper.getInstance(application))
    }

    private val consentManager by lazy { ConsentManager(application) }

    private val viewStateHolder by lazy { ViewStateHolder() }

    private val shoppingListDb by lazy { ShoppingListDb.create(application) }

    /**
     * storageService opens the private preferences file whose name this config gives.
     */
    @JvmField
    val storageConfig = StorageConfig("storage")

    private val storageService by lazy {
        StorageService(application.getSharedPreferences(storageConfig.fileName, Context.MODE_PRIVATE))
    }

    @JvmField
    val contextProvider = Provider<Context> { application }

    @JvmField
    val dispatcherProvider = DispatcherProvider()

    @JvmField
    val coordinatorProvider = Provider { FlowCoordinator() }

    @JvmField
    val preferencesProvider = Provider { PreferencesManager(PreferenceManager.getDefaultSharedPreferences(application)) }

    @JvmField
    val dataSource = DataSource(application)

    @JvmField
    val moshiProvider = Provider { Moshi.Builder().build() }

    @JvmField
    val storageCacheProvider = Provider { StorageCache(storageService) }

    /**
     * Reading sessionStore in this initializer builds the SessionDataStore when the module is
     * constructed, not on first use.
     */
    @JvmField
    val sessionDataStore = sessionStore

    /**
     * This builds its own StorageCache over the shared service, not the one storageCacheProvider
     * returns.
     */
    @JvmField
    val storageRepositoryProvider = Provider { StorageRepository(StorageCache(storageService)) }

    val userDataRepositoryProvider = Provider { UserDataRepository(application) }

    val applicationScopeProvider = Provider<CoroutineScope> { applicationScope }

    val accountManagerProvider = Provider { accountManager }

    val installationIdProviderProvider = Provider { FirebaseInstallations.getInstance() }

    val dataStoreProvider = Provider { PreferenceManager.getDefaultSharedPreferences(application) }

    /**
     * Each call builds a new cart manager and repository for the config repo, though the API
     * client is shared.
     */
    val ecomConfigRepoProvider = Provider { EcomConfigRepoImpl(apiClient, cartManager()) }

    val sessionStoreProvider = Provider { sessionStore }

    val featureFlagsProvider = Provider { FeatureFlags(application) }

    /**
     * Reading this builds the consent manager if it is not built yet; the cast throws
     * ClassCastException if the initializer is no PushInitializer.
     */
    val appSolutionPush: PushInitializer get() = consentManager.exponea as PushInitializer

    /**
     * userManager and userRepository both ask LoginHelper.getInstance with the application.
     */
    fun userManager(): LoginHelper = LoginHelper.getInstance(application)

    fun userRepository(): LoginHelper = LoginHelper.getInstance(application)

    fun trackingManager(): Tracker = Tracker.getInstance(application)

    fun coroutineScope(): CoroutineScope = applicationScope

    fun applicationScope(): CoroutineScope = applicationScope

    /**
     * A new manager on each call; badgeRepository builds one of its own too.
     */
    fun notificationRepository(): VtcDataEntityManager = VtcDataEntityManager(application)

    fun accountManager(): AccountManager = accountManager

    fun apiClient(): ApiClient = apiClient

    fun repository(): Repository = Repository(ShoppingHelper.getInstance(application))

    fun storageService(): StorageService = storageService

    fun appController(): AppController = AppController(RouterConfig.getInstance())

    fun storeState(): StoreState = StoreState()

    /**
     * New CartManager and repository on each call, all reading the one lazy database.
     */
    fun cartManager(): CartManager = CartManager(shoppingListRepository())

    fun viewStateHolder(): ViewStateHolder = viewStateHolder

    fun badgeRepository(): BadgeProvider = BadgeProvider(userRepository(), notificationRepository())

    fun consentManager(): ConsentManager = consentManager

    fun shoppingListRepository() = ShoppingListRepository(shoppingListDb.shoppingListDao())

    fun shoppingListConfigRepository() = ShoppingListConfigRepository(shoppingListDb)
}
