/*
 * Returns the session id held by the interceptor's account manager, or null.
 */
package auth

class ReadSessionIdJob(
    private val interceptor: CookieSessionInterceptor
) {
    suspend fun run(): String? {
        return interceptor.accountManager.getSessionId()
    }
}
