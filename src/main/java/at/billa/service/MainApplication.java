package at.billa.service;

import android.app.ActivityManager;
import android.content.Context;

import androidx.multidex.MultiDex;

import app.AppModule;
import app.analytics.Analytics;
import app.di.AppComponent;
import app.di.AppComponentHolder;
import app.ui.CrashlyticsLogTree;

import at.billa.service.database.Migration;
import at.billa.service.importer.login.LoginHelper;
import at.billa.service.pushnotification.OneSignalNotificationOpenedHandler;
import at.billa.service.utils.RouterConfig;
import at.billa.service.utils.Tracker;
import at.billa.service.webservices.KeyUtils;

import digital.riag.appsolution.common.userdata.UserDataUpdater;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.beta.Beta;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

import org.droidparts.AbstractApplication;
import org.droidparts.Injector;
import org.droidparts.annotation.bus.ReceiveEvents;
import org.droidparts.bus.EventBus;

import timber.log.Timber;

public class MainApplication extends AbstractApplication implements AppComponentHolder {

    private AppComponent appComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Usually done by Firebase's init provider before onCreate; hosts that start no providers
        // (Robolectric) need it here, before the crash reporting that logs to it. It returns the
        // existing app when there is one.
        FirebaseApp.initializeApp(this);
        // Crash reporting is set up first so failures in the later start-up steps get reported.
        setupCrashlytics();

        // The shopping list's product events go to the app's tracker.
        Analytics.INSTANCE.setTracker(Tracker.getInstance(this));

        if (KeyUtils.forceAppTracking) {
            Tracker.getInstance(this).setOptSetting(true);
        }

        Injector.inject(this, this);
        EventBus.registerAnnotatedReceiver(this);

        configureRouter();

        Migration migration = new Migration(this);
        migration.execute();

        // OneSignal Initialization
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        OneSignal.Builder builder = OneSignal.startInit(this);
        // Notifications that arrive while the app is in the foreground still appear as system
        // notifications.
        builder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        builder.unsubscribeWhenNotificationsAreDisabled(true);
        builder.setNotificationOpenedHandler(new OneSignalNotificationOpenedHandler(getApplicationContext()));

        // The builder settings only take effect here, so every setter must be called before
        // init().
        builder.init();

        FirebaseAnalytics.getInstance(this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        // The signed-in customer is refreshed at every start.
        new UserDataUpdater().initialize(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can be loaded by the time
        // onCreate runs.
        MultiDex.install(this);
    }

    private void setupCrashlytics() {
        CrashlyticsCore core = new CrashlyticsCore.Builder().disabled(false).build();
        Crashlytics crashlyticsKit = new Crashlytics.Builder().beta(new Beta()).answers(new Answers()).core((core)).build();
        Fabric.with(new Fabric.Builder(this).kits(crashlyticsKit).build());
        // Log lines of INFO and above reach Firebase Crashlytics.
        Timber.plant(new CrashlyticsLogTree());
        setCrashlyticsState();
    }

    /**
     * Adds the device memory class to crash reports. Any exception is swallowed so this can never
     * stop app start.
     */
    private void setCrashlyticsState() {
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            Crashlytics.setString("MemoryClass", activityManager.getMemoryClass() + " MB");
            Crashlytics.setString("LargeMemoryClass", activityManager.getLargeMemoryClass() + " MB");
        } catch (Exception e) {
        }
    }

    /**
     * The services of the other-version screens, made on first use.
     */
    @Override
    public synchronized AppComponent getAppComponent() {
        if (appComponent == null) {
            appComponent = new AppComponent(new AppModule(this));
        }
        return appComponent;
    }

    private void configureRouter() {
        RouterConfig.getInstance().setup(this);
    }

    /**
     * Posted when the sign-in can no longer be renewed (refresh token lapsed or refused): the
     * sign-in ends as on a manual logout.
     */
    @ReceiveEvents(name = "MESSAGE_LOGIN_STATE_LOGOUT")
    private void onLoginLost() {
        LoginHelper.getInstance(this).logout();
    }
}
