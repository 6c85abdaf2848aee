package at.billa.service.webservices.auth;

import android.content.Context;

import at.billa.service.webservices.general.AccountManagerWrapper;
import at.service.rewe.authapi.model.CustomerToken;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.droidparts.bus.EventBus;

/**
 * Answers a 401 with the signed-in customer's access token (refreshed when it expired). When the
 * server refuses a current token, it refreshes once; without a customer it gives up. A refresh that
 * the server refuses ends the sign-in.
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
            // The first try of a call carries no token; a token in the try before this one means
            // the refused token is the one just refreshed.
            Response prior = response.priorResponse();
            if (prior != null && prior.request().header("Authorization") != null) {
                return null;
            }
            try {
                token = accountManager.refresh(token);
            } catch (Exception e) {
                accountManager.removeToken();
                EventBus.postEvent("MESSAGE_LOGIN_STATE_LOGOUT");
                return null;
            }
            accountManager.saveToken(token);
        }
        return response.request().newBuilder().header("Authorization", "Bearer " + token.accessToken).build();
    }
}
