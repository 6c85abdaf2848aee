// Stand-in for the Fabric SDK (io.fabric.sdk.android; not served by any registry): only the members this app calls.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide kit registry. {@code Fabric.with(new Fabric.Builder(context).kits(...).build())}
 * starts the kits (bundled kits first) and remembers them, so a kit class can be looked up with
 * {@link #getKit}. Only the first call to {@code with} takes effect, later ones are logged and
 * ignored.
 */
public class Fabric {

    static final String TAG = "Fabric";

    private static volatile Fabric singleton;

    private final Context context;
    private final Map<Class<? extends Kit>, Kit> kits;

    private Fabric(Context context, Map<Class<? extends Kit>, Kit> kits) {
        this.context = context;
        this.kits = kits;
    }

    /** Starts the kits of fabric and makes it the process-wide instance; returns that instance. */
    public static Fabric with(Fabric fabric) {
        synchronized (Fabric.class) {
            if (singleton != null) {
                Log.w(TAG, "Fabric is already initialized; ignoring another with() call");
                return singleton;
            }
            for (Kit kit : fabric.kits.values()) {
                kit.start(fabric.context);
            }
            singleton = fabric;
        }
        Log.i(TAG, "Initialized with kits " + fabric.kits.keySet());
        return fabric;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }

    /** The started kit of the given class (a bundled kit counts too), or null. */
    public static <T extends Kit> T getKit(Class<T> kitClass) {
        Fabric fabric = singleton;
        return fabric == null ? null : kitClass.cast(fabric.kits.get(kitClass));
    }

    public static class Builder {
        private final Context context;
        private final List<Kit> kits = new ArrayList<>();

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null");
            }
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
        }

        public Builder kits(Kit... kits) {
            this.kits.addAll(Arrays.asList(kits));
            return this;
        }

        public Fabric build() {
            // Bundled kits come before the kit that bundles them, so they start first.
            Map<Class<? extends Kit>, Kit> all = new LinkedHashMap<>();
            for (Kit kit : kits) {
                collect(kit, all);
            }
            return new Fabric(context, Collections.unmodifiableMap(all));
        }

        private static void collect(Kit kit, Map<Class<? extends Kit>, Kit> into) {
            for (Kit child : kit.getKits()) {
                collect(child, into);
            }
            if (!into.containsKey(kit.getClass())) {
                into.put(kit.getClass(), kit);
            }
        }
    }
}
