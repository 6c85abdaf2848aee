package at.billa.service;

import at.billa.service.domain.shoppinglist.ShoppingHelper;
import at.billa.service.importer.login.LoginHelper;
import at.billa.service.importer.store.StoreHelper;
import at.billa.service.importer.vtc.UpdateTimes;
import at.billa.service.importer.vtc.task.VtcImportTask;
import at.billa.service.tracking.AdobeTracking;
import at.billa.service.utils.Tracker;
import at.billa.service.webservices.auth.AuthApiTask;
import at.billa.service.webservices.auth.ClientTokenProvider;
import at.billa.service.webservices.auth.CustomerAuthenticator;
import at.billa.service.webservices.general.OkHttpClientFactory;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.droidparts.bus.EventBus;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import timber.log.Timber;

/**
 * Base of the tests that run the app under Robolectric. Robolectric runs each test as a fresh app
 * in a fresh data folder, but static fields live on: after each test this lets go of the app's
 * singletons and its open database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static final Class<?>[] SINGLETONS = {
            ShoppingHelper.class, LoginHelper.class, StoreHelper.class, UpdateTimes.class, Tracker.class,
            AdobeTracking.class, AuthApiTask.class, ClientTokenProvider.class, CustomerAuthenticator.class,
            com.squareup.picasso.Picasso.class,
    };

    @After
    public void resetApp() throws Exception {
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        for (String client : new String[]{"customerAuth", "clientAuth"}) {
            Field field = OkHttpClientFactory.class.getDeclaredField(client);
            field.setAccessible(true);
            field.set(OkHttpClientFactory.getInstance(), null);
        }
        Field helper = OpenHelperManager.class.getDeclaredField("helper");
        helper.setAccessible(true);
        if (helper.get(null) != null) {
            ((com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper) helper.get(null)).close();
        }
        OpenHelperManager.setHelper(null);
        // The club import's running flag is static; a run that the test did not wait for would make
        // the next test's imports skip.
        Field importRunning = VtcImportTask.class.getDeclaredField("IS_RUNNING");
        importRunning.setAccessible(true);
        ((AtomicBoolean) importRunning.get(null)).set(false);
        // FileProvider keeps its roots, which lie in each test's own folders, per authority.
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Timber.uprootAll();
        // The app, its views and screens stay registered with droidparts' static EventBus.
        Field receivers = EventBus.class.getDeclaredField("eventNameToReceivers");
        receivers.setAccessible(true);
        ((Map<?, ?>) receivers.get(null)).clear();
    }
}
