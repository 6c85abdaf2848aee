/*
 * Posts to api/v1/logout; the Retrofit Response gives callers the status code, with no body value.
 */
package auth

import retrofit2.Response
import retrofit2.http.POST

interface LogoutApi {

    @POST("api/v1/logout")
    suspend fun logout(): Response<Unit>

}
