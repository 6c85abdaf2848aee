package app

import android.app.Application
import at.billa.service.importer.login.LoginHelper
import at.billa.service.importer.vtc.VtcDataEntityManager
import at.billa.service.utils.Tracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

/**
 * The app's services as the other-version screens ask for them, made of the main app's own: the
 * sign-in (LoginHelper) is the user manager and the user repository, the screen tracking (Tracker)
 * the tracking manager, the club data with its new vouchers the notification repository. One
 * coroutine scope lives as long as the app.
 */
class AppModule(private val application: Application) {

    private val applicationScope = MainScope()

    fun userManager(): LoginHelper = LoginHelper.getInstance(application)

    fun userRepository(): LoginHelper = LoginHelper.getInstance(application)

    fun trackingManager(): Tracker = Tracker.getInstance(application)

    fun coroutineScope(): CoroutineScope = applicationScope

    fun notificationRepository(): VtcDataEntityManager = VtcDataEntityManager(application)
}
