/*
 * Stores the customer token in the private "token" preferences file and hands out a usable access
 * token, refreshing it when needed. saveToken writes the serialized token, absolute access and
 * refresh expiry times, and the customer id in default preferences. blockingGetAuthToken reads the
 * token back and returns it while fresh, or refreshes it through the auth API when only the access
 * token has lapsed. When the refresh token has lapsed or refreshing fails, it posts
 * "MESSAGE_LOGIN_STATE_LOGOUT" and returns null. A static lock serializes these checks across all
 * instances, so concurrent callers do not refresh at the same time.
 */
package at.billa.service.webservices.general;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import at.billa.service.webservices.auth.ApiUtils;
import at.billa.service.webservices.auth.AuthApiProvider;
import at.billa.service.webservices.auth.ClientTokenProvider;
import at.service.rewe.authapi.model.CustomerToken;

import bolts.Task;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.droidparts.bus.EventBus;
import org.droidparts.util.L;

import solid.functions.Func1;

import timber.log.Timber;

public class AccountManagerWrapper {

    private static final Object lock = new Object();

    private Gson gson = new Gson();

    private Context context;

    private ClientTokenProvider clientTokenProvider;

    private SharedPreferences preferences;

    /**
     * One editor is created once and reused for every write; each write chain ends in apply, which
     * commits asynchronously.
     */
    private SharedPreferences.Editor editor;

    public AccountManagerWrapper(Context context) {
        this.context = context;

        clientTokenProvider = ClientTokenProvider.getInstance(context);
        preferences = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public CustomerToken peekAuthToken() {
        return getCachedToken();
    }

    public boolean isExistAccount() {
        return preferences.contains("token");
    }

    /**
     * Runs blockingGetAuthToken on a Bolts background thread and hands its result, which may be
     * null, to the continuation; onSuccess skips the continuation if the task faulted, and the
     * continuation's return value is discarded.
     */
    public void peekAuthTokenAsync(Func1<CustomerToken, CustomerToken> taskContinuation) {
        Task.callInBackground(this::blockingGetAuthToken).onSuccess(task -> taskContinuation.call(task.getResult()));
    }

    public CustomerToken blockingGetAuthToken() {

        // The exception is only logged to capture the caller's stack trace; nothing is thrown.
        Timber.e(new Exception("blockingGetAuthToken was called from"));

        synchronized (lock) {

            CustomerToken result = getCachedToken();

            // A missing "expires" entry defaults to the current time, and now < now is false, so a
            // token without a stored expiry counts as fresh.
            boolean isExpired = isExpired();

            if (result == null || isExpired) {

                // No stored token means there is nothing to refresh, so null is returned without
                // posting a logout event.
                if (result == null) {
                    return null;
                }

                if (isRefreshExpired()) {

                    removeToken();

                    L.d("MESSAGE_LOGIN_STATE_LOGOUT");
                    EventBus.postEvent("MESSAGE_LOGIN_STATE_LOGOUT");
                    Timber.e(new Exception("refresh token expired"));
                    return null;
                } else {

                    try {

                        // Refresh and save both happen under the static lock, so a caller waiting
                        // on it afterwards reads the new token and its new expiry instead of
                        // refreshing a second time.
                        CustomerToken newToken = refresh(result);
                        saveToken(newToken);

                        L.d("token: refresh access token");

                        return newToken;
                    } catch (Exception e) {
                        L.d("token: COULD NOT refresh access token");
                        L.e(e);
                        EventBus.postEvent("MESSAGE_LOGIN_STATE_LOGOUT");
                        L.d("MESSAGE_LOGIN_STATE_LOGOUT");
                        Timber.e(new Exception("COULD NOT refresh access token", e));
                        return null;
                    }
                }

            } else {

                return result;
            }
        }
    }

    public void removeToken() {

        Timber.e(new Exception("removeToken was called from"));

        editor.remove("token").remove("expires").remove("refresh_expires").apply();
    }

    public void removeCustomerID() {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .remove("USER_ID")
                .apply();
    }

    public synchronized CustomerToken refresh(CustomerToken customerToken) throws IOException {

        String clientToken = clientTokenProvider.getClientToken().accessToken;

        L.d("token: refreshToken before request present = " + (customerToken.refreshToken != null));

        // The authorization value joins the client access token and the customer's refresh token;
        // with client token "abc" and refresh token "xyz" it becomes "bearer abc;xyz".
        clientToken = "bearer " + clientToken + ";" + customerToken.refreshToken;

        CustomerToken result = AuthApiProvider.forClientToken(this.context)
                .authCustomerTokenRefresh(clientToken, "refresh_token",
                        ApiUtils.getCorrelationId(), customerToken.refreshToken)
                .execute()
                .body();

        L.d("token: refreshToken after request present = " + (result.refreshToken != null));

        return result;
    }

    private boolean isExpired() {

        long currentTimeMillis = System.currentTimeMillis();
        long expires = preferences.getLong("expires", currentTimeMillis);

        L.d("token: token expire in = " + (expires - currentTimeMillis));
        return expires < currentTimeMillis;
    }

    private boolean isRefreshExpired() {

        long currentTimeMillis = System.currentTimeMillis();
        long expires = preferences.getLong("refresh_expires", currentTimeMillis);

        L.d("token: refreshToken expire  in = " + (expires - currentTimeMillis));
        return expires < currentTimeMillis;
    }

    public synchronized void saveToken(CustomerToken token) {

        String serialized = gson.toJson(token);

        // Expiries are stored as absolute epoch milliseconds, 30 seconds early, so the token is
        // refreshed just before the server would reject it; accessTokenExpiresIn 3600 saved at
        // time T gives T + 3,570,000 ms.
        long expires = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(token.accessTokenExpiresIn - 30);
        long refreshExpires = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(token.refreshTokenExpiresIn - 30);

        editor.putString("token", serialized)
                .putLong("expires", expires)
                .putLong("refresh_expires", refreshExpires)
                .apply();

        // The customer id lives in default preferences under "USER_ID", apart from the token file,
        // so removeToken leaves it and only removeCustomerID clears it.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt("USER_ID", token.customerId)
                .apply();
    }

    private synchronized CustomerToken getCachedToken() {

        String serialized = preferences.getString("token", null);

        if (serialized == null) {
            return null;
        }

        try {
            return gson.fromJson(serialized, CustomerToken.class);
        } catch (Exception e) {
            // A stored token that cannot be parsed is reported as a logout and treated as absent,
            // but its preference entry is left in place.
            EventBus.postEvent("MESSAGE_LOGIN_STATE_LOGOUT");
            Timber.e(new Exception("exception while trying to deserialize token t", e));
            L.e(e);
            return null;
        }
    }
}
