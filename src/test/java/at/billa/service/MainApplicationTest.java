package at.billa.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.beta.Beta;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainApplicationTest extends AppTest {

    @Test
    public void startSetsUpCrashReportingPushAndAnalytics() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        assertNotNull(Fabric.getKit(Answers.class));
        assertNotNull(Fabric.getKit(Beta.class));
        assertTrue(Crashlytics.getInstance().core.getKeys().get("MemoryClass").endsWith(" MB"));

        Field appId = OneSignal.class.getDeclaredField("appId");
        appId.setAccessible(true);
        assertEquals("00000000-0000-0000-0000-000000000000", appId.get(null));

        assertFalse(FirebaseApp.getApps(app).isEmpty());
        assertNotNull(FirebaseCrashlytics.getInstance());
    }
}
