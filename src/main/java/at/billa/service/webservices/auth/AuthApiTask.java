/*
 * Signs a customer in with email and password as a background Bolts task. The login first gets the
 * app's client token from ClientTokenProvider, which either returns a cached token or fetches one.
 * It then sends the password grant with that token as bearer. Both network calls run one after the
 * other on the same background thread.
 */
package at.billa.service.webservices.auth;

import android.content.Context;

import at.service.rewe.authapi.model.CustomerToken;

import java.io.IOException;

import bolts.Task;
import retrofit2.Response;

/**
 * Signs a customer in at the sign-in service.
 */
public class AuthApiTask {

    private static AuthApiTask instance;

    private final Context context;

    private AuthApiTask(Context context) {
        // Only the application context is kept, because the single static instance lives as long
        // as the process.
        this.context = context.getApplicationContext();
    }

    public static synchronized AuthApiTask getInstance(Context context) {
        if (instance == null) {
            instance = new AuthApiTask(context);
        }
        return instance;
    }

    /**
     * The customer's tokens; the task fails when the credentials are refused or the service can't
     * be reached.
     */
    public Task<CustomerToken> login(final String email, final String password) {
        return Task.callInBackground(() -> {
            String clientToken = ClientTokenProvider.getInstance(context).getClientToken().accessToken;
            Response<CustomerToken> response = AuthApiProvider.forClientToken(context)
                    .authCustomerToken("Bearer " + clientToken, "password", email, password)
                    .execute();
            // A refused login becomes an IOException with the status code, which fails the task; a
            // failure to get the client token fails the task the same way.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("login refused: " + response.code());
            }
            return response.body();
        });
    }
}
