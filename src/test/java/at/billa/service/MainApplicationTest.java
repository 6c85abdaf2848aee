/*
 * Checks what application start-up sets up, and that logging reaches crash reporting. The first
 * test reads the kits and keys left by start-up, including the push SDK's private static app id,
 * which it reads through reflection. The second logs a warning through Timber and reads the custom
 * keys that the crash reporter's controller stored for it, reaching that controller through the
 * field helper below.
 */
package at.billa.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.beta.Beta;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.crashlytics.internal.metadata.UserMetadata;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import timber.log.Timber;

public class MainApplicationTest extends AppTest {

    @Test
    public void startSetsUpCrashReportingPushAndAnalytics() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        assertNotNull(Fabric.getKit(Answers.class));
        assertNotNull(Fabric.getKit(Beta.class));
        // Start-up stores the device memory class as a key whose value ends in " MB".
        assertTrue(Crashlytics.getInstance().core.getKeys().get("MemoryClass").endsWith(" MB"));

        Field appId = OneSignal.class.getDeclaredField("appId");
        appId.setAccessible(true);
        assertEquals("00000000-0000-0000-0000-000000000000", appId.get(null));

        assertFalse(FirebaseApp.getApps(app).isEmpty());
        assertNotNull(FirebaseCrashlytics.getInstance());
    }

    @Test
    public void aLoggedWarningReachesCrashlytics() throws Exception {
        // Start-up plants a Timber tree that passes warnings on as the custom keys message and
        // priority.
        Timber.w("Store list is stale");

        Object core = field(FirebaseCrashlytics.getInstance(), "core");
        // getUserMetadata is not public, so it is looked up and invoked by reflection on the
        // controller.
        Method userMetadata = field(core, "controller").getClass().getDeclaredMethod("getUserMetadata");
        userMetadata.setAccessible(true);
        Map<?, ?> keys = ((UserMetadata) userMetadata.invoke(field(core, "controller"))).getCustomKeys();
        assertEquals("Store list is stale", keys.get("message"));
        // The priority is stored as text: Log.WARN is 5, so the key reads "5".
        assertEquals(String.valueOf(Log.WARN), keys.get("priority"));
    }

    /**
     * Reads a field declared on the owner's runtime class. A field inherited from a superclass is
     * not found and throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
