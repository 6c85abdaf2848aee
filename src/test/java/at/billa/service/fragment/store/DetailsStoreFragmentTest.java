/*
 * Robolectric test that taps the fourth store row and checks the details screen it opens. It
 * covers the address, the opening hours, the parking and charging icon descriptions, the phone
 * number, the arguments of the one-store map, and the intents that the call and route buttons
 * start. The text helper at the end is also used by MapFragmentTest.
 */
package at.billa.service.fragment.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import at.billa.service.RunningAppTest;

import bg.billa.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public class DetailsStoreFragmentTest extends RunningAppTest {

    @Test
    public void detailsOfTappedStoreWithCallAndRoute() throws Exception {
        // openStores returns only once eight rows are laid out, so getChildAt(3) below is a real
        // row.
        Activity activity = StoresFragmentTest.openStores();
        // fourth row: bul. Tsarigradsko shose 115, 1784 Sofia (parking and charging)
        ((RecyclerView) activity.findViewById(R.id.stores_list)).getChildAt(3).findViewById(R.id.store_street).performClick();
        settle(() -> false, 500);

        assertEquals("bul. Tsarigradsko shose 115", text(activity, R.id.store_details_street));
        assertEquals("1784 Sofia", text(activity, R.id.store_details_zip));
        assertEquals("Mo-Sa 7:30-21:00\nSu 9:00-19:00", text(activity, R.id.details_store_working_time));
        assertEquals("Parking available", activity.findViewById(R.id.details_store_parking).getContentDescription());
        assertEquals("Charging station available", activity.findViewById(R.id.details_store_electro).getContentDescription());
        assertEquals("02 9001002", text(activity, R.id.details_store_phone_num));
        // The details map page gets its stores as fragment arguments; a list of exactly one means
        // it is given only the tapped store.
        MapFragment map = (MapFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.details_map_view);
        assertEquals(1, map.getArguments().getParcelableArrayList("STORES_LIST_KEY").size());

        activity.findViewById(R.id.details_store_phone_button).performClick();
        // Each tap is read back from the application shadow's queue of started intents, so the
        // dial intent has to be taken before the route tap queues the next one.
        Intent call = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The number goes into the tel: URI exactly as shown, space included.
        assertEquals("tel:02 9001002", call.getDataString());

        activity.findViewById(R.id.details_store_route_button).performClick();
        Intent route = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // The \d* after each fixed prefix lets the destination coordinates carry any further
        // digits of their decimal text, so only the shown digits are pinned.
        assertTrue(route.getDataString(), route.getDataString().matches("http://maps.google.com/maps\\?daddr=42\\.6619\\d*,23\\.3862\\d*"));
        assertEquals("com.google.android.apps.maps", route.getComponent().getPackageName());
    }

    /**
     * Throws ClassCastException when the id is not a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
