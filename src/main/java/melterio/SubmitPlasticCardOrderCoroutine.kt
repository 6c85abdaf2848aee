/*
 * Sets Submitting, turns the chosen country name into its code, and sends the address. On success
 * it shows the address with the country name and emits OrderPlaced. On failure it logs the error
 * and shows SubmitError.
 */
package melterio

import digital.riag.appsolution.models.request.PlasticCardRequestDTO
import digital.riag.appsolution.models.response.AddressDTO
import result.Failure
import result.Success
import timber.log.Timber

internal suspend fun PlasticCardOrderViewModel.submitPlasticCardOrder(street: String, zip: String, city: String, countryName: String) {
	uiState.value = Submitting
	// A name that matches none of the loaded countries gives an empty code, which is still sent.
	val countryCode = countries.find { it.countryName == countryName }?.countryCode ?: ""
	val req = PlasticCardRequestDTO(AddressDTO(country = countryCode, street = street, zip = zip, city = city))
	when (val networkResult = plasticCardRepository.submit(req)) {
		is Success -> {
			// The ordered address is shown with the country name, not the code sent to the server
			uiState.value = IsOrdered(AddressDTO(country = countryName, street = street, zip = zip, city = city))
			events.emit(OrderPlaced)
		}
		is Failure -> {
			val err = networkResult.error
			Timber.e(err)
			uiState.value = SubmitError(err)
		}
	}
}
