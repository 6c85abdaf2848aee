/*
 * Handles taps on OneSignal push notifications by reading the notification's launch URL. A fixed
 * set of app-scheme URLs is mapped to in-app screen paths and handed to RouterConfig. Any other
 * non-null URL is opened with an ACTION_VIEW intent. The context given at construction is used on
 * both paths.
 */
package at.billa.service.pushnotification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import at.billa.service.utils.RouterConfig;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.droidparts.util.L;

public class OneSignalNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

    private Context context;

    public OneSignalNotificationOpenedHandler (Context context) {
        this.context = context;
    }

    /**
     * Called when a notification is opened; routes known launch URLs in-app and opens any other URL externally.
     *
     * @param result The message from the OneSignal in Notification Object instance
     */
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        OSNotificationAction.ActionType actionType = result.action.type;
        String url = result.notification.payload.launchURL;

        if (null == url) {
            // link is null so do nothing
            return;
        }
        L.i("XXX" + url);

        String screen = null;
        switch (url) {

            case "billabg://flyer":
                screen = "inapp/flyer";
                break;
            case "billabg://vtc/overview":
                screen = "inapp/vtc";
                break;
            case "billabg://vtc/bons":
                screen = "inapp/vtc/voucher/false";
                break;

            case "billabg://vtc/advantages":
                screen = "inapp/vtc/advantages";
                break;

            case "billabg://vtc/account":
                screen = "inapp/account";
                break;

            // Any URL outside the table is handed to whatever app handles it. NEW_TASK is set
            // because the stored context need not be an activity. A failure, such as no app
            // matching the URL, is printed and swallowed.
            default:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning here means the routing call below runs only for the mapped cases,
                // where screen has been set.
                return;

        }

        RouterConfig.getInstance().openFromNotification(context, screen);
    }

}
