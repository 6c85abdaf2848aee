/*
 * Posts the cart's open-item count as JSON to the cart endpoint under the current base URL, off
 * the main thread.
 */
package ecomdata

import cart.CartManager
import ecom.EcomConfigRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLogger
import network.ApiClient
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Sends the cart's state (its open items) to the backend's session; a failure is logged.
 */
class EcomConfigRepoImpl(private val apiClient: ApiClient, private val cartManager: CartManager) : EcomConfigRepo {

    /**
     * Runs on the IO dispatcher because execute blocks until the response arrives.
     */
    override suspend fun synchronizeCartState() = withContext(Dispatchers.IO) {
        try {
            // With 3 open items the body is {"items":3}.
            val body = "{\"items\":${cartManager.itemCount()}}".toRequestBody("application/json".toMediaType())
            val request = Request.Builder().url(apiClient.baseUrlProvider.getBaseUrl() + "api/v1/cart").post(body).build()
            // The response is closed unread and its status is not checked, so only thrown
            // exceptions reach the log.
            apiClient.client.newCall(request).execute().close()
        } catch (e: Exception) {
            AppLogger.warn(e)
        }
    }
}
