package at.billa.service.webservices.auth;

import android.content.Context;

import at.billa.service.webservices.general.AccountManagerWrapper;
import at.service.rewe.authapi.model.CustomerToken;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Answers a 401 with the signed-in customer's access token (refreshed when it expired). When the
 * server refuses a current token, it refreshes once; without a customer it gives up.
 */
public class CustomerAuthenticator implements Authenticator {

    private static CustomerAuthenticator instance;

    private final AccountManagerWrapper accountManager;

    private CustomerAuthenticator(Context context) {
        accountManager = new AccountManagerWrapper(context);
    }

    public static synchronized CustomerAuthenticator getInstance(Context context) {
        if (instance == null) {
            instance = new CustomerAuthenticator(context);
        }
        return instance;
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        CustomerToken token = accountManager.blockingGetAuthToken();
        if (token == null) {
            return null;
        }
        String sent = response.request().header("Authorization");
        if (("Bearer " + token.accessToken).equals(sent)) {
            if (response.priorResponse() != null) {
                return null;
            }
            token = accountManager.refresh(token);
            accountManager.saveToken(token);
        }
        return response.request().newBuilder().header("Authorization", "Bearer " + token.accessToken).build();
    }
}
