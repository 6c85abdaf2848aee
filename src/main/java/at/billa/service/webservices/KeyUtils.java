package at.billa.service.webservices;

import at.service.rewe.consent.model.CommunicationSettings;

/**
 * Fixed keys and defaults of the app.
 */
public class KeyUtils {

    /**
     * When true, the app opts the user in to tracking at start and hides the opt-in switch.
     */
    public static boolean forceAppTracking = false;

    /**
     * Consent values assumed while the customer's own are not known: none given.
     */
    public static CommunicationSettings defaultCommunicationSettings = new CommunicationSettings();

    /**
     * The app's client at the sign-in service.
     */
    public static final String AUTH_CLIENT_ID = "<AUTH_CLIENT_ID>";
    public static final String AUTH_CLIENT_SECRET = "<AUTH_CLIENT_SECRET>";

    /**
     * The CMS image host; an image's id is appended as it is.
     */
    public static String getBillaImagesUrl() {
        return BillaProperties.getInstance().getBaseUrl() + "images/";
    }
}
