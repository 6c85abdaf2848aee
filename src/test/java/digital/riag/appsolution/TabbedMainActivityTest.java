/*
 * Robolectric tests of the tabbed MainActivity started by intent. They cover its bottom navigation
 * and pager, deep links, the environment switch extra, push messages fed through the Exponea SDK,
 * consent, and the shopping list synchronisation at start. Helpers turn any intent into a
 * MainActivity start, build view links, and drain the screens the application started so each
 * check sees only what the last step opened. Several tests depend on state set before the start,
 * such as a signed-in user, imported club data, a session id or saved list items.
 */
package digital.riag.appsolution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.di.AppComponentHolder;
import app.shoppinglist.model.ShoppingListItem;
import at.billa.service.RunningAppTest;
import at.billa.service.importer.vtc.task.VtcImportTask;
import bg.billa.app.R;
import com.exponea.sdk.Exponea;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jakewharton.processphoenix.ProcessPhoenix;
import config.BaseUrlProviderImpl;
import devsettings.DeveloperSettingsRepo;
import digital.riag.appsolution.exponea.AppInboxActivity;
import digital.riag.appsolution.loginint.presentation.LoginIntActivity;
import digital.riag.appsolution.webview.WebViewActivity;
import environment.Environment;
import ui.StoreFinderFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The tabbed main screen of the other versions, started by intent (README: -Dapp.start). */
public class TabbedMainActivityTest extends RunningAppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity open(Intent intent) throws Exception {
        // setClass keeps the intent's action, data and extras, so links and extras reach
        // MainActivity as if the system delivered them.
        return start(intent.setClass(app, MainActivity.class));
    }

    private Intent link(String uri) {
        // An implicit view intent with no target class, the form in which a link from outside the
        // app arrives.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /** Every screen started since the last call. */
    private List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so the loop empties the record
        // and the next call sees only newer starts.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            intents.add(next);
        }
        return intents;
    }

    private static String screen(Intent intent) {
        // Implicit intents have no component, so they are identified by their data URI; this is
        // how a link handed to an outside app shows up.
        return intent.getComponent() == null ? intent.getDataString() : intent.getComponent().getClassName();
    }

    @Test
    public void tabsShowTheAppsScreensWithBadgesAndBackReturnsToTheFirst() throws Exception {
        signIn("test@example.com");
        // The imported club data gives the badge on bottom_nav_item_3 its expected count of 5.
        await(new VtcImportTask(app).updateAllVtcData(null, null));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        MainActivity main = controller.get();
        BottomNavigationView nav = main.findViewById(R.id.navView);
        ViewPager2 pager = main.findViewById(R.id.viewPager);
        settle(() -> nav.getBadge(R.id.bottom_nav_item_3) != null && nav.getBadge(R.id.bottom_nav_item_3).getNumber() == 5, 3000);
        assertEquals(5, nav.getBadge(R.id.bottom_nav_item_3).getNumber());

        nav.setSelectedItemId(R.id.bottom_nav_item_2);
        // ViewPager2 tags its fragments with f plus the item id, so f2 is the page at position 2
        // once it has been created.
        settle(() -> main.getSupportFragmentManager().findFragmentByTag("f2") != null, 3000);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("f2") instanceof StoreFinderFragment);
        assertEquals(main.getString(R.string.map_title), main.getSupportActionBar().getTitle().toString());
        // Opening the fourth store and going back must keep the pager on this tab.
        settle(() -> main.findViewById(R.id.stores_list) != null && ((RecyclerView) main.findViewById(R.id.stores_list)).getChildCount() == 8, 5000);
        ((RecyclerView) main.findViewById(R.id.stores_list)).getChildAt(3).findViewById(R.id.store_street).performClick();
        settle(() -> main.findViewById(R.id.store_details_street) != null, 3000);
        assertEquals("bul. Tsarigradsko shose 115", ((TextView) main.findViewById(R.id.store_details_street)).getText().toString());
        main.getOnBackPressedDispatcher().onBackPressed();
        settle(() -> main.findViewById(R.id.store_details_street) == null, 3000);
        assertEquals(2, pager.getCurrentItem());

        // Opening a screen by class name pushes one back stack entry, and reselecting a tab must
        // pop it again.
        main.openScreen(at.billa.service.fragment.ContactFragment.class.getName(), "Contact");
        settle(() -> main.getSupportFragmentManager().getBackStackEntryCount() == 1, 2000);
        nav.setSelectedItemId(R.id.bottom_nav_item_2);
        settle(() -> main.getSupportFragmentManager().getBackStackEntryCount() == 0, 2000);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

        // Back handling is checked after a pause and resume: the first back returns to the first
        // tab and the second finishes the activity.
        controller.pause().resume();
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(R.id.bottom_nav_item_0, nav.getSelectedItemId());
        assertEquals(0, pager.getCurrentItem());
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void environmentExtraClearsTheDataStoresTheEnvironmentAndRestarts() throws Exception {
        // A file in the cache directory marks stored data that the environment switch must delete.
        File cached = new File(app.getCacheDir(), "old.json");
        assertTrue(cached.createNewFile());
        // The dev value of the extra leads to the Staging environment and a staging/ path under
        // the test backend, as the checks below expect.
        open(new Intent().putExtra("environment", "dev"));

        assertFalse(cached.exists());
        assertEquals(Environment.Staging.INSTANCE, new DeveloperSettingsRepo(app).getEnvironment());
        // The restart shows up as a started ProcessPhoenix activity, found by class name among
        // everything started.
        assertTrue(started().stream().anyMatch(i -> ProcessPhoenix.class.getName().equals(screen(i))));
        assertEquals(backend.baseUrl() + "staging/", new BaseUrlProviderImpl(new DeveloperSettingsRepo(app)).getBaseUrl());
    }

    @Test
    public void forceUpdatePushShowsTheStatusWithTheStoreLinkAndAMarketingPushHidesIt() throws Exception {
        MainActivity main = open(new Intent());
        View status = main.findViewById(R.id.statusView);

        // Push payloads go straight to the Exponea SDK as a data map, and FORCEUPDATE_ON must make
        // the status view visible.
        Exponea.INSTANCE.handleRemoteMessage(app, Map.of("action", "FORCEUPDATE_ON"));
        settle(() -> status.getVisibility() == View.VISIBLE, 5000);
        assertEquals(main.getString(R.string.forceUpdate_title), ((TextView) status.findViewById(R.id.statusTitle)).getText().toString());
        status.findViewById(R.id.statusButton).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        // The button may start other screens first, so the loop skips ahead to the first view
        // intent, which carries the store link.
        while (store != null && !Intent.ACTION_VIEW.equals(store.getAction())) {
            store = shadowOf(main).getNextStartedActivity();
        }
        assertEquals("market://details?id=bg.billa.app", store.getDataString());

        // A later MARKETING push hides the force update status and leaves the bottom navigation
        // visible.
        Exponea.INSTANCE.handleRemoteMessage(app, Map.of("action", "MARKETING"));
        settle(() -> status.getVisibility() == View.GONE, 3000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.navView).getVisibility());
    }

    @Test
    public void aPushAfterTheScreenIsRecreatedReachesOnlyTheNewScreen() throws Exception {
        // A first instance is set up and fully destroyed before the second one opens, so only the
        // second should still receive pushes.
        ActivityController<MainActivity> old = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        View oldStatus = old.get().findViewById(R.id.statusView);
        old.pause().stop().destroy();
        MainActivity main = open(new Intent());

        Exponea.INSTANCE.handleRemoteMessage(app, Map.of("action", "FORCEUPDATE_ON"));
        settle(() -> main.findViewById(R.id.statusView).getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.statusView).getVisibility());
        // The destroyed screen's status view staying hidden shows the push reached the new screen
        // alone.
        assertEquals(View.GONE, oldStatus.getVisibility());
    }

    @Test
    public void consentLinkShowsTheConsentViewsAndTheChoiceReachesTheConsentManager() throws Exception {
        open(link("billabg://onetrust"));
        // reduce keeps the last element, so this picks the most recently shown AlertDialog, the
        // consent prompt.
        AlertDialog consent = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog).reduce((first, last) -> last).get();
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> false, 100);

        // Accepting is expected to store USER_CONSENT as true in the BloomreachPushPrefs
        // preferences.
        assertTrue(app.getSharedPreferences("BloomreachPushPrefs", Context.MODE_PRIVATE).getBoolean("USER_CONSENT", false));
    }

    @Test
    public void inboxAndWebsiteLinksOpenTheirScreens() throws Exception {
        // Registering a browser activity for the offers URL lets the package manager resolve that
        // link, so the app can pass it on as an implicit intent.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(link("https://shop.example/offers"), browser);

        open(link("billabg://appinbox"));
        assertTrue(started().stream().anyMatch(i -> AppInboxActivity.class.getName().equals(screen(i))));
        // Each started() call drains what the previous open started, so every check looks only at
        // the latest link's screens.
        open(link("https://shop.example/profile"));
        // The profile link opens the login screen with the account route in its ROUTE_ACTION
        // extra.
        assertTrue(started().stream().anyMatch(i -> LoginIntActivity.class.getName().equals(screen(i))
                && "inapp/account".equals(i.getStringExtra("ROUTE_ACTION"))));
        open(link("https://shop.example/app-redirect"));
        // The app-redirect link opens the in-app web view with the same URL as its data.
        assertTrue(started().stream().anyMatch(i -> WebViewActivity.class.getName().equals(screen(i))
                && "https://shop.example/app-redirect".equals(i.getDataString())));
        open(link("https://shop.example/offers"));
        // The offers link is handed on as an implicit intent, identified by its URL.
        assertTrue(started().stream().anyMatch(i -> "https://shop.example/offers".equals(screen(i))));
    }

    @Test
    public void startAsksForNotificationsAndSynchronizesTheShoppingListsOpenItemsInANewSessionAndTheBadgeFollowsThem() throws Exception {
        // A session id is set before start, and the check below compares the synchronised cart's
        // key with whatever session id the account manager holds afterwards.
        AppComponentHolder.Companion.from(app).getAppModule().accountManager().setSessionId("not-issued");
        saveShoppingListItems(new ShoppingListItem(0, "Bread", false, null, null, 1, 1), new ShoppingListItem(0, "Cheese", false, "Dairy", null, 2, 1),
                new ShoppingListItem(0, "Milk", true, "Dairy", null, 3, 1));
        MainActivity main = open(new Intent());
        // The synchronisation at start is asynchronous, and the test backend's carts map fills
        // once it arrives.
        settle(() -> !backend.carts().isEmpty(), 3000);

        // The permission must be both requested at runtime and declared in the manifest.
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.POST_NOTIFICATIONS));
        assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions)
                .contains(Manifest.permission.POST_NOTIFICATIONS));
        // Exactly one cart with the value 2: Bread and Cheese count, while Milk, saved with true,
        // does not.
        assertEquals(List.of(2), new ArrayList<>(backend.carts().values()));
        assertEquals(new ArrayList<>(backend.carts().keySet()), List.of(AppComponentHolder.Companion.from(app).getAppModule().accountManager().getSessionId()));
        BottomNavigationView nav = main.findViewById(R.id.navView);
        // The shopping list tab's badge shows the same count, and saving Apples later raises it to
        // 3 while the screen stays open.
        settle(() -> nav.getBadge(R.id.bottom_nav_item_1).getNumber() == 2, 3000);
        assertEquals(2, nav.getBadge(R.id.bottom_nav_item_1).getNumber());
        saveShoppingListItems(new ShoppingListItem(0, "Apples", false, null, null, 4, 1));
        settle(() -> nav.getBadge(R.id.bottom_nav_item_1).getNumber() == 3, 3000);
        assertEquals(3, nav.getBadge(R.id.bottom_nav_item_1).getNumber());
    }
}
