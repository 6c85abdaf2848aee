/*
 * Stores the value of the given sid cookie as the account manager's session id.
 */
package auth

import okhttp3.Cookie

class SaveSessionCookieJob(
    private val interceptor: CookieSessionInterceptor,
    private val sessionCookie: Cookie
) {

    suspend fun run() {
        interceptor.accountManager.setSessionId(sessionCookie.value)
    }
}
