// Stand-in for Fabric Crashlytics (com.crashlytics.sdk.android:crashlytics; not served by any registry): only the members this app calls.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.beta.Beta;
import com.crashlytics.android.core.CrashlyticsCore;

import java.util.Arrays;
import java.util.Collection;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

/**
 * The Crashlytics kit: bundles {@link CrashlyticsCore}, {@link Answers} and {@link Beta}. The
 * static calls go to the core of the kit started through {@link Fabric#with}; before that they
 * are logged and dropped.
 */
public class Crashlytics extends Kit {

    static final String TAG = "Crashlytics";

    public final CrashlyticsCore core;
    public final Answers answers;
    public final Beta beta;

    private Crashlytics(CrashlyticsCore core, Answers answers, Beta beta) {
        this.core = core;
        this.answers = answers;
        this.beta = beta;
    }

    /** The started kit, or null when Fabric has not started one. */
    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    @Override
    protected Collection<? extends Kit> getKits() {
        return Arrays.asList(core, answers, beta);
    }

    public static void setString(String key, String value) {
        CrashlyticsCore core = startedCore("setString " + key);
        if (core != null) {
            core.setString(key, value);
        }
    }

    public static void setBool(String key, boolean value) {
        CrashlyticsCore core = startedCore("setBool " + key);
        if (core != null) {
            core.setBool(key, value);
        }
    }

    public static void logException(Throwable throwable) {
        CrashlyticsCore core = startedCore("logException " + throwable);
        if (core != null) {
            core.logException(throwable);
        }
    }

    private static CrashlyticsCore startedCore(String call) {
        Crashlytics instance = getInstance();
        if (instance == null) {
            Log.w(TAG, "Crashlytics is not started (Fabric.with); dropping " + call);
            return null;
        }
        return instance.core;
    }

    public static class Builder {
        private CrashlyticsCore core;
        private Answers answers;
        private Beta beta;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Builder answers(Answers answers) {
            this.answers = answers;
            return this;
        }

        public Builder beta(Beta beta) {
            this.beta = beta;
            return this;
        }

        /** Missing parts get defaults: an enabled core, a plain Answers and a plain Beta. */
        public Crashlytics build() {
            return new Crashlytics(
                    core != null ? core : new CrashlyticsCore.Builder().build(),
                    answers != null ? answers : new Answers(),
                    beta != null ? beta : new Beta());
        }
    }
}
