/*
 * Exercises the API client's OkHttp interceptors and authenticator against a MockWebServer on a
 * local port. Each test points the backend URL property at that port, builds a client with the
 * handler under test and queues canned responses. It then reads the recorded requests back in the
 * order they arrived. The shared account manager holds the session id that the cookie handler
 * writes and the unauthorized handler clears.
 */
package auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import account.AccountManager;
import at.billa.service.BackendTest;
import at.billa.service.importer.login.LoginHelper;
import config.BaseUrlProviderImpl;
import devsettings.DeveloperSettingsRepo;
import data.SessionDataStore;
import usecase.DeleteUserDataUseCase;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The OkHttp handlers of the API client, against a server on this machine as the API's base URL. */
public class ApiHandlersTest extends BackendTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer api = new MockWebServer();
    /**
     * Built before any test sets the backend property, so each test calls getBaseUrl only after
     * useApi.
     */
    private final BaseUrlProviderImpl baseUrl = new BaseUrlProviderImpl(new DeveloperSettingsRepo(context));
    /**
     * Holds the session id that the interceptors write and clear and that the assertions inspect.
     */
    private final AccountManager accountManager = new AccountManager(new SessionDataStore(context), LoginHelper.getInstance(context));

    /** The API's server becomes the app's backend setting, from which the base URL follows. */
    @Before
    public void startApi() throws Exception {
        api.start();
    }

    private void useApi() {
        // The trailing slash lets tests append paths such as api/v1/logout directly.
        System.setProperty("billa.backend.url", "http://127.0.0.1:" + api.getPort() + "/");
    }

    @After
    public void stopApi() throws Exception {
        api.shutdown();
    }

    private Response call(OkHttpClient client, String url) throws Exception {
        // try-with-resources closes the response before it is returned, so callers read only its
        // status code, not its body.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return response;
        }
    }

    @Test
    public void basicAuthGoesOnlyToTheBaseUrl() throws Exception {
        useApi();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new BasicAuthInterceptor(baseUrl)).build();
        // One queued reply for each of the two calls, answered in queue order.
        api.enqueue(new MockResponse());
        api.enqueue(new MockResponse());

        call(client, baseUrl.getBaseUrl() + "api/v1/logout");
        call(client, "http://localhost:" + api.getPort() + "/api/v1/logout");

        assertEquals("Basic BASIC_AUTH_CREDENTIALS_PLACEHOLDER", api.takeRequest().getHeader("Authorization"));
        assertNull(api.takeRequest().getHeader("Authorization"));
    }

    @Test
    public void sessionCookieIsStoredSentBackAndClearedWhenExpired() throws Exception {
        useApi();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new CookieSessionInterceptor(accountManager, baseUrl, new WebViewCookieRepo())).build();
        // The first reply issues the session cookie and the second expires it with Max-Age=0.
        api.enqueue(new MockResponse().addHeader("Set-Cookie", "sid=s-42; Path=/; HttpOnly"));
        api.enqueue(new MockResponse().addHeader("Set-Cookie", "sid=s-42; Path=/; Max-Age=0"));

        call(client, baseUrl.getBaseUrl() + "api/v1/customer");
        assertEquals("s-42", accountManager.getSessionId());
        call(client, baseUrl.getBaseUrl() + "api/v1/logout");

        // The first request goes out before any cookie is known, and the second sends back only
        // the name and value. The expiring reply then clears the stored session id.
        assertNull(api.takeRequest().getHeader("Cookie"));
        assertEquals("sid=s-42", api.takeRequest().getHeader("Cookie"));
        assertNull(accountManager.getSessionId());
    }

    @Test
    public void unauthorizedDeletesTheUserDataAndRetriesOnceWithoutTheCookie() throws Exception {
        // A signed-in user and a stored session are set up so the test can see both being deleted.
        signIn("test@example.com");
        useApi();
        accountManager.setSessionId("s-42");
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new CookieSessionInterceptor(accountManager, baseUrl, new WebViewCookieRepo()))
                .authenticator(new UnauthorizedInterceptor(baseUrl, new DeleteUserDataUseCase(
                        accountManager, new WebViewCookieRepo(), LoginHelper.getInstance(context))))
                .build();
        // Two 401s: one for the original request and one for the single retry.
        api.enqueue(new MockResponse().setResponseCode(401));
        api.enqueue(new MockResponse().setResponseCode(401));

        // The caller gets the retry's 401, and the count of exactly two requests shows the retry
        // happens once.
        assertEquals(401, call(client, baseUrl.getBaseUrl() + "api/v1/customer").code());

        assertEquals("sid=s-42", api.takeRequest().getHeader("Cookie"));
        assertNull(api.takeRequest().getHeader("Cookie"));
        assertEquals(2, api.getRequestCount());
        assertNull(accountManager.getSessionId());
        assertNull(LoginHelper.getInstance(context).getUser());
    }
}
