/*
 * Each public call runs its work on the IO dispatcher through call, which turns any outcome into a
 * Result instead of throwing. The work itself calls the customer or misc API and unwraps responses
 * with body, so an empty body ends the work with an AppError that names the HTTP code.
 * fetchCardInfo and submit both read the customer first and use only its first billing address.
 * submit changes that address in place before any card request is sent.
 */
package api

import android.content.Context
import at.billa.service.importer.login.LoginHelper
import at.billa.service.webservices.biz.BizApiProvider
import at.service.rewe.bizapi.model.Address
import bg.billa.app.R
import digital.riag.appsolution.models.request.PlasticCardRequestDTO
import digital.riag.appsolution.models.response.AddressDTO
import digital.riag.appsolution.models.response.CountryDTO
import digital.riag.appsolution.models.response.InfoViewDTO
import digital.riag.appsolution.models.response.PlasticCardInfoDTO
import digital.riag.appsolution.models.response.PlasticCardState
import errors.AppError
import errors.Cancelled
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import result.Failure
import result.Result
import result.Success

/**
 * The plastic card through the app's customer API (the account screen's calls): the card status
 * and the billing address, the countries, and the order, which first stores the address (a
 * refused address ends it before the card is ordered).
 */
class PlasticCardRepository(private val context: Context) {

    suspend fun fetchCardInfo(): Result<PlasticCardInfoDTO> = call {
        // A signed-out user gets the LOGGED_OUT state with a localized info view and no address,
        // and no request is sent.
        if (!LoginHelper.getInstance(context).isLogIn) {
            PlasticCardInfoDTO(PlasticCardState.LOGGED_OUT, null, InfoViewDTO(
                context.getString(R.string.account_not_logged_in_label),
                context.getString(R.string.account_not_logged_in_message),
                context.getString(R.string.bbc_login)))
        } else {
            val api = BizApiProvider.getCustomerApi(context)
            // The status is matched case-insensitively: "CanBeOrdered" gives CAN_BE_ORDERED, while
            // any other value, null included, gives CAN_NOT_BE_ORDERED.
            val status = body(api.getCustomersPlasticCardStatus()).status
            // A customer without billing addresses gives a null address in the result.
            val address = body(api.customersGet()).billingAddresses.firstOrNull()
            PlasticCardInfoDTO(
                if ("canbeordered".equals(status, ignoreCase = true)) PlasticCardState.CAN_BE_ORDERED else PlasticCardState.CAN_NOT_BE_ORDERED,
                address?.let { AddressDTO(it.country, it.street, it.zip, it.city) },
                null,
            )
        }
    }

    suspend fun fetchCountries(): Result<List<CountryDTO>> = call {
        BizApiProvider.getMiscApi(context).countryList.map { CountryDTO(it.countryName, it.countryCode) }
    }

    suspend fun submit(request: PlasticCardRequestDTO): Result<Unit> = call {
        val api = BizApiProvider.getCustomerApi(context)
        // With no billing address stored, a new empty Address gets the four requested fields and
        // is sent as is.
        val address = body(api.customersGet()).billingAddresses.firstOrNull() ?: Address()
        address.street = request.address.street
        address.zip = request.address.zip
        address.city = request.address.city
        address.country = request.address.country
        // A null result from the update throws here, so the card is not requested for a refused
        // address.
        api.updateAddress(address) ?: throw AppError("address refused")
        // Only checked for a body; the response content is dropped and the call succeeds with
        // Unit.
        body(api.requestCustomersPlasticCard())
        Unit
    }

    private fun <T> body(response: retrofit2.Response<T>): T =
        response.body() ?: throw AppError("HTTP ${response.code()}")

    /**
     * The order of the catches matters: an IOException becomes Cancelled, an AppError is kept as
     * thrown, and any other exception is wrapped into an AppError with its message and cause.
     */
    private suspend fun <T> call(work: () -> T): Result<T> = withContext(Dispatchers.IO) {
        try {
            Success(work())
        } catch (e: IOException) {
            Failure(Cancelled(e))
        } catch (e: AppError) {
            Failure(e)
        } catch (e: Exception) {
            Failure(AppError(e.message, e))
        }
    }
}
