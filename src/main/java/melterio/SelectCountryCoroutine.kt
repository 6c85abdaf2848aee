package melterio

import digital.riag.appsolution.models.response.CountryDTO

suspend fun SelectCountryCoroutine(
    viewModel: PlasticCardOrderViewModel,
    selectedCountry: CountryDTO
) {
    // The country choice goes through the event handler, not straight into state.
    val event = CountrySelected(selectedCountry)
    viewModel.events.emit(event)
}
