/*
 * Checks the contacts screen, which is opened through its in-app route twice. The first time the
 * backend cannot answer, so the screen shows its bundled text. The second time a CMS fetch has
 * stored content first, so the screen shows the CMS message, address, phone and opening hours. The
 * email and phone buttons are then judged by the intents they start, which next() takes off the
 * application's record of started activities. A last pass turns on activity checking and expects
 * that no start is recorded.
 */
package at.billa.service.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import at.billa.service.RunningAppTest;
import at.billa.service.cms.getcmscontent.GetCmsContentTask;

import bg.billa.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public class ContactFragmentTest extends RunningAppTest {

    @Test
    public void contactFromAssetThenFromCmsWithMailAndCall() throws Exception {
        // without an answer from the CMS the bundled asset is shown
        System.setProperty("billa.backend.url", "http://127.0.0.1:1/");
        Activity offline = open("inapp/contacts");
        assertEquals("We are here for you", text(offline, R.id.contact_message));
        assertEquals("service@example.com", text(offline, R.id.contact_tv_email));
        // The URL is pointed back at the test server before the fetch, or the fetch would fail the
        // same way the first open did.
        System.setProperty("billa.backend.url", backend.baseUrl());
        // waitForCompletion blocks until the fetch has stored its content, so the second open
        // reads CMS data and not the asset.
        new GetCmsContentTask(offline).updateHomeScreenConfig().waitForCompletion();

        Activity activity = open("inapp/contacts");
        assertEquals("Shop customer service", text(activity, R.id.contact_message));
        assertEquals("Shop Ltd.\n1 Example Blvd\n1000 Sofia", text(activity, R.id.contact_tv_address));
        assertEquals("+359 2 000 0000", text(activity, R.id.contact_tv_phone));
        assertEquals("Mo-Fr 8:00-20:00\nSa 9:00-14:00", text(activity, R.id.contact_tv_openhours_details));

        // Each click records one start, and next() consumes one per call, so the phone intent is
        // read separately from the mail one.
        activity.findViewById(R.id.contact_btn_email).performClick();
        assertEquals("mailto:service@shop.example", next().getDataString());
        activity.findViewById(R.id.contact_btn_phone).performClick();
        Intent call = next();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:+359 2 000 0000", call.getDataString());

        // a tablet without a dialer or mail app opens nothing
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.contact_btn_phone).performClick();
        activity.findViewById(R.id.contact_btn_email).performClick();
        assertNull(next());
    }

    static String text(Activity activity, int id) {
        // Reads a TextView's text by id; the cast fails if the id belongs to another kind of view.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Intent next() {
        // Takes the next recorded activity start off the shadow application's list, or returns
        // null when none is pending.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
