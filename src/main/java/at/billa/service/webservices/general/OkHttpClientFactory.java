/*
 * Holds the app-wide OkHttpClient instances, building each on first request and then sharing it.
 * The customer-auth client attaches CustomerAuthenticator and the TokenNotRelatedInterceptor
 * network interceptor. The client-auth client attaches ClientAuthenticator. Both log requests at
 * BASIC level, while getPlainOkHttpClient builds a fresh client without authentication on each
 * call. All three use two-minute connect, read and write timeouts and retry on connection failure.
 */
package at.billa.service.webservices.general;

import android.content.Context;

import at.billa.service.webservices.auth.ClientAuthenticator;
import at.billa.service.webservices.auth.CustomerAuthenticator;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class OkHttpClientFactory {

    /**
     * Created in a static initializer, so getInstance never returns null.
     */
    private static final OkHttpClientFactory INSTANCE;

    static {
        INSTANCE = new OkHttpClientFactory();
    }

    private OkHttpClient customerAuth;

    private OkHttpClient clientAuth;

    private OkHttpClientFactory() {
    }

    /**
     * Synchronized on the singleton, so concurrent first calls build only one client; only the
     * first caller's context reaches the authenticator, and later contexts are ignored.
     */
    public synchronized OkHttpClient getOkClientWithCustomerAuth(Context context) {

        if (customerAuth == null) {

            OkHttpClient client = new OkHttpClient();

            OkHttpClient.Builder builder = client.newBuilder();

            // The application context is used so the long-lived authenticator does not hold on to
            // an Activity.
            CustomerAuthenticator authenticator = CustomerAuthenticator.getInstance(context.getApplicationContext());

            builder.authenticator(authenticator);

            builder.connectTimeout(2, TimeUnit.MINUTES);
            builder.readTimeout(2, TimeUnit.MINUTES);
            builder.writeTimeout(2, TimeUnit.MINUTES);
            builder.retryOnConnectionFailure(true);

            // As a network interceptor it runs only for requests that actually reach the network,
            // and it sees each redirect and retry, unlike the application-level logging
            // interceptor.
            builder.addNetworkInterceptor(TokenNotRelatedInterceptor.create());

            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            builder.addInterceptor(loggingInterceptor);

            customerAuth = builder.build();

            return customerAuth;
        }

        return customerAuth;
    }


    public static OkHttpClientFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Not cached, unlike the other two getters: every call returns a new client with its own
     * connection pool.
     */
    public synchronized OkHttpClient getPlainOkHttpClient() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(2, TimeUnit.MINUTES);
        builder.readTimeout(2, TimeUnit.MINUTES);
        builder.writeTimeout(2, TimeUnit.MINUTES);
        builder.retryOnConnectionFailure(true);
        return builder.build();
    }

    public synchronized OkHttpClient getOkClientWithClientAuth(Context context) {

        if (clientAuth == null) {

            OkHttpClient client = new OkHttpClient();

            OkHttpClient.Builder builder = client.newBuilder();

            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            builder.addInterceptor(loggingInterceptor);

            builder.connectTimeout(2, TimeUnit.MINUTES);
            builder.readTimeout(2, TimeUnit.MINUTES);
            builder.writeTimeout(2, TimeUnit.MINUTES);
            builder.retryOnConnectionFailure(true);

            // OkHttp consults the authenticator when a response comes back 401, to supply
            // credentials for a retry.
            ClientAuthenticator clientAuthenticator = new ClientAuthenticator(context.getApplicationContext());
            builder.authenticator(clientAuthenticator);

            clientAuth = builder.build();
        }

        return clientAuth;
    }
}
