// Stand-in for Fabric Answers (com.crashlytics.sdk.android:answers; not served by any registry): only the members this app calls.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

/** The Answers analytics kit; the app only bundles it into Crashlytics, so it records nothing. */
public class Answers extends Kit {

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:answers";
    }
}
