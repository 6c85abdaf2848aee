/*
 * Retrofit declaration of the app API's store list, resolved against the client's base URL.
 */
package at.service.rewe.appapi.api;

import at.service.rewe.appapi.model.Store;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface StoresApi {
    /**
     * All stores
     */
    @GET("stores")
    Call<List<Store>> storesGet();
}
