/*
 * Retrofit endpoint that loads the app config from api/v2/config, with the Cache-Control header
 * value chosen by the caller.
 */
package auth

import digital.riag.appsolution.models.response.ConfigDTO

import errors.AppError

import result.LoadResult

import retrofit2.http.GET
import retrofit2.http.Header

interface ConfigApi {

    @GET("api/v2/config")
    suspend fun getConfig(
        @Header("Cache-Control") cacheControl: String
    ): LoadResult<AppError, ConfigDTO>

}
