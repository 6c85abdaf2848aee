/*
 * Tests the launcher screen. It covers the four tiles and the quick bar built from the CMS, with
 * lock icons or counts as badges, and the defaults used when the CMS cannot be reached. It also
 * covers the greeting and badges after sign-in, refreshes on resume, routes opened by taps or
 * queries, and the location permission flow. The helpers render tiles and quick bar as label
 * strings with any badge in brackets, so a whole screen compares as one list. home starts and
 * settles the screen and drops whatever it started, while tap sends a touch and next reads the
 * next started activity.
 */
package at.billa.service.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import at.billa.service.RunningAppTest;
import at.billa.service.cms.getcmscontent.model.GetCmsContentParagraph;
import at.billa.service.database.OrmLiteDatabaseHelper;
import at.billa.service.importer.login.LoginHelper;
import at.billa.service.importer.login.model.User;
import at.billa.service.utils.RouterConfig;

import bg.billa.app.R;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.droidparts.bus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends RunningAppTest {

    /**
     * The permissions home requests, in request order; the tests compare the request against this
     * array.
     */
    static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            "com.google.android.providers.gsf.permission.READ_GSERVICES"};
    /**
     * The four tiles, in the order tiles lists their labels.
     */
    static final int[] TILES = {R.id.action_one, R.id.action_two, R.id.action_three, R.id.action_four};

    /** The launcher screen, started and settled; what it started itself (the permission request) is dropped. */
    static ActivityController<MainActivity> home() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Gives the screen 1.5 s to read the CMS and run what it posted.
        settle(() -> false, 1500);
        // Start-up queues its own started activities, so clearing them means next sees only what
        // the test itself triggers.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return home;
    }

    /**
     * Each tile's label followed by its badge, for example "Vouchers [icon_lock]" for a locked
     * tile or "Vouchers [5]" for a count.
     */
    static List<String> tiles(Activity activity) {
        List<String> labels = new ArrayList<>();
        for (int id : TILES) {
            View tile = activity.findViewById(id);
            labels.add(((TextView) tile.findViewById(R.id.view_swipe_tv_label)).getText() + badgeState(badge(tile)));
        }
        return labels;
    }

    /**
     * Binds every adapter position to a freshly created holder instead of reading the
     * RecyclerView's children, so entries laid out off screen are listed too. View type 0 is used
     * for every row.
     */
    static List<String> quickBar(Activity activity) {
        RecyclerView bar = activity.findViewById(R.id.fragment_home_rv_bottom);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < bar.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = bar.getAdapter().createViewHolder(bar, 0);
            bar.getAdapter().bindViewHolder(holder, i);
            labels.add(((TextView) holder.itemView.findViewById(R.id.label)).getText() + badgeState(holder.itemView.findViewById(R.id.badgeView)));
        }
        return labels;
    }

    /**
     * Empty for a missing or hidden badge. Otherwise the badge shows the name of the resource its
     * background was created from, or its text when there is none: a lock background gives "
     * [icon_lock]", and a text badge reading 5 gives " [5]".
     */
    static String badgeState(BadgeView badge) {
        if (badge == null || badge.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Robolectric remembers the resource id a drawable was loaded from, and reports 0 when
        // there was none.
        int res = badge.getBackground() == null ? 0 : Shadows.shadowOf(badge.getBackground()).getCreatedFromResId();
        return " [" + (res <= 0 ? badge.getText() : RuntimeEnvironment.getApplication().getResources().getResourceEntryName(res)) + "]";
    }

    /**
     * Depth-first search for the first BadgeView at or under view, or null if there is none.
     */
    static BadgeView badge(View view) {
        if (view instanceof BadgeView) {
            return (BadgeView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BadgeView found = badge(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tilesAndQuickBarFromTheCmsSignedOut() throws Exception {
        Activity activity = home().get();
        // Signed out, the entries that need login carry the lock icon.
        assertEquals(Arrays.asList("Log in [icon_lock]", "Vouchers [icon_lock]", "Club", "Flyer"), tiles(activity));
        assertEquals(Arrays.asList("Club", "Club card [icon_lock]", "Vouchers [icon_lock]", "Stores", "Flyer",
                "Shopping list", "Contact", "Account", "More", "Weekly offers"), quickBar(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.welcomeTextView).getVisibility());
    }

    @Test
    public void tilesHiddenByAReadWithoutParagraphsShowAgainAfterTheNextRead() throws Exception {
        Activity activity = home().get();
        com.j256.ormlite.dao.Dao<GetCmsContentParagraph, Integer> paragraphs =
                OpenHelperManager.getHelper(activity, OrmLiteDatabaseHelper.class).getGetCmsContentParagraphDao();
        // The content read without its paragraphs, as while the import writes them.
        paragraphs.updateRaw("UPDATE cmscontentparagraphs SET parent_id = -parent_id");
        // The screen rebuilds its tiles on this event, and with no paragraphs found the first tile
        // is hidden.
        EventBus.postEvent("CONFIG_UPDATE_FINISH");
        settle(() -> false, 200);
        assertEquals(View.GONE, activity.findViewById(R.id.action_one).getVisibility());

        // Negating a second time restores the original ids, as x becomes -x and then x again.
        paragraphs.updateRaw("UPDATE cmscontentparagraphs SET parent_id = -parent_id");
        EventBus.postEvent("CONFIG_UPDATE_FINISH");
        settle(() -> false, 200);
        for (int id : TILES) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(Arrays.asList("Log in [icon_lock]", "Vouchers [icon_lock]", "Club", "Flyer"), tiles(activity));
    }

    @Test
    public void defaultTilesWhenTheCmsIsUnreachable() throws Exception {
        // With the backend down, the CMS read fails and home falls back to default tiles, where
        // the first tile and the last quick bar entry have empty labels.
        backend.stop();
        Activity activity = home().get();
        assertEquals(Arrays.asList("", "More", "Log in [icon_lock]", "Vouchers [icon_lock]"), tiles(activity));
        assertEquals(Arrays.asList("Club", "Club card [icon_lock]", "Vouchers [icon_lock]", "Stores", "Flyer",
                "Shopping list", "Contact", "More", "Account", ""), quickBar(activity));
    }

    @Test
    public void greetingAndBadgesFollowTheSignIn() throws Exception {
        ActivityController<MainActivity> home = home();
        signIn("test@example.com");
        // Waits up to 3 s for the first tile to turn from Log in into the club card.
        settle(() -> tiles(home.get()).get(0).startsWith("Club card"), 3000);
        // signed in, club data not imported yet: no card
        assertEquals(Arrays.asList("Club card [badge_nodata]", "Vouchers", "Club", "Flyer"), tiles(home.get()));

        // The resume has home read the signed-in user, so the greeting shows her first name.
        home.pause().resume();
        TextView welcome = home.get().findViewById(R.id.welcomeTextView);
        assertEquals(View.VISIBLE, welcome.getVisibility());
        assertEquals("Hello, Maria!", welcome.getText().toString());
        // the resume imported her card and five new vouchers
        settle(() -> tiles(home.get()).get(1).equals("Vouchers [5]"), 5000);
        // The card badge disappears once a card exists, and the vouchers tile shows the new count.
        assertEquals(Arrays.asList("Club card", "Vouchers [5]", "Club", "Flyer"), tiles(home.get()));
    }

    @Test
    public void resumeRefreshesCountriesAndTheCustomer() throws Exception {
        // Signs in, then makes the stored data stale, with no countries and a wrong first name,
        // for the resume of home to repair.
        signIn("test@example.com");
        OrmLiteDatabaseHelper db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), OrmLiteDatabaseHelper.class);
        db.getCountryDAO().deleteBuilder().delete();
        User stale = LoginHelper.getInstance(RuntimeEnvironment.getApplication()).getUser();
        stale.setFirstName("Old");
        db.getUserDao().update(stale);

        home();
        // The refresh runs on background threads, so wait up to 5 s for the customer to be read
        // again.
        settle(() -> "Maria".equals(LoginHelper.getInstance(RuntimeEnvironment.getApplication()).getUser().getFirstName()), 5000);
        assertEquals("Maria", LoginHelper.getInstance(RuntimeEnvironment.getApplication()).getUser().getFirstName());
        assertTrue(db.getCountryDAO().countOf() > 0);
    }

    @Test
    public void inactiveMemberIsLoggedOutWithItsDialog() throws Exception {
        signIn("inactive@example.com");
        // Starting home finds the inactive state, signs the member out and shows the dialog.
        home();
        assertFalse(LoginHelper.getInstance(RuntimeEnvironment.getApplication()).isLogIn());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.inactive_member_dialog_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aRoutesQueryReachesItsScreenAsExtras() throws Exception {
        // Query parameters of an inapp route become string extras on the started intent, so id
        // arrives as the string "7".
        RouterConfig.getInstance().open(RuntimeEnvironment.getApplication(), "inapp/contacts?source=tile&id=7");
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("tile", next.getStringExtra("source"));
        assertEquals("7", next.getStringExtra("id"));
    }

    @Test
    public void tileAndQuickBarTapsOpenTheirRoutes() throws Exception {
        Activity activity = home().get();
        // The third tile opens the VtcActivity screen.
        tap(activity.findViewById(R.id.action_three));
        assertEquals(VtcActivity.class.getName(), next().getComponent().getClassName());
        RecyclerView bar = activity.findViewById(R.id.fragment_home_rv_bottom);
        // The fourth quick bar entry, Stores, opens the stores screen.
        bar.getChildAt(3).performClick();
        assertEquals(StoresActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void loginOnlyTileOpensLoginFirstThenItsScreen() throws Exception {
        ActivityController<MainActivity> home = home();
        // A login-only tile opens login first.
        tap(home.get().findViewById(R.id.action_one));
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        // signed in while the login screen covers home; back on home the card screen opens
        home.pause();
        signIn("test@example.com");
        settle(() -> false, 300);
        // Nothing starts while home is paused, even though the user is now signed in.
        assertNull(next());
        home.resume();
        // On resume, home sees the sign-in and opens the screen the tile asked for.
        settle(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        Intent card = next();
        assertEquals(VtcActivity.class.getName(), card.getComponent().getClassName());
        // These extras come from the tile's route query: the card fragment, without a back stack.
        assertEquals("card", card.getStringExtra("fragment"));
        assertEquals("false", card.getStringExtra("backstack"));
    }

    @Test
    public void asksForLocationAndAfterADenialExplainsWhy() throws Exception {
        Activity first = home().get();
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(first).getLastRequestedPermission();
        // Home asks for all three permissions with request code 1.
        assertEquals(1, request.requestCode);
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));
        // Denies all three, as the user would.
        first.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        // When the platform reports that a rationale should be shown, the next home shows the
        // explanation instead of asking at once.
        Shadows.shadowOf(first.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], true);
        Activity second = home().get();
        assertNull(Shadows.shadowOf(second).getLastRequestedPermission());
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(second.getString(R.string.permissions_request_message), Shadows.shadowOf(rationale).getMessage().toString());
        // Accepting the explanation asks again for the same permissions.
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A 0 ms settle only drains the main looper.
        settle(() -> false, 0);
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(Shadows.shadowOf(second).getLastRequestedPermission().requestedPermissions));
    }

    /**
     * Sends a down event and an up event 50 ms later, both at (10, 10) inside the view, then
     * settles 500 ms so the routed screen has been started.
     */
    static void tap(View view) throws Exception {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        settle(() -> false, 500);
    }

    /**
     * Takes and removes the next activity started on the application, or returns null if there is
     * none.
     */
    static Intent next() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
