/*
 * Robolectric tests of the club screens, each opened through the router. The tests run against a
 * local BackendServer that is started once for the class and passed to the app through the
 * billa.backend.url system property. Most tests sign in through the auth and customer tasks
 * without a screen, open a route with open, then poll with until. until alternates real sleeps
 * with main-looper idling, so that network threads and posted UI work can both progress. texts and
 * all flatten the visible view tree into text lines or matching views for the assertions.
 */
package at.billa.service.fragment.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import at.billa.service.AppTest;
import at.billa.service.activity.FullScreenActivity;
import at.billa.service.activity.LoginActivity;
import at.billa.service.activity.VtcActivity;
import at.billa.service.cms.getcmscontent.GetCmsContentTask;
import at.billa.service.importer.login.CustomerTask;
import at.billa.service.importer.vtc.VtcDataEntityManager;
import at.billa.service.importer.vtc.model.News;
import at.billa.service.importer.vtc.model.Voucher;
import at.billa.service.importer.vtc.task.VtcImportTask;
import at.billa.service.loader.VoucherSectionsLoader;
import at.billa.service.pushnotification.OneSignalNotificationOpenedHandler;
import at.billa.service.utils.RouterConfig;
import at.billa.service.view.ViewPagerNavigatorView;
import at.billa.service.view.adapter.NewsListAdapter;
import at.billa.service.webservices.auth.AuthApiTask;
import at.billa.service.webservices.general.AccountManagerWrapper;
import at.service.rewe.authapi.model.CustomerToken;

import bg.billa.app.R;

import bolts.Task;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.readystatesoftware.viewbadger.BadgeView;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

/** The club screens (VtcActivity and its fragments), opened by route against the backend stand-in. */
@Config(qualifiers = "w360dp-h800dp")
public class ClubScreensTest extends AppTest {

    /**
     * The account that both signIn and logIn use; the backend's rounding state is checked under
     * this key.
     */
    private static final String EMAIL = "test@example.com";
    /**
     * Shared by every test in the class: started once on port 0, which picks a free port, and
     * stopped after the last test.
     */
    private static BackendServer backend;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads and writes the stored club data directly, so tests can check it and reset it.
     */
    private final VtcDataEntityManager data = new VtcDataEntityManager(app);

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void useBackend() {
        // Runs before each test, so a test that pointed the property at a failing address leaves
        // the next test unaffected; tests also call it to switch back in the middle of a run.
        System.setProperty("billa.backend.url", backend.baseUrl());
    }

    /**
     * The import's running flag is static: a run still going would make the next test skip its
     * import.
     */
    @After
    public void waitForImport() throws Exception {
        // The private static flag is read by reflection; until polls until no import is running
        // and fails after its time limit.
        Field field = VtcImportTask.class.getDeclaredField("IS_RUNNING");
        field.setAccessible(true);
        AtomicBoolean running = (AtomicBoolean) field.get(null);
        until(() -> !running.get());
    }

    @Test
    public void overviewLocksLoginOnlyTilesAndOpensTheTappedOneAfterLogin() throws Exception {
        Task<Void> config = new GetCmsContentTask(app).updateHomeScreenConfig(); // as the home screen does first
        until(config::isCompleted);
        // open returns the controller after setup; get() takes the activity from it.
        VtcActivity vtc = open("inapp/vtc").get();
        GridView grid = (GridView) vtc.getSupportFragmentManager().findFragmentByTag("vtc_overview").getView();
        // While signed out, the first tile reads Log in and two tiles carry a BadgeView.
        until(() -> texts(grid).startsWith("Log in\nVouchers\nBenefits\nAccount\n"));
        assertEquals(2, all(grid, BadgeView.class).size());

        // Position 1 is the Vouchers tile; while signed out, tapping it starts the login screen
        // for a result.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent login = shadowOf(vtc).getNextStartedActivityForResult().intent;
        // The result code that the finished login set is fed back to the club screen, which then
        // opens the tile that was tapped.
        shadowOf(vtc).receiveResult(login, shadowOf(logIn(login)).getResultCode(), null);

        assertEquals("voucher", shadowOf(app).getNextStartedActivity().getStringExtra("fragment"));
        // After login, the first tile changes to Club card and every badge is gone.
        until(() -> texts(grid).startsWith("Club card\nVouchers\n") && all(grid, BadgeView.class).isEmpty());
    }

    @Test
    public void loginOnlyPushLinkWhileSignedOutShowsOverviewAndOpensAfterLogin() throws Exception {
        // Only the fields this path reads are filled in: an action, and a payload with a launch
        // URL.
        OSNotificationOpenResult push = new OSNotificationOpenResult();
        push.action = new OSNotificationAction();
        push.notification = new OSNotification();
        push.notification.payload = new OSNotificationPayload();
        push.notification.payload.launchURL = "billabg://vtc/bons";
        new OneSignalNotificationOpenedHandler(app).notificationOpened(push);
        // The handler starts the club screen, and the activity is built from the intent it
        // started.
        VtcActivity vtc = Robolectric.buildActivity(VtcActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The next started intent carries no fragment extra, so the vouchers are not opened while
        // signed out; the intent after it is the login screen, which carries the route to resume.
        assertFalse(shadowOf(app).getNextStartedActivity().hasExtra("fragment"));
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals("inapp/vtc/voucher", login.getStringExtra("ROUTE_ACTION"));
        assertTrue(vtc.getSupportFragmentManager().findFragmentByTag("vtc_overview").isVisible());

        logIn(login);
        // Runs 300 ms of posted main-looper work after the login, so the routed screen can be
        // started.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("voucher", shadowOf(app).getNextStartedActivity().getStringExtra("fragment"));
    }

    @Test
    public void clubDataIsImportedOnLoginChangeAndOnResume() throws Exception {
        ActivityController<VtcActivity> vtc = open("inapp/vtc");
        signIn();
        // The login change must import the five vouchers for 2, one card entry and the savings.
        until(() -> data.getVouchers(2).size() == 5 && data.getCardData().size() == 1 && data.getSavingsData() != null);
        // The first import has to be finished here, or the static running flag would make the
        // import on resume skip.
        waitForImport();

        // After null is passed for the vouchers of 2, the pause and resume must bring the count
        // back to five.
        data.updateVoucher(null, 2);
        vtc.pause().resume();
        until(() -> data.getVouchers(2).size() == 5);
    }

    @Test
    public void cardShowsCardNameNumberAndNewVoucherBadgeAtFullBrightness() throws Exception {
        signIn();
        VtcActivity vtc = open("inapp/vtc/card/false").get();
        ImageView card = vtc.findViewById(R.id.fragment_vtc_card_iv_card);
        View screen = vtc.getWindow().getDecorView();
        // The card image, a single badge and a badge text of 5 must all appear before the texts
        // are read.
        until(() -> card.getDrawable() != null && all(screen, BadgeView.class).size() == 1
                && "5".contentEquals(((TextView) all(screen, BadgeView.class).get(0)).getText()));
        assertTrue(texts(screen).contains("Maria Ivanova\n9900123456789\n"));
        // A screenBrightness of 1f is full brightness, and it is asserted exactly.
        assertEquals(1f, vtc.getWindow().getAttributes().screenBrightness, 0f);

        // The voucher icon on the card leads to the voucher list.
        vtc.findViewById(R.id.fragment_vtc_card_iv_voucher).performClick();
        until(() -> texts(vtc.getWindow().getDecorView()).contains("Your personal vouchers"));
    }

    @Test
    public void cardShowsErrorWhenItCannotLoadAndRetriesOnTap() throws Exception {
        signIn();
        ServerSocket down = new ServerSocket(0); // a network that fails after a while: closes each connection
        // Each accepted connection is held for 300 ms and then closed by try-with-resources; once
        // the server socket is closed, accept throws and the thread returns.
        new Thread(() -> {
            while (true) {
                try (Socket socket = down.accept()) {
                    Thread.sleep(300);
                } catch (Exception e) {
                    return;
                }
            }
        }).start();
        // Points the app at that port, so the card load fails and the error view is shown.
        System.setProperty("billa.backend.url", "http://127.0.0.1:" + down.getLocalPort() + "/");
        VtcActivity vtc = open("inapp/vtc/card/false").get();
        View error = vtc.findViewById(R.id.fragment_vtc_card_tv_error);
        until(() -> error.getVisibility() == View.VISIBLE);

        // The working backend is restored and the failing socket closed before the error is
        // tapped, so the retry succeeds and hides the error.
        useBackend();
        down.close();
        error.performClick();
        until(() -> ((ImageView) vtc.findViewById(R.id.fragment_vtc_card_iv_card)).getDrawable() != null);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void voucherListShowsCollapsibleSectionsMarksReadAndOpensDetailsAndFullScreenImage() throws Exception {
        signIn();
        VtcActivity vtc = open("inapp/vtc/voucher/false").get();
        RecyclerView list = vtc.findViewById(R.id.vouchers_list);
        until(() -> texts(list).contains("Vouchers for everyone"));
        // Day counts depend on today's date, so every "N more days" is rewritten to "n more days"
        // before the comparison.
        String shown = texts(list).replaceAll("\\d+ more days", "n more days");
        assertTrue(shown, shown.startsWith("Your personal vouchers\n3 vouchers\n-30% on one bag of coffee beans\nValid once per purchase\nValid for n more days\n"));
        assertTrue(shown, shown.endsWith("Seasonal\n1 voucher\nVouchers for everyone\n1 voucher\n"));
        // Showing the list marks every voucher as read, which leaves a new count of 0.
        assertEquals(0, data.getNewVoucherCount());

        // Tapping a section header expands that section to show its voucher.
        row(list, "Seasonal").performClick();
        until(() -> texts(list).contains("Seasonal\n1 voucher\nSeasonal: -15% on garden goods\n700104\nValid for "));

        // A voucher row opens a pager over all five vouchers, and the pager starts at item 1.
        row(list, "Double club points").performClick();
        until(() -> vtc.findViewById(R.id.vouchers_view_pager) != null);
        ViewPager pager = vtc.findViewById(R.id.vouchers_view_pager);
        until(() -> pager.getAdapter().getCount() == 5 && pager.findViewWithTag("600102") != null);
        assertEquals(1, pager.getCurrentItem());
        until(() -> ((ImageView) vtc.findViewById(R.id.fragment_vtc_card_iv_card)).getDrawable() != null);
        // The card's code is its long Base64 text: one line, so the pager keeps its room.
        assertEquals(1, ((TextView) vtc.findViewById(R.id.fragment_vtc_card_tv_number)).getLineCount());
        assertTrue(pager.getHeight() > 0);

        // Tapping the page tagged with a voucher's id starts FullScreenActivity with that id as an
        // extra.
        pager.findViewWithTag("600102").performClick();
        Intent full = shadowOf(app).getNextStartedActivity();
        assertEquals("600102", full.getStringExtra("INTENT_EXTRA_VOUCHER"));
        Activity image = Robolectric.buildActivity(FullScreenActivity.class, full).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, image.getRequestedOrientation());

        // A page counter made in code shows its count in the default colour when the pager moves.
        ViewPagerNavigatorView counter = new ViewPagerNavigatorView(vtc);
        counter.setViewPager(pager, 5, 1);
        pager.setCurrentItem(2, false);
        assertEquals(Color.BLACK, ((TextView) counter.findViewById(R.id.view_pager_current_page)).getCurrentTextColor());
    }

    @Test
    public void personalVouchersWithoutCampaignTextAreSortedByDate() {
        // The campaign texts "Coffee", "" and null, with validity 1000, 2000 and 3000, are stored
        // with 1. All three must come out under the personal header in validity order 1, 2, 3.
        data.updateVoucher(Arrays.asList(voucher("1", "Coffee", 1000), voucher("2", "", 2000), voucher("3", null, 3000)), 1);
        List<String> ids = new ArrayList<>();
        // loadInBackground runs synchronously on the test thread and returns the sections keyed by
        // their header text.
        for (Voucher voucher : new VoucherSectionsLoader(app).loadInBackground().get(app.getString(R.string.voucher_list_header_personal))) {
            ids.add(voucher.getCampaignId());
        }
        assertEquals(Arrays.asList("1", "2", "3"), ids);
    }

    @Test
    public void savingsPointsAndNewsShowTheirData() throws Exception {
        signIn();
        VtcActivity savings = open("inapp/vtc/savings/false").get();
        // The savings, points and news screens each come up from their own route, for the same
        // signed-in account.
        until(() -> texts(savings.getWindow().getDecorView()).contains("Your savings in 20"));
        until(() -> texts(savings.getWindow().getDecorView()).contains("€ 42.50\n"));

        VtcActivity points = open("inapp/vtc/points/false").get();
        until(() -> texts(points.getWindow().getDecorView()).contains("1840\n"));

        VtcActivity news = open("inapp/vtc/advantages").get();
        until(() -> texts(news.getWindow().getDecorView()).contains("Club points at every checkout\nEvery purchase now earns"));
        assertTrue(texts(news.getWindow().getDecorView()).contains("Round up and save\n"));

        // A row with an image, bound again to a news without one, shows no image.
        ListView list = news.findViewById(R.id.news_list);
        // The first row's image view, once it is loaded, is reused below as the convertView for
        // the plain news.
        ImageView image = list.getChildAt(0).findViewById(R.id.view_newslist_item_iv);
        until(() -> image.getDrawable() != null);
        News plain = new News();
        plain.setHeadline("Without image");
        plain.setText("Text");
        ((NewsListAdapter) list.getAdapter()).add(plain);
        // Binding the last position, which is the plain news, into the first row's view must clear
        // its image.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, list.getChildAt(0), list);
        assertNull(image.getDrawable());
    }

    @Test
    public void rounderSwitchReachesServerAndFlipsBackWhenTheCallFails() throws Exception {
        signIn();
        VtcActivity vtc = open("inapp/vtc/rounder/false").get();
        SwitchCompat toggle = vtc.findViewById(R.id.rounder_toggle_button);
        // Both values must show before the switch is tried; until fails the test otherwise.
        until(() -> texts(vtc.getWindow().getDecorView()).contains("12,50"));
        until(() -> texts(vtc.getWindow().getDecorView()).contains("15,320.4\n2,874 members are rounding up"));
        // The update time must contain today's date in dd.MM.yyyy form.
        String today = new java.text.SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date());
        assertTrue(((TextView) vtc.findViewById(R.id.update_time_tv)).getText().toString().contains(today));
        assertFalse(toggle.isChecked());

        // Switching on reaches the backend: a toast confirms it, and the server records permanent
        // rounding for the account.
        toggle.performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Round-up is switched on.", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.isPermanentRounding(EMAIL));

        System.setProperty("billa.backend.url", "http://127.0.0.1:9/");
        toggle.performClick();
        until(() -> ShadowToast.getTextOfLatestToast().startsWith("Round-up could not be switched off"));
        assertTrue(toggle.isChecked());
        assertTrue(backend.isPermanentRounding(EMAIL));
    }

    private void signIn() throws Exception {
        // Logs in through the auth task and blocks until it completes, then saves the token in the
        // account manager and loads the customer, all without a screen.
        Task<CustomerToken> token = AuthApiTask.getInstance(app).login(EMAIL, "Test1234!");
        token.waitForCompletion();
        new AccountManagerWrapper(app).saveToken(token.getResult());
        new CustomerTask().updateCustomer(app, EMAIL);
    }

    /** Signs in on the login screen opened with the given intent, as a user does. */
    private LoginActivity logIn(Intent intent) throws Exception {
        // setup() runs the activity up to resumed; the fields are then filled and send is tapped,
        // as a user would do.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.activity_login_acet_email)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.activity_login_acet_pw)).setText("Test1234!");
        login.findViewById(R.id.activity_login_tv_btn_send).performClick();
        // The activity finishing is taken as the end of the login.
        until(login::isFinishing);
        return login;
    }

    private ActivityController<VtcActivity> open(String route) {
        // The router starts an activity through the application. Its intent is read back from the
        // shadow, and a VtcActivity is built from it. Returning the controller lets a test pause
        // and resume the activity.
        RouterConfig.getInstance().open(app, route);
        return Robolectric.buildActivity(VtcActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds, each a 25 ms real sleep plus 25 ms of main-looper time, which is about
        // 10 s of wall time. A final check then fails the test if the condition still does not
        // hold.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The texts a user sees, one a line. */
    private static String texts(View view) {
        // A view that is not VISIBLE hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Non-empty TextViews add their text and a newline, while empty ones add nothing, so the
        // result never has blank lines.
        StringBuilder s = new StringBuilder(view instanceof TextView && ((TextView) view).length() > 0 ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            s.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return s.toString();
    }

    private static List<View> all(View view, Class<?> type) {
        List<View> found = new ArrayList<>();
        // Only the view itself has to be VISIBLE to be added; its children are visited whatever
        // its visibility.
        if (view.getVisibility() == View.VISIBLE && type.isInstance(view)) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    private static Voucher voucher(String id, String text, long validUntil) {
        Voucher voucher = new Voucher();
        voucher.setCampaignId(id);
        voucher.setCampaignText(text);
        voucher.setValidUntil(validUntil);
        return voucher;
    }

    private static View row(RecyclerView list, String text) {
        // Searches only the rows currently laid out and takes the first whose visible text starts
        // with the given text. It throws an AssertionError naming that text when no row matches.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).startsWith(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }
}
