/*
 * Drives the consent flow and the Bloomreach app inbox inside the running app. The first test
 * starts the headless consent SDK with a start callback tied to a screen and answers the dialog
 * that appears. It checks that accepting writes consent to the push preferences and the tracker
 * and fires the accept-all listener once. It then checks that a later refusal from the preference
 * center reverses both without firing the listener again. The second test fills the SDK's inbox,
 * opens the inbox screen and checks the restyled row and the detail view. The inbox is emptied
 * after each test because it lives in the SDK's static instance.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.push.BloomreachAppInboxProvider;
import app.push.ExponeaInitializer;
import at.billa.service.RunningAppTest;
import at.billa.service.utils.Tracker;
import com.exponea.sdk.Exponea;
import com.exponea.sdk.models.MessageItem;
import com.exponea.sdk.view.AppInboxDetailView;
import digital.riag.appsolution.common.view.FullscreenImageViewerActivity;
import digital.riag.appsolution.exponea.AppInboxActivity;
import flow.FlowScope;
import util.ViewUtils;

import kotlin.Unit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The consent views (OneTrust) and Bloomreach's start and app inbox, as the tabbed screen's links drive them. */
public class ConsentAndInboxTest extends RunningAppTest {

    /**
     * Read per test instance, because each test runs in a fresh application.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void emptyTheInbox() {
        // Exponea.INSTANCE outlives the test, so messages added here would otherwise show up in
        // the next test's inbox.
        Exponea.INSTANCE.getAppInbox().clear();
    }

    /**
     * Clicks the given DialogInterface.BUTTON_* button on the latest dialog shown, then runs the
     * looper so the click's callbacks finish before the caller asserts. Throws ClassCastException
     * if the latest dialog is not an AlertDialog.
     */
    private static void choose(int button) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // The condition never returns true, so settle runs the full 100 ms.
        settle(() -> false, 100);
    }

    @Test
    public void consentChoicesReachTheConsentManagerAndBloomreachStartsAfterConsent() throws Exception {
        ConsentManager consent = new ConsentManager(app);
        // A started activity that is also a FlowScope, used as the host for the consent UI by the
        // start callback and the preference center.
        FlowScope screen = Robolectric.buildActivity(FullscreenImageViewerActivity.class).setup().get();
        // One-element array so the lambda can count the accept-all callbacks, since a captured
        // local cannot be reassigned.
        int[] acceptedAll = {0};
        consent.getOtPublishersHeadlessSDK().addEventListener(new ConsentEventListener(consent, () -> {
            acceptedAll[0]++;
            return Unit.INSTANCE;
        }));
        // Starting the SDK leads to the consent dialog that the next step answers.
        consent.getOtPublishersHeadlessSDK().startSDK("cdn.cookielaw.org", "YOUR_ONETRUST_DOMAIN_ID", "BG",
                consent.getOtSdkParams(), new OneTrustStartCallback(consent, screen, 0));

        // Positive means accept all: it sets USER_CONSENT, clears the banner flag, turns tracking
        // on and calls the listener once.
        choose(DialogInterface.BUTTON_POSITIVE);
        SharedPreferences bloomreach = app.getSharedPreferences("BloomreachPushPrefs", Context.MODE_PRIVATE);
        assertTrue(bloomreach.getBoolean("USER_CONSENT", false));
        assertFalse(bloomreach.getBoolean("SHOW_OT_BANNER_FOR_BLOOMREACH", true));
        assertTrue(Tracker.getInstance(app).getTrackingStatus());
        assertEquals(1, acceptedAll[0]);
        assertFalse(consent.getOneTrust().shouldShowBanner());

        ((ExponeaInitializer) consent.getExponea()).initializeExponea();
        assertTrue(Exponea.INSTANCE.isInitialized());
        assertTrue(Exponea.INSTANCE.getAppInboxProvider() instanceof BloomreachAppInboxProvider);

        // Reopening the preferences and refusing withdraws consent: the flag and tracking fall
        // back to false, while acceptedAll stays at 1 because refusal does not call the accept-all
        // callback.
        consent.getOneTrust().showPreferenceCenterUI(screen);
        choose(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(bloomreach.getBoolean("USER_CONSENT", true));
        assertFalse(Tracker.getInstance(app).getTrackingStatus());
        assertEquals(1, acceptedAll[0]);
    }

    @Test
    public void appInboxListsTheMessagesRestyledAndOpensOne() throws Exception {
        // An inbox holding one message, whose title the detail view must show later.
        Exponea.INSTANCE.getAppInbox().add(new MessageItem("m-1", "Weekend offers", "Up to 30% off fruit", false));
        // The app's provider is set directly, because consent plays no part in this test.
        Exponea.INSTANCE.setAppInboxProvider(new BloomreachAppInboxProvider());
        Activity inbox = start(new Intent(app, AppInboxActivity.class));
        RecyclerView list = first(inbox.findViewById(android.R.id.content), RecyclerView.class);
        // The list fills asynchronously, so wait up to 2 s for its single row.
        settle(() -> list.getChildCount() == 1, 2000);

        // The provider restyles the row image to 60 dp wide, scaled with FIT_CENTER.
        ImageView image = list.getChildAt(0).findViewWithTag("image");
        assertEquals(ViewUtils.INSTANCE.dpToPx(60), image.getLayoutParams().width);
        assertEquals(ImageView.ScaleType.FIT_CENTER, image.getScaleType());

        // Tapping the row replaces the content with the detail view, whose second child holds the
        // title.
        list.getChildAt(0).performClick();
        AppInboxDetailView detail = (AppInboxDetailView) ((android.view.ViewGroup) inbox.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(ImageView.ScaleType.FIT_CENTER, detail.getImageView().getScaleType());
        assertEquals("Weekend offers", ((TextView) detail.getChildAt(1)).getText().toString());
    }
}
