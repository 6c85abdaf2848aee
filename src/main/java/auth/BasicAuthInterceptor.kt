/*
 * Adds a Basic Authorization header to requests aimed at the current base URL, taking the
 * credentials from the BaseUrl set up for the active environment; all other requests pass through
 * unchanged.
 */
package auth

import config.BaseUrlProviderImpl

import environment.Environment

import okhttp3.Interceptor
import okhttp3.Response

class BasicAuthInterceptor(
    val baseUrlProvider: BaseUrlProvider,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // The cast throws ClassCastException if any other BaseUrlProvider implementation is
        // injected.
        val provider = baseUrlProvider as BaseUrlProviderImpl
        val baseUrl = provider.getBaseUrl()
        // The credentials come from the base URL of the current environment.
        val environmentUrl = when (provider.environmentRepository.getEnvironment()) {
            is Environment.Production -> provider.baseUrls.production
            is Environment.ProductionPreview -> provider.baseUrls.production
            is Environment.Staging -> provider.baseUrls.staging
            is Environment.Test -> provider.baseUrls.test
            // ProductionPreview and Default both reuse the production credentials.
            Environment.Default -> provider.baseUrls.production
        }
        val request = chain.request()
        // This is a plain string prefix test, so a request to any path under the base URL matches.
        return if (request.url.toString().startsWith(baseUrl)) {
            val builder = request.newBuilder()
            builder.addHeader("Authorization", "Basic ${environmentUrl.basicAuthCredentials}")
            chain.proceed(builder.build())
        } else {
            chain.proceed(request)
        }
    }
}
