/*
 * Loads the store list from the app API as a background Bolts task. The constructor builds one API
 * service over the factory's plain OkHttp client, and getStores reuses that service for every
 * call. Each call runs synchronously inside its background task and ends either with the list or
 * with a failed task.
 */
package at.billa.service.webservices.app;

import android.content.Context;

import at.billa.service.webservices.general.OkHttpClientFactory;
import at.service.rewe.appapi.api.StoresApi;
import at.service.rewe.appapi.invoker.ApiClient;
import at.service.rewe.appapi.model.Store;

import java.io.IOException;
import java.util.List;

import bolts.Task;
import retrofit2.Response;

/**
 * Fetches the stores from the app API in the background.
 */
public class StoresTask {

    private final StoresApi api;

    public StoresTask(Context context) {
        ApiClient client = new ApiClient();
        client.configureFromOkclient(OkHttpClientFactory.getInstance().getPlainOkHttpClient());
        api = client.createService(StoresApi.class);
    }

    /**
     * The task fails when the service answers with an error.
     */
    public Task<List<Store>> getStores() {
        return Task.callInBackground(() -> {
            Response<List<Store>> response = api.storesGet().execute();
            // A success without a body counts as a failure too, so a task that completes always
            // holds a non-null list.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("stores answered " + response.code());
            }
            return response.body();
        });
    }
}
