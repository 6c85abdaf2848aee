/*
 * Robolectric tests of the stores list screen. They cover the sort order before and after a
 * location is known, the parking and charging filters and their saved switch, the filter after a
 * return from details, and search by street, zip or city. rows reads the rows on screen as "street
 * |distance" strings. openStores, which the details and map tests also start from, opens the route
 * and waits for eight rows. showFilter reaches the filter panel through the toolbar popup, and set
 * writes a private field by reflection.
 */
package at.billa.service.fragment.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import at.billa.service.RunningAppTest;

import bg.billa.app.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public class StoresFragmentTest extends RunningAppTest {

    /**
     * Only the rows currently laid out count. When stores_list is not on screen, the result is an
     * empty list rather than an error. Each entry is the street text, " |", then the distance
     * text, which reads "- km" while no location is known.
     */
    static List<String> rows(Activity activity) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.stores_list);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.store_street)).getText() + " |"
                    + ((TextView) row.findViewById(R.id.store_distance)).getText());
        }
        return rows;
    }

    /**
     * Waits up to 5000 ms for exactly eight rows before handing back the activity.
     */
    static Activity openStores() throws Exception {
        Activity activity = open("inapp/stores");
        settle(() -> rows(activity).size() == 8, 5000);
        return activity;
    }

    @Test
    public void listOfImportedStoresSortedByZipThenByDistanceOnceLocationIsKnown() throws Exception {
        Activity activity = openStores();
        // Before any location is known, the order follows the zip, from 1000 first to 9009 last.
        assertEquals("ul. Alabinska 52, 1000 Sofia |- km", rows(activity).get(0));
        assertEquals("bul. Vladislav Varnenchik 186, 9009 Varna |- km", rows(activity).get(7));

        // Play services cannot answer a location under Robolectric: hand the fragment the fix
        // that onConnected / LocationTask would, then run its own update (Varna centre).
        Object fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content);
        // updateStores is private, so the fix is written into mLocation first and the method is
        // then invoked by reflection; the field has to be set before the update runs.
        Location varna = new Location("");
        varna.setLatitude(43.2141);
        varna.setLongitude(27.9147);
        set(fragment, "mLocation", varna);
        Method update = StoresFragment.class.getDeclaredMethod("updateStores");
        update.setAccessible(true);
        update.invoke(fragment);
        settle(() -> false, 300);
        // With the fix in Varna, the two Varna stores lead by distance, 0.91 km and then 2.98 km,
        // and a Sofia store ends the list.
        assertEquals(Arrays.asList("bul. Knyaz Boris I 110, 9002 Varna | 0.91 km",
                "bul. Vladislav Varnenchik 186, 9009 Varna | 2.98 km"), rows(activity).subList(0, 2));
        assertTrue(rows(activity).get(7), rows(activity).get(7).startsWith("bul. Bulgaria 69, 1404 Sofia"));
    }

    @Test
    public void filterSwitchesAreKeptAndApplied() throws Exception {
        Activity activity = openStores();
        showFilter(activity);
        activity.findViewById(R.id.stores_filter_parking_toggle_button).performClick();
        // Parking alone leaves 5 of the 8 stores; adding charging narrows them to 4, so the two
        // filters combine.
        settle(() -> rows(activity).size() == 5, 3000);
        assertEquals(5, rows(activity).size());
        activity.findViewById(R.id.stores_filter_electro_toggle_button).performClick();
        settle(() -> rows(activity).size() == 4, 3000);
        assertEquals("bul. Bulgaria 69, 1404 Sofia |- km", rows(activity).get(0));
        // The charging switch is persisted under stores_filter_has_electro in the UserData
        // preferences.
        assertTrue(activity.getSharedPreferences("UserData", Context.MODE_PRIVATE).getBoolean("stores_filter_has_electro", false));

        // the round button closes the panel
        activity.findViewById(R.id.stores_fab_close_filter).performClick();
        // The resource entry name is the assert message, so a failure names the view that is still
        // shown.
        for (int id : new int[]{R.id.stores_filter, R.id.stores_filter_divider, R.id.stores_fab_close_filter}) {
            assertEquals(activity.getResources().getResourceEntryName(id), View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void filterStillAppliesAfterBackFromDetails() throws Exception {
        Activity activity = openStores();
        ((RecyclerView) activity.findViewById(R.id.stores_list)).getChildAt(0).findViewById(R.id.store_street).performClick();
        settle(() -> false, 300);
        // The first row's details were opened by the tap; going back must restore all eight rows
        // before the filter is tried.
        activity.onBackPressed();
        settle(() -> rows(activity).size() == 8, 3000);
        showFilter(activity);
        activity.findViewById(R.id.stores_filter_parking_toggle_button).performClick();
        settle(() -> rows(activity).size() == 5, 3000);
        assertEquals(5, rows(activity).size());
    }

    @Test
    public void searchByStreetZipOrCity() throws Exception {
        Activity activity = openStores();
        activity.findViewById(R.id.toolbar_iv_search).performClick();
        EditText query = activity.findViewById(R.id.search_src_text);
        // The lower-case "plovdiv" has to match the city written "Plovdiv", so the match ignores
        // case.
        query.setText("plovdiv");
        settle(() -> rows(activity).size() == 2, 2000);
        assertEquals("bul. Ruski 40, 4000 Plovdiv |- km", rows(activity).get(0));
        // A zip plus the start of a city name narrows the list to a single store.
        query.setText("1784 sof");
        settle(() -> rows(activity).size() == 1, 2000);
        assertEquals("bul. Tsarigradsko shose 115, 1784 Sofia |- km", rows(activity).get(0));
        query.setText("Vitosha");
        settle(() -> rows(activity).size() == 1, 2000);
        assertEquals("bul. Vitosha 89, 1463 Sofia |- km", rows(activity).get(0));
        // the menu hides the bar and keeps its result
        activity.findViewById(R.id.toolbar_stores_menu).performClick();
        settle(() -> false, 300);
        // Hiding the bar through the menu keeps the last result of one row.
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_sv_search).getVisibility());
        assertEquals(1, rows(activity).size());

        // The search bar's close button brings all eight rows back.
        activity.findViewById(R.id.search_close_btn).performClick();
        settle(() -> rows(activity).size() == 8, 2000);
        assertEquals(8, rows(activity).size());
    }

    /** The toolbar's menu button, then "Filter" in its popup. */
    private static void showFilter(Activity activity) throws Exception {
        activity.findViewById(R.id.toolbar_stores_menu).performClick();
        settle(() -> false, 100);
        // The popup's content view may be the ListView itself or a container that holds one under
        // android.R.id.list; either is accepted.
        View popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView menu = popup instanceof ListView ? (ListView) popup : popup.findViewById(android.R.id.list);
        assertEquals("Filter", menu.getAdapter().getItem(0).toString());
        // The first item must read Filter before it is clicked, so a reordered menu fails here
        // instead of opening something else.
        menu.performItemClick(null, 0, 0);
        settle(() -> false, 100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stores_filter).getVisibility());
    }

    static void set(Object target, String field, Object value) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field inherited from a
        // superclass raises NoSuchFieldException.
        java.lang.reflect.Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }
}
