/*
 * Wraps the Adobe Mobile SDK in a process-wide singleton. Construction hands the SDK the
 * application context, and activity hooks start and pause lifecycle collection. The privacy status
 * switches between opt-in and opt-out. Screen events go through AdobeTracking, while actions go
 * straight to Analytics.
 */
package at.billa.service.utils;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

import at.billa.service.tracking.AdobeTracking;

import com.adobe.mobile.Config;
import com.adobe.mobile.MobilePrivacyStatus;

/**
 * Class to manage the tracking events
 */
public class Tracker {
    private static volatile Tracker INSTANCE;
    private Context context;

    /**
     * Double-checked locking on the volatile field creates one instance; the context passed on
     * later calls is ignored.
     */
    public static Tracker getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (Tracker.class) {
                if (INSTANCE == null) {
                    INSTANCE = new Tracker(context);
                }
            }
        }
        return INSTANCE;
    }

    private Tracker(Context context) {
        this.context = context.getApplicationContext();
        Config.setContext(context.getApplicationContext());
    }

    public void trackActivityStart(Activity context) {
        Config.collectLifecycleData(context);
    }

    public void trackActivityStop(Activity context) {
        Config.pauseCollectingLifecycleData();
    }

    /**
     * Set the Adobe privacy status to opt-in or opt-out
     */
    public void setOptSetting(boolean value) {
        if (value) {
            Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN);
        } else {
            Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT);
        }
    }

    /**
     * Get the boolean value for tracking status
     * @return true if tracking is enabled otherwise false
     */
    public boolean getTrackingStatus()
    {
        // Any status other than opt-in reads as false.
        return (Config.getPrivacyStatus().name().equals("MOBILE_PRIVACY_STATUS_OPT_IN"));
    }

    public void trackScreen(String screenName, String productCategory){
        AdobeTracking.getInstance(context).pushOpenScreenEvent(screenName, productCategory);
    }

    public void trackAction(String action, Map<String, Object> data) {
        com.adobe.mobile.Analytics.trackAction(action, data);
    }

}
