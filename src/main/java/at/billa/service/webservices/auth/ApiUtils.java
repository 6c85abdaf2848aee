package at.billa.service.webservices.auth;

import java.util.UUID;

public class ApiUtils {

    /**
     * A new id for each call, so the sign-in service can tell calls apart in its logs.
     */
    public static String getCorrelationId() {
        return UUID.randomUUID().toString();
    }
}
