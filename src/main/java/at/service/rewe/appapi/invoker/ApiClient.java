/*
 * Builds Retrofit services for the "app/v1" path of the configured base URL. The constructor
 * prepares a Gson with a fixed date pattern, an empty OkHttp builder, and a Retrofit builder with
 * scalar and Gson converters. configureFromOkclient can replace the OkHttp builder with one
 * derived from an existing client. createService builds from whatever builder is current at that
 * moment, so configuration must come before createService.
 */
package at.service.rewe.appapi.invoker;

import at.billa.service.webservices.BillaProperties;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {

    /**
     * Insertion-ordered, so interceptors are added in the order they were registered; it starts
     * empty.
     */
    private Map<String, Interceptor> apiAuthorizations;

    private OkHttpClient.Builder okBuilder;

    private Retrofit.Builder adapterBuilder;

    public ApiClient() {
        apiAuthorizations = new LinkedHashMap<>();
        createDefaultAdapter();
    }

    public void createDefaultAdapter() {

        // The pattern has no zone, so dates are parsed and formatted in the device's default time
        // zone.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create();

        okBuilder = new OkHttpClient.Builder();


        // Retrofit requires a base URL that ends in "/". The host is the backends' setting.
        String baseUrl = BillaProperties.getInstance().getBaseUrl() + "app/v1" + "/";

        adapterBuilder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonCustomConverterFactory.create(gson));
    }

    public <S> S createService(Class<S> serviceClass) {
        // Each call builds a new OkHttpClient and Retrofit from the current builders.
        Retrofit adapter = adapterBuilder.client(okBuilder.build()).build();
        return adapter.create(serviceClass);
    }

    public void addAuthsToOkBuilder(OkHttpClient.Builder okBuilder) {

        Collection<Interceptor> values = apiAuthorizations.values();

        for (Interceptor apiAuthorization : values) {
            okBuilder.addInterceptor(apiAuthorization);
        }
    }

    /**
     * Configures from an existing OkClient.
     *
     * @param client Existing OkClient.
     */
    public void configureFromOkclient(OkHttpClient client) {

        // newBuilder copies the client's settings and shares its connection pool and dispatcher,
        // so services created afterwards reuse them.
        okBuilder = client.newBuilder();
        addAuthsToOkBuilder(okBuilder);
    }
}
