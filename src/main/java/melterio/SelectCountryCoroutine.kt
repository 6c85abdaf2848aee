/*
 * Emits the picked country to the view model's events as CountrySelected.
 */
package melterio

import digital.riag.appsolution.models.response.CountryDTO

suspend fun selectCountry(
    viewModel: PlasticCardOrderViewModel,
    selectedCountry: CountryDTO
) {
    viewModel.events.emit(CountrySelected(selectedCountry))
}
