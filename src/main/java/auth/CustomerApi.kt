/*
 * Retrofit endpoint that loads the customer from api/v1/customer, sending shouldRefresh as the
 * forceRefresh query parameter.
 */
package auth

import digital.riag.appsolution.models.response.CustomerDTO

import errors.AppError

import result.LoadResult

import retrofit2.http.GET
import retrofit2.http.Query

interface CustomerApi {

    @GET("api/v1/customer")
    suspend fun getCustomer(@Query("forceRefresh") shouldRefresh: Boolean): LoadResult<AppError, CustomerDTO>

}
