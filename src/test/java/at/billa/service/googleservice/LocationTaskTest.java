package at.billa.service.googleservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.location.Location;

import at.billa.service.RunningAppTest;
import at.billa.service.importer.store.task.StoreGetterTask;

import bolts.Task;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LocationTaskTest extends RunningAppTest {

    /** The home tile's badge: metres from the fix to the nearest stored store. */
    @Test
    @SuppressWarnings("unchecked")
    public void distanceToNearestStore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new StoreGetterTask(context).updateAllStores().waitForCompletion();

        // Play services gives no fix under Robolectric, so the tile's task never succeeds ...
        Task<Integer> onTile = new LocationTask(context).getDistanceToNextStore();
        settle(onTile::isCompleted, 2000);
        assertFalse(onTile.isCompleted() && !onTile.isFaulted());

        // ... and the step after the fix runs here, from a fix in central Sofia.
        Location fix = new Location("");
        fix.setLatitude(42.6977);
        fix.setLongitude(23.3219);
        Method afterFix = LocationTask.class.getDeclaredMethod("calculateDistance", Location.class);
        afterFix.setAccessible(true);
        Task<Integer> metres = (Task<Integer>) afterFix.invoke(new LocationTask(context), fix);
        metres.waitForCompletion(5, TimeUnit.SECONDS);
        assertEquals(Integer.valueOf(300), metres.getResult());
    }
}
