/*
 * Keeps the API session in a sid cookie. Before an API request it adds the stored session id as a
 * Cookie header. After the response it reads a sid Set-Cookie: an unexpired value is stored, while
 * an expired one clears the session and all web view cookies. The suspend jobs run inside
 * runBlocking, so the OkHttp thread waits for them.
 */
package auth

import account.AccountManager

import android.webkit.CookieManager

import kotlin.coroutines.EmptyCoroutineContext

import kotlinx.coroutines.runBlocking

import okhttp3.Cookie
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class CookieSessionInterceptor(
    val accountManager: AccountManager,
    val baseUrlProvider: BaseUrlProvider,
    val webViewCookieRepo: WebViewCookieRepo
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val baseUrl = baseUrlProvider.getBaseUrl()
        // A request counts as an API request when its URL starts with the base URL, which is read
        // once at the start of this call.
        val isApiRequest = { request: Request ->
            request.url.toString().startsWith(baseUrl)
        }
        val request = chain.request()
            .let {
                if (isApiRequest(it)) {
                    // header() replaces any Cookie header already on the request; with no stored
                    // id the request goes out as it is.
                    runBlocking(EmptyCoroutineContext) {
                        ReadSessionIdJob(this@CookieSessionInterceptor).run()
                    }?.let { sessionId ->
                        it.newBuilder().header("Cookie", "sid=$sessionId").build()
                    } ?: it
                } else {
                    it
                }
            }
        val response = chain.proceed(request)
        if (isApiRequest(request)) {
            // OkHttp's header() returns only the last Set-Cookie value, and Cookie.parse returns
            // null for a value it cannot read, which leaves the session untouched.
            response.header("Set-Cookie")
                ?.let { cookie ->
                    Cookie.parse(request.url, cookie)
                        ?.takeIf { it.name == "sid" }
                        ?.let { sessionCookie ->
                            if (System.currentTimeMillis() < sessionCookie.expiresAt) {
                                // A sid sent without an expiry gets OkHttp's far-future expiresAt,
                                // so it is saved as well.
                                runBlocking {
                                    SaveSessionCookieJob(
                                        this@CookieSessionInterceptor,
                                        sessionCookie
                                    ).run()
                                }
                            } else {
                                // An expired session cookie ends the session, also in the web view.
                                runBlocking {
                                    ClearSessionJob(this@CookieSessionInterceptor).run()
                                }
                                CookieManager.getInstance().removeAllCookies(null)
                            }
                        }
                }
        }
        return response
    }
}
