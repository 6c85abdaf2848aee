// Stand-in for the Fabric SDK (io.fabric.sdk.android; not served by any registry): only the members this app calls.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Collection;
import java.util.Collections;

/** A component that {@link Fabric#with} starts. A kit may bundle other kits, which start first. */
public abstract class Kit {

    private Context context;
    private boolean started;

    /** Short name used in log lines, e.g. "com.crashlytics.sdk.android:crashlytics". */
    public abstract String getIdentifier();

    /** Kits bundled in this one; Fabric starts them before this kit. */
    protected Collection<? extends Kit> getKits() {
        return Collections.emptyList();
    }

    /** Called once by Fabric, with the application context already set. */
    protected void onStart() {
    }

    /** The application context, or null before Fabric started this kit. */
    public Context getContext() {
        return context;
    }

    public boolean isStarted() {
        return started;
    }

    final void start(Context applicationContext) {
        if (started) {
            return;
        }
        context = applicationContext;
        started = true;
        onStart();
    }
}
