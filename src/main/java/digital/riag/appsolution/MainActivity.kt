/*
 * Hosts the app's main screen, where a bottom navigation bar drives a non-swipeable pager of tab
 * pages and the toolbar title, logo and menu are recomputed for the selected tab. onCreate pulls
 * its collaborators from the service locator and builds the tab list from a string array resource.
 * It then starts lifecycle-bound coroutines that feed badge counts, search and login state, and
 * push-driven update actions into the UI. Incoming intents, both at creation and through
 * onNewIntent, are routed by handleIntentData to consent setup, the inbox, login, a web view or an
 * external handler. configTitles, isSearchActive and the pager's current index are the shared
 * state that updateActionBar and setupToolbarMenu read.
 */
package digital.riag.appsolution

import account.AccountManager
import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import flow.FlowScope
import app.ui.ConsentEventListener
import app.ui.NoOpUnitAction
import app.ui.OneTrustStartCallback
import at.billa.service.utils.Tracker
import bg.billa.app.R
import bindings.MainBinding
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.ktx.requestAppUpdateInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.jakewharton.processphoenix.ProcessPhoenix
import devsettings.DefaultEnvironment
import devsettings.DevEnvironment
import devsettings.DeveloperSettingsRepo
import devsettings.FeatureEnvironment
import devsettings.PreviewEnvironment
import devsettings.ProdEnvironment
import di.ServiceLocator
import di.ServiceLocatorFactory
import ecom.EcomConfigRepo
import extensions.getCompatColor
import extensions.openExternalScreen
import extensions.resolveExternalIntent
import features.FeatureFlags
import host.PushInitializer
import host.ScreenNavigator
import intents.IntentConfigs
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.AppLogger
import menus.resetToolbarMenu
import menus.setupBadgeMenu
import navigation.BadgeProvider
import navigation.BottomNavItem
import navigation.HomeNavItem
import navitems.bottomNavItemOf
import pushes.PushAction
import pushes.PushRepository
import session.SessionManager
import toolbar.ToolbarHost
import views.setVisible
import java.io.File

/**
 * Acts as ScreenNavigator by placing external screens into fragmentContainer, and as ToolbarHost
 * through setScreenTitle and updateActionBar.
 */
class MainActivity : FlowScope(), ScreenNavigator, ToolbarHost {

    /**
     * Created lazily, so the first access in onCreate happens after the theme is set and
     * super.onCreate has run; setContentView and every listener use this same instance.
     */
    private val binding: MainBinding by lazy { MainBinding.inflate(layoutInflater) }

    /**
     * Only built when a FORCEUPDATE_ON push action arrives, so launches without that action never
     * create the Play update client.
     */
    private val appUpdateManager: AppUpdateManager by lazy { AppUpdateManagerFactory.create(this) }

    /**
     * These lateinit fields are assigned in onCreate; reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var accountManager: AccountManager
    private lateinit var sessionManager: SessionManager
    private lateinit var ecomConfigRepo: EcomConfigRepo
    private lateinit var featureFlags: FeatureFlags
    private lateinit var badgeProvider: BadgeProvider
    private lateinit var developerSettingsRepo: DeveloperSettingsRepo
    private lateinit var pushRepository: PushRepository
    private lateinit var appSolutionPush: PushInitializer
    private lateinit var bottomNavigationItems: List<BottomNavItem>

    /**
     * Maps each tab's configString to its toolbar title; seeded in onCreate from titleRes (null
     * when the item has no title resource) and overwritten by setScreenTitle.
     */
    private val configTitles = mutableMapOf<String, String?>()
    /**
     * Holds the inverse of featureFlags.searchEnabledFlow; while true, updateActionBar shows an up
     * arrow and title instead of the per-tab logo or title.
     */
    var isSearchActive = false
    /**
     * Holds the job returned by setupBadgeMenu with withTrigger = true; setupToolbarMenu starts a
     * new one only when this is null or inactive, and cancels it on tabs without badges.
     */
    private var badgeSubscription: Job? = null

    override fun openScreen(screen: String, title: String) {
        openExternalScreen(screen, title, R.id.fragmentContainer)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be applied before super.onCreate so that the inflated views and the
        // action bar pick up AppTheme.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        // The cast expects the factory to return a ServiceLocator; any other type throws
        // ClassCastException and the activity cannot start.
        val serviceLocator = ServiceLocatorFactory.get(this) as ServiceLocator
        val appModule = serviceLocator.module
        storeState = appModule.storeState()
        cartManager = appModule.cartManager()
        viewStateHolder = appModule.viewStateHolder()
        applicationScope = appModule.applicationScope()
        pushRepository = serviceLocator.pushRepositoryProvider.get() as PushRepository
        dataPolicyManager = serviceLocator.consentManagerProvider.get() as DataPolicyManager
        ecomConfigRepo = appModule.ecomConfigRepoProvider.get()
        badgeProvider = BadgeProvider(appModule.cartManager(), appModule.badgeRepository())

        appModule.accountManager().let { accountManager = it }
        appModule.sessionStoreProvider.get().let { sessionStore ->
            sessionManager = SessionManager(sessionStore = sessionStore)
        }
        appModule.appSolutionPush.let { appSolutionPush = it }
        appModule.featureFlagsProvider.get().let { featureFlags = it }

        developerSettingsRepo = serviceLocator.developerSettingsProvider.get() as DeveloperSettingsRepo

        // An "environment" extra switches the backend: cached and app data are wiped, the choice
        // is stored in developerSettingsRepo, and the process is restarted.
        val environment = intent.getStringExtra("environment")
        environment?.let {
            try {
                // listFiles can return null, which orEmpty turns into zero iterations; any
                // exception from deleting is swallowed.
                for (child in cacheDir.listFiles().orEmpty()) child.deleteRecursively()
            } catch (e: Exception) {
                // cache cleanup is best effort
            }

            // The parent of cacheDir is the app's data directory; every entry in it except "lib"
            // is deleted recursively.
            val apkFolder = cacheDir.parentFile
            if (apkFolder != null && apkFolder.exists()) {
                val children = apkFolder.list().orEmpty()
                for (child in children) {
                    if (child != "lib") {
                        File(apkFolder, child).deleteRecursively()
                    }
                }
            }

            // Any value other than the four listed ones, for example an empty string, falls back
            // to DefaultEnvironment.
            when(it) {
                "dev" -> developerSettingsRepo.environment = DevEnvironment
                "preview" -> developerSettingsRepo.environment = PreviewEnvironment
                "prod" -> developerSettingsRepo.environment = ProdEnvironment
                "featureEnv" -> developerSettingsRepo.environment = FeatureEnvironment
                else -> developerSettingsRepo.environment = DefaultEnvironment
            }
            // End process
            ProcessPhoenix.triggerRebirth(this)
        }

        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        // The safe call and the comparison with true make a missing intent or a missing extra read
        // as false.
        hideBanner = intent?.getBooleanExtra("HIDE_BANNER", false) == true
        // Each resource entry becomes a BottomNavItem, and list order is the tab index shared by
        // the pager, the bottom nav ids, the titles and tracking.
        val stringArray = resources.getStringArray(R.array.bottom_nav_items)
        val items = stringArray.map { bottomNavItemOf(it) }
        bottomNavigationItems = items

        items.forEachIndexed { index, navEntry ->
            configTitles[navEntry.configString()] = navEntry.titleRes()?.let { getString(it) }

            // Only items that return a badge flow get a badge; the index picks the matching
            // bottom_nav_item id, mirroring bottomNavIndex.
            val badgeFlow = navEntry.badgeFor(badgeProvider)
            if (badgeFlow != null) {
                val itemId = when (index) {
                    0 -> R.id.bottom_nav_item_0
                    1 -> R.id.bottom_nav_item_1
                    2 -> R.id.bottom_nav_item_2
                    3 -> R.id.bottom_nav_item_3
                    4 -> R.id.bottom_nav_item_4
                    else -> -1
                }
                val badgeDrawable = binding.navView.getOrCreateBadge(itemId)
                badgeDrawable.backgroundColor = getCompatColor(R.color.accent)
                // The collection lives as long as lifecycleScope, so each emitted count, e.g. 3,
                // is written to the badge until the activity is destroyed.
                lifecycleScope.launch {
                    badgeFlow.collect { count -> badgeDrawable.number = count }
                }
            }
        }

        // Passing null makes updateActionBar derive the index from the currently selected nav
        // item.
        updateActionBar(null)

        // Every global push action is passed to checkForAppUpdate, which either hides the
        // force-update view or tries to show the update flow.
        lifecycleScope.launch {
            pushRepository.globalAction.collect { action -> checkForAppUpdate(action) }
        }

        // With fragments on the back stack, back pops one; on the first tab the callback disables
        // itself and re-dispatches so the default back behaviour runs, then re-enables; on any
        // other tab it switches to the first tab.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (supportFragmentManager.backStackEntryCount > 0) {
                    supportFragmentManager.popBackStack()
                } else if (binding.navView.selectedItemId == R.id.bottom_nav_item_0) {
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }  else {
                    binding.navView.selectedItemId = R.id.bottom_nav_item_0
                }
            }
        }

        onBackPressedDispatcher.addCallback(callback)

        // Switches the pager without animation, refreshes the action bar, tracks the screen, and
        // keeps the back callback enabled only off the first tab.
        binding.navView.setOnNavigationItemSelectedListener { item ->
            val selectedItemIndex = bottomNavIndex(item.itemId)
            binding.viewPager.setCurrentItem(selectedItemIndex, false)
            updateActionBar(selectedItemIndex)
            trackTabSelected(selectedItemIndex)
            callback.isEnabled = (bottomNavIndex(item.itemId) != 0)
            true
        }

        // Tapping the search view behaves exactly like a back press.
        binding.searchView.setOnClickListener() {
            onBackPressedDispatcher.onBackPressed()
        }

        // Reselecting a tab pops one entry from the fragment manager that owns that tab's page,
        // found by tag "f" plus the index, e.g. "f2" for the third tab.
        binding.navView.setOnNavigationItemReselectedListener { item ->
            val index = bottomNavIndex(item.itemId)
            supportFragmentManager.findFragmentByTag("f$index")?.parentFragmentManager?.popBackStack()
        }

        // Swiping is turned off so tabs change only through the nav bar; an offscreen limit of
        // size minus one keeps every page alive, e.g. 4 for five tabs.
        binding.viewPager.setUserInputEnabled(false)
        binding.viewPager.offscreenPageLimit = bottomNavigationItems.size - 1
        binding.viewPager.adapter = MainViewPagerAdapter(this, bottomNavigationItems)

        // Runs after the pager is set up so that deep links arriving with the launch intent are
        // handled once the UI exists.
        handleIntentData(intent)

        // The up arrow clears hideBanner, restores the tab's action bar state and then acts as
        // back.
        binding.toolbar.setNavigationOnClickListener {
            hideBanner = false
            updateActionBar(null)
            onBackPressedDispatcher.onBackPressed()
        }

        binding.toolbar.setOnClickListener {
            updateActionBar(null)
        }

        // The provider always clears the menu; the visible items come only from
        // onPrepareOptionsMenu.
        addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) = menu.clear()
            override fun onMenuItemSelected(menuItem: MenuItem) = false
        }, this)

        // Any push or pop on the back stack recomputes the title for the selected tab.
        supportFragmentManager.addOnBackStackChangedListener { updateActionBar(null) }

        // Both flows call invalidateOptionsMenu, which makes onPrepareOptionsMenu rebuild the
        // toolbar menu for the new search or login state.
        lifecycleScope.launch { featureFlags.searchEnabledFlow.collect { isSearchActive = !it; invalidateOptionsMenu() } }
        lifecycleScope.launch { accountManager.loggedIn.collect { invalidateOptionsMenu() } }

        // On Android 13 and above, notification permission is requested on each creation while it
        // is not granted; the result callback does nothing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) lifecycleScope.launch {
            if (ContextCompat.checkSelfPermission(this@MainActivity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                resultLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
        // Cart state is synchronized once per creation, in the background on lifecycleScope.
        lifecycleScope.launch { ecomConfigRepo.synchronizeCartState() }
    }
    /**
     * The menu is rebuilt from scratch on each call: the shopping list action menu while
     * searchView is visible, otherwise the per-tab toolbar menu.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.clear()
        if(binding.searchView.isVisible) menuInflater.inflate(R.menu.menu_shoppinglist_action, menu) else menu?.let { setupToolbarMenu(menu) }
        return super.onPrepareOptionsMenu(menu)
    }
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Restored state can change the selected nav item, so the action bar is recomputed after
        // super has restored it.
        updateActionBar(null)
    }
    /**
     * Deep links delivered to the running activity take the same routing path as the launch
     * intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntentData(intent)
    }
    /**
     * Requests an in-app review on every resume; the flow launches only when the request task
     * succeeds and returns a ReviewInfo. Exceptions thrown while creating or starting the request
     * are logged, while a failed task is ignored.
     */
    override fun onResume() {
        super.onResume()
        try {
            val appCtx = applicationContext ?: this
            ReviewManagerFactory.create(appCtx).requestReviewFlow().addOnCompleteListener { task ->
                if (task.isSuccessful) task.result?.let { ReviewManagerFactory.create(this).launchReviewFlow(this, it) }
            }
        } catch (e: Exception) {
            AppLogger.error(e)
        }
    }

    /**
     * Routes a deep link in a fixed order: the "onetrust" host, the "appinbox" host, matching
     * website links, then any other URI. Each matched branch returns, so at most one handler runs,
     * and intents without data are ignored.
     */
    private fun handleIntentData(intent: Intent?) {
        val data = intent?.data ?: return
        // Starts the consent SDK with its start callback and registers a consent event listener
        // whose change action does nothing.
        if (data.host == "onetrust") {
            val onConsentChanged = NoOpUnitAction.NO_OP
            val startCallback = OneTrustStartCallback(dataPolicyManager, this, 1)
            dataPolicyManager.otPublishersHeadlessSDK.startSDK(
                "cdn.cookielaw.org",
                "YOUR_ONETRUST_DOMAIN_ID",
                "BG",
                dataPolicyManager.otSdkParams,
                startCallback
            )
            dataPolicyManager.otPublishersHeadlessSDK.addEventListener(
                ConsentEventListener(dataPolicyManager, onConsentChanged)
            )
            return
        }
        // Opens the inbox activity by explicit class name after IntentConfigs.appInbox has
        // configured the intent.
        if (data.host == "appinbox") {
            val inboxIntent = Intent(Intent.ACTION_VIEW)
                .setClassName(packageName, "digital.riag.appsolution.exponea.AppInboxActivity")
            IntentConfigs.appInbox.invoke(inboxIntent)
            startActivity(inboxIntent)
            return
        }
        AppLogger.info("$data ${data.host} ${data.path}")
        // The profile path opens login only while logged out, and the app redirect path opens the
        // web view with the URI attached. A logged-in profile link or any other website path falls
        // through to the external handler.
        if (data.scheme == "https" && data.host == getString(R.string.website_host)) {
            if (data.path == getString(R.string.website_profile_path)
                && !accountManager.loggedIn.value
            ) {
                val loginIntent = Intent(Intent.ACTION_VIEW)
                    .setClassName(packageName, "digital.riag.appsolution.loginint.presentation.LoginIntActivity")
                IntentConfigs.login.invoke(loginIntent)
                startActivity(loginIntent)
                return
            }
            if (data.path == getString(R.string.website_app_redirect_path)) {
                val webViewIntent = Intent(Intent.ACTION_VIEW)
                    .setClassName(packageName, "digital.riag.appsolution.webview.WebViewActivity")
                IntentDataConfigurer(data, isCountryRedirect = false).invoke(webViewIntent)
                startActivity(webViewIntent)
                return
            }
        }
        // A null result from resolveExternalIntent does nothing; a missing target activity is
        // logged as a warning instead of crashing.
        resolveExternalIntent(data, false)?.let {
            try {
                startActivity(it)
            } catch (e: ActivityNotFoundException) {
                AppLogger.warn(e)
            }
        }
    }
    /**
     * The storefinder tab replaces the menu with its own items; badge handling then depends on
     * whether the current tab enables badges.
     */
    private fun setupToolbarMenu(menu: Menu) {
        val adapter = binding.viewPager.adapter as MainViewPagerAdapter
        val currentItem = binding.viewPager.currentItem
        if(adapter.items[currentItem].id == "storefinder") {
            menu.clear()
            menuInflater.inflate(R.menu.storefinder, menu)
        }
        // Tabs without badges cancel the badge job and reset the toolbar; otherwise a triggered
        // setup runs only when no job is active, and later calls just redraw the badge menu.
        if(bottomNavigationItems[binding.viewPager.currentItem].isBadgeEnabled().not()) {
            badgeSubscription?.cancel(null)
            resetToolbarMenu(findViewById<Toolbar>(R.id.toolbar))
        } else if((badgeSubscription?.isActive!=true)) {
            badgeSubscription = setupBadgeMenu(menu, badgeProvider, withTrigger = true)
        } else setupBadgeMenu(menu, badgeProvider, withTrigger = false)
    }

    /**
     * Stores the title for the tab identified by configString, then refreshes the action bar for
     * the selected tab.
     */
    fun setScreenTitle(configString: String, title: String) { configTitles[configString] = title; updateActionBar(null) }

    /**
     * Returns null when there is no action bar. For example, updateActionBar(2) on a non-home item
     * shows the configTitles entry without a logo and shows the bar; index 0 shows the logo
     * without a title. A null index leaves the bar's visibility unchanged.
     */
    fun updateActionBar(index: Int?): Unit? = supportActionBar?.run {
        if(isSearchActive) { setDisplayUseLogoEnabled(false); setDisplayHomeAsUpEnabled(true); setDisplayShowTitleEnabled(true) } else {
            val i = index ?: bottomNavIndex(binding.navView.selectedItemId)
            supportActionBar?.setTitle(configTitles[bottomNavigationItems[i].configString()])
            setDisplayUseLogoEnabled(i == 0)
            setDisplayHomeAsUpEnabled(false)
            setDisplayShowTitleEnabled((i==0).not())
        }
        index?.let {
            if(bottomNavigationItems[it] !is HomeNavItem) supportActionBar?.show() else supportActionBar?.hide()
            Unit
        }
    }
    /**
     * Used when the Play immediate update cannot start; it replaces the tabs with a status view
     * whose button opens the store listing.
     */
    private fun showForceUpdateFallback() {
        AppLogger.info("Starting force update with Google Play failed")
        setForceUpdateVisible(true)
        binding.statusView.run {
            setTitle(R.string.forceUpdate_title)
            setMessage(R.string.forceUpdate_subtitle)
            setImage(R.drawable.ic_force_update)
            setPrimaryButtonText(R.string.forceUpdate_buttonTitle)
        }
        // Tries the market scheme first and falls back to the web listing when no app handles it.
        binding.statusView.setOnButtonClickListener {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            } catch (e: ActivityNotFoundException) {
                // Google Play was not installed, redirect to website
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
            }
        }
    }
    /**
     * The status view and the tab UI are mutually exclusive, and the action bar follows the status
     * view.
     */
    private fun setForceUpdateVisible(isVisible: Boolean) {
        binding.statusView.setVisible(isVisible)
        binding.navView.setVisible(!isVisible)
        binding.viewPager.setVisible(!isVisible)
        if(isVisible) supportActionBar?.hide() else supportActionBar?.show()
    }
    /**
     * Suspends while requestAppUpdateInfo awaits Play. If an immediate update is available and
     * allowed, the update flow starts with request code 1 and the activity finishes; otherwise the
     * fallback screen is shown. Any other action, including null, hides the force-update view.
     */
    private suspend fun checkForAppUpdate(action: PushAction?) {
        when (action) {
            PushAction.MARKETING, PushAction.MESSAGE -> {
                setForceUpdateVisible(false)
                appSolutionPush.initializeExponea()
            }
            PushAction.FORCEUPDATE_ON -> {
                val updateInfo = try {
                    appUpdateManager.requestAppUpdateInfo()
                } catch (e: Exception) {
                    AppLogger.error(e)
                    showForceUpdateFallback()
                    return
                }
                if (updateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && updateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                ) {
                    appUpdateManager.startUpdateFlowForResult(updateInfo, AppUpdateType.IMMEDIATE, this, 1)
                    finish()
                } else {
                    showForceUpdateFallback()
                }
            }
            else -> {
                setForceUpdateVisible(false)
            }
        }
    }

    /**
     * A tab is tracked only when it provides both a screen name and a screen class.
     */
    private fun trackTabSelected(index: Int) {
        val screenName = bottomNavigationItems[index].screenName()
        val screenClass = bottomNavigationItems[index].screenClass()
        if(screenName!=null && screenClass!=null) Tracker.getInstance(this).trackScreen(screenName, screenClass)
    }
    /**
     * Read from the HIDE_BANNER extra in onCreate and cleared when the toolbar's up arrow is
     * pressed.
     */
    private var hideBanner = false

    companion object {
        const val DEFAULT_INDEX = 0
    }
    /**
     * The inverse of the index-to-id mapping in onCreate; any other id throws
     * IllegalStateException.
     */
    private fun bottomNavIndex(itemId: Int) = when(itemId) {
        R.id.bottom_nav_item_0 -> 0
        R.id.bottom_nav_item_1 -> 1
        R.id.bottom_nav_item_2 -> 2
        R.id.bottom_nav_item_3 -> 3
        R.id.bottom_nav_item_4 -> 4
        else -> error("unknown bottom nav item id $itemId")
    }

    init {
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) {}
    }
    /**
     * Registered as a field initializer so the launcher exists before the activity is started, as
     * the Activity Result API requires.
     */
    private val resultLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {}
    private val mainHandler = Handler(Looper.getMainLooper())
    private val pendingRunnable = Runnable { invalidateOptionsMenu() }
    private var savedTabIndex = DEFAULT_INDEX

    /**
     * Assigned in onCreate from the consent manager provider, and used by handleIntentData for the
     * consent SDK.
     */
    private lateinit var dataPolicyManager: DataPolicyManager
}
