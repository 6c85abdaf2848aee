/*
 * Reads CMS folders and pages by numeric id as background Bolts tasks. Each CmsTask instance
 * builds one Retrofit service over the plain OkHttp client. Both getters run their call through
 * body, which turns any error status or empty answer into a failed task.
 */
package at.billa.service.webservices.cms;

import at.billa.service.webservices.BillaProperties;
import at.billa.service.webservices.general.OkHttpClientFactory;
import at.service.rewe.cms.model.Page;
import at.service.rewe.cms.model.PaginatedPages;

import java.io.IOException;

import bolts.Task;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Reads folders and pages of the CMS in the background.
 */
public class CmsTask {

    /**
     * The id fills the path segment: getFolder(12) requests cms/folders/12 below the base URL.
     */
    interface ICmsApi {
        @GET("cms/folders/{id}")
        Call<PaginatedPages> getFolder(@Path("id") int id);

        @GET("cms/pages/{id}")
        Call<Page> getPage(@Path("id") int id);
    }

    /**
     * The service is built when the instance is created, so it uses the base URL property of that
     * moment; a later change of billa.backend.url reaches only new instances.
     */
    private final ICmsApi api = new Retrofit.Builder()
            .baseUrl(BillaProperties.getInstance().getBaseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .client(OkHttpClientFactory.getInstance().getPlainOkHttpClient())
            .build()
            .create(ICmsApi.class);

    public Task<PaginatedPages> getFoldersForId(final int id) {
        return Task.callInBackground(() -> body(api.getFolder(id)));
    }

    public Task<Page> getPagesForId(final int id) {
        return Task.callInBackground(() -> body(api.getPage(id)));
    }

    /**
     * The body of a successful answer; any other answer fails the task.
     */
    private static <T> T body(Call<T> call) throws IOException {
        Response<T> response = call.execute();
        if (!response.isSuccessful() || response.body() == null) {
            // The message carries the status and the full request URL, so a failed task names the
            // folder or page that failed.
            throw new IOException("CMS answered " + response.code() + " for " + call.request().url());
        }
        return response.body();
    }
}
