/*
 * Yellow-themed host for the club screens, opened by route with an optional fragment extra that
 * names a sub-screen. On creation and on each new intent, the login check runs first. If the
 * sub-screen needs login and no user is logged in, the overview is shown and the login screen is
 * started with the route to return to. Otherwise the overview is set and, for a deep link, the
 * named fragment is shown over it. Each resume and each login-state event refreshes the club data
 * when a user is logged in, or reopens the base route when the requested sub-screen needs login.
 */
package at.billa.service.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import at.billa.service.activity.themes.ActivityYellow;
import at.billa.service.config.Config;
import at.billa.service.fragment.vtc.RounderFragment;
import at.billa.service.fragment.vtc.VtcCardFragment;
import at.billa.service.fragment.vtc.VtcLoyaltyPointsFragment;
import at.billa.service.fragment.vtc.VtcNewsFragment;
import at.billa.service.fragment.vtc.VtcOverviewFragment;
import at.billa.service.fragment.vtc.VtcSavingFragment;
import at.billa.service.fragment.vtc.VtcVouchersListFragment;
import at.billa.service.importer.login.LoginHelper;
import at.billa.service.importer.vtc.task.VtcImportTask;
import at.billa.service.utils.OkHttp3Downloader;
import at.billa.service.utils.RouterConfig;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.droidparts.annotation.bus.ReceiveEvents;
import org.droidparts.annotation.inject.InjectDependency;

public class VtcActivity extends ActivityYellow {

    /**
     * Each route joins the base route and a sub-screen name with File.separator, which is "/" on
     * Android.
     */
    public static final String VTC_CARD_ROUTE = "inapp/vtc" + File.separator + "card";
    public static final String VTC_ADVANTAGES_ROUTE = "inapp/vtc" + File.separator + "advantages";
    public static final String VTC_VOUCHER_ROUTE = "inapp/vtc" + File.separator + "voucher";
    public static final String VTC_SAVINGS_ROUTE = "inapp/vtc" + File.separator + "savings";
    public static final String VTC_ROUNDER_ROUTE = "inapp/vtc" + File.separator + "rounder";
    public static final String VTC_POINTS_ROUTE = "inapp/vtc" + File.separator + "points";

    /**
     * Maps each fragment extra value to the route handed to the login screen, so that screen can
     * reopen the same sub-screen afterwards.
     */
    private static final Map<String, String> FRAGMENTS_ROUTE_MAPPING = new HashMap<String, String>() {{
        put("card", VTC_CARD_ROUTE);
        put("advantages", VTC_ADVANTAGES_ROUTE);
        put("voucher", VTC_VOUCHER_ROUTE);
        put("savings", VTC_SAVINGS_ROUTE);
        put("rounder", VTC_ROUNDER_ROUTE);
        put("points", VTC_POINTS_ROUTE);
    }};

    /**
     * True marks sub-screens that need a logged-in user; advantages is the only one open without
     * login, and names missing from the map count as open.
     */
    private static final Map<String, Boolean> LOGIN_MAPPING = new HashMap<String, Boolean>() {{
        put("card", true);
        put("advantages", false);
        put("voucher", true);
        put("savings", true);
        put("rounder", true);
        put("points", true);
    }};

    @InjectDependency
    private Picasso picasso;

    @InjectDependency
    private OkHttp3Downloader downloader;

    private VtcImportTask vtcImportTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        vtcImportTask = new VtcImportTask(getApplicationContext());

        // The club background is read from the stored Config right away; the overridden
        // setBackground(Config) does nothing, so the base class's CMS update leaves it unchanged.
        setBackground(new Config(this).getBackgroundClub());

        if (!handleNotLoginIntent()) {
            setup();
        }
    }

    /**
     * Returns true when it has handled the intent, meaning a login-only sub-screen was requested
     * with no user logged in. For example, fragment "voucher" without login shows the overview and
     * starts LoginActivity with ROUTE_ACTION "inapp/vtc/voucher".
     */
    private boolean handleNotLoginIntent() {
        if (getIntent() != null && !LoginHelper.getInstance(this).isLogIn() && LOGIN_MAPPING.containsKey(getFragmentName()) && LOGIN_MAPPING.get(getFragmentName())) {
            setContent(new VtcOverviewFragment(), "vtc_overview");
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("ROUTE_ACTION", FRAGMENTS_ROUTE_MAPPING.get(getFragmentName()));
            startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVtcData();
    }

    @Override
    public void setBackground(Config config) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before the checks, because isDeepLink and getFragmentName read
        // getIntent().
        setIntent(intent);
        if (!handleNotLoginIntent()) {
            setup();
        }
    }

    private void setup() {
        setContent(new VtcOverviewFragment(), "vtc_overview");
        setupContent();
    }

    /**
     * Called from onResume and, through the bus, on login changes; bus delivery happens only while
     * the activity is registered from onStart to onStop.
     */
    @ReceiveEvents(name = "MESSAGE_LOGIN_STATE_CHANGED")
    private void updateVtcData() {
        if (LoginHelper.getInstance(this).isLogIn()) {
            vtcImportTask.updateAllVtcData(picasso, downloader);
        } else if (LOGIN_MAPPING.containsKey(getFragmentName()) && LOGIN_MAPPING.get(getFragmentName())) {
            RouterConfig.getInstance().open(this, "inapp/vtc");
        }
    }

    private void setupContent() {
        // Without a fragment extra, only the overview set in setup stays on screen.
        if (isDeepLink()) {
            Fragment fragment = getFragment();
            // With back-stack use the named fragment replaces the overview as a back-stack entry,
            // so back returns to the overview; without it, the fragment replaces the overview
            // under an empty tag.
            boolean addToBackstack = addToBackstack();
            if (addToBackstack) {
                replaceContent(fragment, addToBackstack);
            } else {
                setContent(fragment, "");
            }
        }
    }

    /**
     * The name is first turned into an index and then into a fragment; an unknown name keeps -1
     * and falls through to a new overview.
     */
    private Fragment getFragment() {
        String fragmentName = getFragmentName();
        int i = -1;
        switch (fragmentName) {
            case "card":
                i = 0;
                break;
            case "voucher":
                i = 1;
                break;
            case "rounder":
                i = 2;
                break;
            case "savings":
                i = 3;
                break;
            case "points":
                i = 4;
                break;
            case "advantages":
                i = 5;
                break;
        }
        switch (i) {
            case 0:
                return new VtcCardFragment();
            case 1:
                return new VtcVouchersListFragment();
            case 2:
                return new RounderFragment();
            case 3:
                return new VtcSavingFragment();
            case 4:
                return new VtcLoyaltyPointsFragment();
            case 5:
                return new VtcNewsFragment();
            default:
                return new VtcOverviewFragment();
        }
    }

    private boolean addToBackstack() {
        String stringExtra = getIntent().getStringExtra("backstack");
        // A missing or empty extra counts as true; otherwise Boolean.parseBoolean applies, so only
        // "true" in any case gives true and, for example, "yes" gives false.
        return TextUtils.isEmpty(stringExtra) || Boolean.parseBoolean(stringExtra);
    }

    public boolean isDeepLink() {
        return getIntent().hasExtra("fragment");
    }

    private String getFragmentName() {
        // Returns an empty string when there is no fragment extra, which matches no key in either
        // map.
        return !isDeepLink() ? "" : getIntent().getStringExtra("fragment");
    }
}
