package at.billa.service.webservices;

/**
 * Settings of the backends. All of them live under one base URL, the system property
 * "billa.backend.url"; without it, the backend stand-in on this machine (port 8080).
 */
public class BillaProperties {

    private static final BillaProperties INSTANCE = new BillaProperties();

    public static BillaProperties getInstance() {
        return INSTANCE;
    }

    /**
     * The base URL, always ending in "/".
     */
    public String getBaseUrl() {
        String url = System.getProperty("billa.backend.url", "http://127.0.0.1:8080/");
        return url.endsWith("/") ? url : url + "/";
    }

    public String getUrlWebserviceForgotPassword() {
        return getBaseUrl() + "web/forgot-password";
    }

    /**
     * Campaign ids of the vouchers that are valid for the current month.
     */
    public String[] getVoucherIds() {
        return new String[]{"MONTH"};
    }

    public String getPermanentRoundPoolId() {
        return "2001";
    }

    public String getRounderPoolId() {
        return "2002";
    }
}
