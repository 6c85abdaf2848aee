/*
 * Voucher detail screen. onCreate injects services from the app component, builds a BadgeProvider,
 * then reads a Voucher from the VOUCHER extra. Without a readable voucher the activity finishes
 * before showing anything. Otherwise it clears the title, shows a VoucherDetailFragment carrying
 * the voucher and binds badges without screen events.
 */
package digital.riag.appsolution.voucherdetail.presentation

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import app.di.AppComponent
import app.di.AppComponentHolder
import at.billa.service.importer.vtc.model.Voucher
import cj.VoucherDetailFragment
import gg.BadgeProvider
import flow.FlowScope
import timber.log.Timber
import v9.BadgeBinder
import w5.AppUtils

class VoucherDetailActivity : FlowScope() {

    lateinit var badgeProvider: BadgeProvider

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Member injection from the voucher detail component
        val appModule = (AppComponentHolder.from(this) as AppComponent).appModule
        val userManager = appModule.userManager()
        AppUtils.checkNotNullFromComponent(userManager)
        this.userManager = userManager
        val userRepository = appModule.userRepository()
        AppUtils.checkNotNullFromComponent(userRepository)
        this.userRepository = userRepository
        val trackingManager = appModule.trackingManager()
        AppUtils.checkNotNullFromComponent(trackingManager)
        this.trackingManager = trackingManager
        val coroutineScope = appModule.coroutineScope()
        AppUtils.checkNotNullFromComponent(coroutineScope)
        this.coroutineScope = coroutineScope
        // userRepository is requested again for the badge provider instead of reusing the instance
        // stored above.
        val badgeUserRepository = appModule.userRepository()
        AppUtils.checkNotNullFromComponent(badgeUserRepository)
        val notificationRepository = appModule.notificationRepository()
        AppUtils.checkNotNullFromComponent(notificationRepository)
        this.badgeProvider = BadgeProvider(badgeUserRepository, notificationRepository)

        // From API 33 the voucher is read with its class; older versions read the VOUCHER extra
        // directly. In both paths any exception is logged and treated as a missing
        // voucher.
        val parcelable: Parcelable? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                // The typed overload returns null when the extra is absent or is not a Voucher.
                intent.getParcelableExtra("VOUCHER", Voucher::class.java)
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
        } else {
            try {
                // as? turns a parcelable of another class into null instead of throwing.
                intent.getParcelableExtra<Parcelable>("VOUCHER") as? Voucher
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
        }
        // Both branches already yield a Voucher or null, so this cast cannot fail.
        val voucher = parcelable as Voucher?

        if (voucher == null) {
            // The return stops the rest of onCreate after finish, so no fragment is added and
            // badges are not bound.
            finish()
            return
        }

        supportActionBar?.title = ""

        // A fragment restored under the tag is reused as it is; only a new one receives the
        // voucher under ARG_VOUCHER.
        val fragment: Fragment = supportFragmentManager.findFragmentByTag("VoucherDetailFragment") as VoucherDetailFragment?
            ?: VoucherDetailFragment().apply {
                arguments = Bundle().apply { putParcelable("ARG_VOUCHER", voucher) }
            }

        showFragment(fragment, "VoucherDetailFragment")

        // No screen events are passed for this screen.
        BadgeBinder.bind(this, badgeProvider, null)
    }
}
