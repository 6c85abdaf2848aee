/*
 * Ends the stored session by setting the account manager's session id to null.
 */
package auth

class ClearSessionJob(
    private val interceptor: CookieSessionInterceptor
) {

    suspend fun run() {
        interceptor.accountManager.setSessionId(null)
    }
}
