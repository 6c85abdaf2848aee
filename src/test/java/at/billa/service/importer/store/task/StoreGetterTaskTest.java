/*
 * Tests the store import: it replaces every stored store, it is skipped when repeated within
 * twelve hours, it provides the coordinate bounds of the stores, and a failed replace keeps what
 * was stored. Both tests use the StoreHelper singleton and run the import through the inherited
 * await.
 */
package at.billa.service.importer.store.task;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import at.billa.service.BackendTest;
import at.billa.service.importer.store.StoreHelper;
import at.billa.service.importer.store.model.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StoreGetterTaskTest extends BackendTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storesAreReplacedAtMostEveryTwelveHours() throws Exception {
        StoreHelper stores = StoreHelper.getInstance(context);
        Store old = new Store();
        old.setSubsidiary("old");
        // A placeholder store is stored first. A count of 8 rather than 9 after the import shows
        // that the import replaced it instead of adding to it.
        stores.createStores(new Store[]{old});

        await(new StoreGetterTask(context).updateAllStores());
        assertEquals(8, stores.getStores(false, false).size());
        assertEquals(5, stores.getStores(true, false).size());

        // Emptying the table by hand and importing again leaves 0 stores, so the second import
        // made no request.
        stores.createStores(new Store[0]);
        await(new StoreGetterTask(context).updateAllStores());
        assertEquals("no second import within 12 h", 0, stores.getStores(false, false).size());
    }

    @Test
    public void boundsSpanTheStoresAndAFailedReplaceKeepsThem() throws Exception {
        StoreHelper stores = StoreHelper.getInstance(context);
        await(new StoreGetterTask(context).updateAllStores());
        StoreHelper.StoreBounds bounds = stores.getBounds();
        // Rounded to three decimals, in the order max latitude, min latitude, max longitude, min
        // longitude.
        assertEquals("43.221 42.142 27.914 23.291",
                String.format("%.3f %.3f %.3f %.3f", bounds.maxLat, bounds.minLat, bounds.maxLong, bounds.minLong));

        // the second store repeats the first one's id, so its insert fails
        Store twin = new Store();
        twin.setSubsidiary("twin");
        try {
            // Storing the same store twice fails. The 8 imported stores still being there shows
            // that a failed replace does not wipe the old data.
            stores.createStores(new Store[]{twin, twin});
        } catch (RuntimeException failed) {
            // the import's task faults on it
        }
        assertEquals(8, stores.getStores(false, false).size());
    }
}
