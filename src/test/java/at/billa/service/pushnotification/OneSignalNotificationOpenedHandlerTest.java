/*
 * Tests where a tapped push notification leads: an app link opens its own screen, a web link opens
 * the browser, and an "app/" route opens the store page of another app. tapNotification builds the
 * payload OneSignal receives, lets it be handled, and returns the single activity that was
 * started. The test then checks each intent and, for the app link, starts the screen to see which
 * fragment it shows.
 */
package at.billa.service.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import at.billa.service.RunningAppTest;
import at.billa.service.activity.VtcActivity;
import at.billa.service.fragment.vtc.VtcNewsFragment;
import at.billa.service.utils.RouterConfig;

import bg.billa.app.R;

import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public class OneSignalNotificationOpenedHandlerTest extends RunningAppTest {

    /**
     * What OneSignal does when its notification with this launch URL is tapped: the one screen it
     * opens (OneSignal's own opening is off, so the handler opens it alone).
     */
    static Intent tapNotification(String id, String url) throws Exception {
        // The payload nests the id under "i" and the link under "u" in a "custom" JSON string,
        // next to an "alert" text.
        JSONObject custom = new JSONObject().put("i", id).put("u", url);
        JSONArray data = new JSONArray().put(new JSONObject().put("custom", custom.toString()).put("alert", "News"));
        OneSignal.handleNotificationOpen(RuntimeEnvironment.getApplication(), data, false, id);
        // The condition is never true, so this simply waits the full 100 ms for the handler.
        settle(() -> false, 100);
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A second started activity would mean the notification opened more than one screen.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        return opened;
    }

    @Test
    public void appLinkOpensItsScreenOtherLinksTheBrowser() throws Exception {
        Intent advantages = tapNotification("n-1", "billabg://vtc/advantages");
        assertEquals(VtcActivity.class.getName(), advantages.getComponent().getClassName());
        // The app link arrives at VtcActivity as the route "inapp/vtc/advantages" in the
        // "notification" extra.
        assertEquals("inapp/vtc/advantages", advantages.getStringExtra("notification"));
        FragmentActivity screen = start(advantages);
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.content) instanceof VtcNewsFragment);

        Intent web = tapNotification("n-2", "https://shop.example/offers");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://shop.example/offers", web.getDataString());
        // The flags must be exactly FLAG_ACTIVITY_NEW_TASK, which Android requires for starting an
        // activity from a non-activity context such as the application.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, web.getFlags());

        // a callback route, the link to another app, runs its callback: the store page of the app
        RouterConfig.getInstance().openFromNotification(RuntimeEnvironment.getApplication(), "app/com.example.other");
        Intent store = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.other", store.getDataString());
    }
}
