/*
 * Handles authentication challenges for base-URL requests by deleting the user's data and then
 * retrying at most once without the Cookie header. Requests to other hosts get null, so OkHttp
 * returns the failing response.
 */
package auth

import kotlinx.coroutines.runBlocking

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

import usecase.DeleteUserDataUseCase

class UnauthorizedInterceptor(
    val baseUrlProvider: BaseUrlProvider,
    val deleteUserDataUseCase: DeleteUserDataUseCase,
) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        val baseUrl = baseUrlProvider.getBaseUrl()
        val request = response.request
        return if (request.url.toString().startsWith(baseUrl)) {
            // This runs before the retry decision, so user data is deleted even when no retry
            // follows.
            runBlocking {
                DeleteUserDataJob(this@UnauthorizedInterceptor).run()
            }
            // Retry once without the session cookie; give up when it is already gone.
            if (request.header("Cookie") != null) {
                request.newBuilder().removeHeader("Cookie").build()
            } else
                null
        } else
            null
    }
}
