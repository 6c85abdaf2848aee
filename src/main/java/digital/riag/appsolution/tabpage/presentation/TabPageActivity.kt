/*
 * Tab page screen that also acts as a Navigator: navigate passes destination and argument to
 * AppUtils together with this activity's fragment container. onCreate first copies services from
 * the app component into inherited fields and builds a BadgeProvider. It then inflates the layout,
 * wires the toolbar, places a TabPageFragment for the CODENAME extra and binds badges. The
 * injection must come before the badge binding at the end, which reads badgeProvider.
 */
package digital.riag.appsolution.tabpage.presentation

import android.os.Bundle
import androidx.fragment.app.Fragment
import aj.TabPageFragment
import bg.billa.app.R
import gg.BadgeProvider
import flow.FlowScope
import app.ui.FragmentEventCallbacks
import v9.BadgeBinder
import ve.Navigator
import vi.TabPageBinding
import w5.AppUtils
import app.di.AppComponent
import app.di.AppComponentHolder
import app.ui.shared.ScreenEvents

class TabPageActivity : FlowScope(), Navigator {

    /**
     * Created on first access, which is the setContentView call in onCreate.
     */
    private val binding by lazy { TabPageBinding.inflate(layoutInflater) }

    lateinit var badgeProvider: BadgeProvider

    override fun navigate(destination: String?, argument: String?) {
        AppUtils.navigate(this, destination, argument, R.id.fragmentContainer)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Member injection from the tab page component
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
        // A second userRepository() call supplies the badge provider. Whether it returns the same
        // instance as above depends on the component.
        val badgeUserRepository = appModule.userRepository()
        AppUtils.checkNotNullFromComponent(badgeUserRepository)
        val notificationRepository = appModule.notificationRepository()
        AppUtils.checkNotNullFromComponent(notificationRepository)
        this.badgeProvider = BadgeProvider(badgeUserRepository, notificationRepository)

        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The toolbar's up arrow behaves like the system back action.
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }

        // A missing CODENAME throws IllegalArgumentException with this message, so onCreate stops
        // here.
        val codename = requireNotNull(intent.getStringExtra("CODENAME")) {
            "cannot start TabPageActivity without CODENAME extra"
        }
        // A fragment restored under the tag keeps its original arguments; only a newly created one
        // receives the codename in its bundle.
        val fragment: Fragment = supportFragmentManager.findFragmentByTag("TabPageFragment") as TabPageFragment?
            ?: TabPageFragment().apply {
                arguments = Bundle().apply { putString("CODENAME", codename) }
            }
        // replace clears whatever sits in fragmentContainer before adding this fragment under the
        // "TabPageFragment" tag.
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment, "TabPageFragment").commit()
        // false limits the callbacks to this manager's own fragments and leaves out their child
        // fragments.
        supportFragmentManager.registerFragmentLifecycleCallbacks(
            FragmentEventCallbacks(binding.toolbar, 1), false
        )

        // Badges are bound with screen events keyed on "tabpage" and the codename.
        BadgeBinder.bind(this, badgeProvider, ScreenEvents.of("tabpage", codename))
    }
}
