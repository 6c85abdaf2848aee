// Stand-in for Fabric Beta (com.crashlytics.sdk.android:beta; not served by any registry): only the members this app calls.
package com.crashlytics.android.beta;

import io.fabric.sdk.android.Kit;

/** The Beta distribution kit; the app only bundles it into Crashlytics, so it does nothing else. */
public class Beta extends Kit {

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:beta";
    }
}
