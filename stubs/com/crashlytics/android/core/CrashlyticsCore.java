// Stand-in for Fabric Crashlytics core (com.crashlytics.sdk.android; not served by any registry): only the members this app calls.
package com.crashlytics.android.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.fabric.sdk.android.Kit;

/**
 * The crash-report kit. Nothing is sent anywhere: custom keys and logged exceptions are kept in
 * memory (readable through {@link #getKeys()} and {@link #getLoggedExceptions()}) and written to
 * the Android log. A core built with {@code disabled(true)} drops everything.
 */
public class CrashlyticsCore extends Kit {

    static final String TAG = "CrashlyticsCore";

    private final boolean disabled;
    private final Map<String, String> keys = new LinkedHashMap<>();
    private final List<Throwable> loggedExceptions = new ArrayList<>();

    CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:crashlytics-core";
    }

    @Override
    protected void onStart() {
        Log.i(TAG, disabled ? "Crash reporting disabled" : "Crash reporting enabled (kept in memory)");
    }

    public boolean isDisabled() {
        return disabled;
    }

    /** Sets a custom key attached to later reports; a null value removes the key. */
    public synchronized void setString(String key, String value) {
        if (disabled || key == null) {
            return;
        }
        if (value == null) {
            keys.remove(key);
        } else {
            keys.put(key, value);
        }
        Log.d(TAG, "key " + key + " = " + value);
    }

    public void setBool(String key, boolean value) {
        setString(key, Boolean.toString(value));
    }

    /** Records a caught exception as a non-fatal report. */
    public synchronized void logException(Throwable throwable) {
        if (disabled || throwable == null) {
            return;
        }
        loggedExceptions.add(throwable);
        Log.w(TAG, "Non-fatal exception, keys " + keys, throwable);
    }

    public synchronized Map<String, String> getKeys() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(keys));
    }

    public synchronized List<Throwable> getLoggedExceptions() {
        return Collections.unmodifiableList(new ArrayList<>(loggedExceptions));
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
