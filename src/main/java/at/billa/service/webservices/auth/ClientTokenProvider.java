/*
 * Caches the app's own token from the client-credentials grant in one process-wide instance.
 * getClientToken fetches a token when none is held or the held one is due; invalidate drops it, so
 * the next call fetches again. Both methods are synchronized on the instance, so callers on
 * several threads wait for one fetch instead of each starting its own.
 */
package at.billa.service.webservices.auth;

import android.content.Context;

import at.billa.service.webservices.KeyUtils;
import at.service.rewe.authapi.model.CustomerToken;

import java.io.IOException;

import retrofit2.Response;

/**
 * The app's own access token at the sign-in service (client credentials), kept until it expires.
 */
public class ClientTokenProvider {

    private static ClientTokenProvider instance;

    private final Context context;
    private CustomerToken token;
    private long expires;

    private ClientTokenProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ClientTokenProvider getInstance(Context context) {
        if (instance == null) {
            instance = new ClientTokenProvider(context);
        }
        return instance;
    }

    /**
     * When a fetch is due, this blocks on the network and holds the instance lock until the answer
     * arrives.
     */
    public synchronized CustomerToken getClientToken() throws IOException {
        if (token == null || System.currentTimeMillis() >= expires) {
            Response<CustomerToken> response = AuthApiProvider.forClientToken(context)
                    .authClientToken("client_credentials", KeyUtils.AUTH_CLIENT_ID, KeyUtils.AUTH_CLIENT_SECRET)
                    .execute();
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("client token refused: " + response.code());
            }
            token = response.body();
            // The cache ends 30 seconds before the server's lifetime: for accessTokenExpiresIn
            // 3600, the token is reused for 3570 seconds.
            expires = System.currentTimeMillis() + (token.accessTokenExpiresIn - 30) * 1000L;
        }
        return token;
    }

    /**
     * Forgets the token, e.g. after the server refused it.
     */
    public synchronized void invalidate() {
        // Only the token is cleared; a null token alone makes the next getClientToken fetch,
        // whatever value expires holds.
        token = null;
    }
}
