/*
 * Sends Adobe Analytics screen-view states through a lazily created, synchronized singleton. Each
 * call prefixes the screen name, adds fixed build and version metadata, and passes the same name
 * as both the state and page.name.
 */
package at.billa.service.tracking;

import android.content.Context;

import com.adobe.mobile.Analytics;

import java.util.HashMap;

public class AdobeTracking {

    private String PAGE_NAME_PREFIX = "billa-%id%-app:";

    private static AdobeTracking INSTANCE = null;

    AdobeTracking(Context context) {

    }

    /**
     * The context matters only on the first call; later calls return the first instance whatever
     * context they pass.
     */
    public static synchronized AdobeTracking getInstance(Context context) {

        if (INSTANCE == null) {
            INSTANCE = new AdobeTracking(context);
        }

        return INSTANCE;
    }

    public void pushOpenScreenEvent(String name, String pageType) {
        // Example: name "home" becomes "billa-bg-app:home", since %id% in the prefix is replaced
        // with bg on every call.
        name = PAGE_NAME_PREFIX.replace("%id%", "bg") + name;

        HashMap<String, Object> data = getDefaultParameters();
        data.put("event.content", "view");
        data.put("page.name", name);
        data.put("page.type", pageType);
        Analytics.trackState(name, data);
    }

    private HashMap<String, Object> getDefaultParameters() {

        HashMap<String, Object> data = new HashMap<>();
        data.put("meta.buildnr", 62);
        data.put("meta.versionnr", "2.3.3");


        return data;
    }
}
