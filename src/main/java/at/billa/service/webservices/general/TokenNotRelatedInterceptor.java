package at.billa.service.webservices.general;

import okhttp3.Interceptor;
import okhttp3.Response;

import org.droidparts.bus.EventBus;

/**
 * Reports failures that no token can mend: a server error (5xx) posts MESSAGE_NETWORK_ERROR, which
 * the screens show. Authentication (401) is left to the authenticator.
 */
public class TokenNotRelatedInterceptor {

    public static Interceptor create() {
        return chain -> {
            Response response = chain.proceed(chain.request());
            if (response.code() >= 500) {
                EventBus.postEvent("MESSAGE_NETWORK_ERROR");
            }
            return response;
        };
    }
}
