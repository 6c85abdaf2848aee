/*
 * Lets OkHttp retry a request refused with 401, setting the app's client token from
 * ClientTokenProvider as bearer.
 */
package at.billa.service.webservices.auth;

import android.content.Context;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Answers a 401 with the app's client token; gives up when that token was refused too.
 */
public class ClientAuthenticator implements Authenticator {

    private final ClientTokenProvider provider;

    public ClientAuthenticator(Context context) {
        provider = ClientTokenProvider.getInstance(context);
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        String sent = response.request().header("Authorization");
        String current = "Bearer " + provider.getClientToken().accessToken;
        // Example: a request sent without a token, or with an old one, is retried with the current
        // token. If the current token was refused on a first try, the cached token is dropped and
        // a new one is fetched. If it was refused on a retry, null ends the retries and the 401
        // reaches the caller.
        if (current.equals(sent)) {
            if (response.priorResponse() != null) {
                return null;
            }
            provider.invalidate();
            current = "Bearer " + provider.getClientToken().accessToken;
        }
        return response.request().newBuilder().header("Authorization", current).build();
    }
}
