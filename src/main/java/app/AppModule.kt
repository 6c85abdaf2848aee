package app

import account.AccountManager
import android.app.Application
import android.preference.PreferenceManager
import at.billa.service.importer.login.LoginHelper
import at.billa.service.importer.vtc.VtcDataEntityManager
import at.billa.service.utils.Tracker
import com.google.firebase.installations.FirebaseInstallations
import data.UserDataRepository
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import session.SessionStore

/**
 * The app's services as the other-version screens ask for them, made of the main app's own: the
 * sign-in (LoginHelper) is the user manager and the user repository, the screen tracking (Tracker)
 * the tracking manager, the club data with its new vouchers the notification repository, its
 * customer the user data. One coroutine scope lives as long as the app, and so does the account
 * of the API client.
 */
class AppModule(private val application: Application) {

    private val applicationScope = MainScope()

    private val accountManager by lazy { AccountManager(SessionStore(application)) }

    val userDataRepositoryProvider = Provider { UserDataRepository(application) }

    val applicationScopeProvider = Provider<CoroutineScope> { applicationScope }

    val accountManagerProvider = Provider { accountManager }

    val installationIdProviderProvider = Provider { FirebaseInstallations.getInstance() }

    val dataStoreProvider = Provider { PreferenceManager.getDefaultSharedPreferences(application) }

    fun userManager(): LoginHelper = LoginHelper.getInstance(application)

    fun userRepository(): LoginHelper = LoginHelper.getInstance(application)

    fun trackingManager(): Tracker = Tracker.getInstance(application)

    fun coroutineScope(): CoroutineScope = applicationScope

    fun notificationRepository(): VtcDataEntityManager = VtcDataEntityManager(application)
}
