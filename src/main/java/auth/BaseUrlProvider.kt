package auth

/**
 * The base URL of the API: the OkHttp handlers act only on requests under it.
 */
interface BaseUrlProvider {
    fun getBaseUrl(): String
}
