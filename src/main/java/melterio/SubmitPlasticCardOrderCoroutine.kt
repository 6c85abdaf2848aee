package melterio

import digital.riag.appsolution.models.request.PlasticCardRequestDTO
import digital.riag.appsolution.models.response.AddressDTO
import errors.AppError
import j6.a_2
import j6.b_2
import qn.c_2

internal suspend fun PlasticCardOrderViewModel.submitPlasticCardOrder(street: String, zip: String, city: String, countryName: String) {
	// Set before the network call so renderState locks the fields while the request is in flight.
	uiState.value = State.Submitting
	// An unmatched country name falls back to an empty code, and the request is still sent.
	val countryCode = countries.find { it.countryName == countryName }?.countryCode ?: ""
	val req = PlasticCardRequestDTO(AddressDTO(country = countryCode, street = street, zip = zip, city = city))
	when (val networkResult = melteRioApi.submit(req)) {
		is b_2 -> {
			// The ordered address is shown with the country name, not the code sent to the server
			uiState.value = State.IsOrdered(AddressDTO(country = countryName, street = street, zip = zip, city = city))
			events.emit(Event.OrderPlaced)
		}
		is a_2 -> {
			// The cast throws if the carried value is not an AppError.
			val err = networkResult.a as AppError
			c_2.a.i(err)
			uiState.value = State.SubmitError(err)
		}
	}
}
