/*
 * Drives the load of the plastic card order screen. It sets Loading and fetches the card info. For
 * two card states it also fetches countries, stores them on the view model and emits a
 * CountrySelected event. The card info is then mapped into uiState, so that any country event goes
 * out before the new view state.
 */
package melterio

import digital.riag.appsolution.models.response.CountryDTO
import digital.riag.appsolution.models.response.PlasticCardInfoDTO
import digital.riag.appsolution.models.response.PlasticCardState
import result.Failure
import result.Success

/**
 * Loads card info first. Countries are loaded only for the two orderable states. Any failure sets
 * Error and stops before a view state is mapped.
 */
suspend fun loadPlasticCard(viewModel: PlasticCardOrderViewModel) {
    // Loading is set first so the screen shows progress while the repository calls suspend.
    viewModel.uiState.value = Loading
    when (val infoResult = viewModel.plasticCardRepository.fetchCardInfo()) {
        is Failure -> {
            viewModel.uiState.value = Error(infoResult.error)
            return
        }
        is Success -> {
            val cardInfo: PlasticCardInfoDTO = infoResult.value
            // For any other state no countries are fetched, viewModel.countries keeps its earlier
            // value and no CountrySelected event is emitted.
            if (cardInfo.state == PlasticCardState.CAN_BE_ORDERED || cardInfo.state == PlasticCardState.CAN_NOT_BE_ORDERED) {
                when (val countriesResult = viewModel.plasticCardRepository.fetchCountries()) {
                    is Failure -> {
                        viewModel.uiState.value = Error(countriesResult.error)
                        return
                    }
                    is Success -> {
                        val countriesList: List<CountryDTO> = countriesResult.value
                        // The list is stored before the lookup, so the fallback search below and
                        // the country picker dialog read the same list.
                        viewModel.countries = countriesList
                        // Compares the card address country with countryCode; with a null address
                        // the target is null, which matches only an entry whose countryCode is
                        // null.
                        var matchingCountry = countriesList.firstOrNull { country ->
                            country.countryCode == cardInfo.address?.country
                        }
                        if (matchingCountry == null) {
                            // Fall back to the default country
                            matchingCountry = viewModel.countries.firstOrNull { countryDTO ->
                                countryDTO.countryCode == "BGR"
                            }
                        }
                        // If neither the address country nor "BGR" is in the list, no event is
                        // emitted.
                        matchingCountry?.let { country ->
                            viewModel.events.emit(CountrySelected(country))
                        }
                    }
                }
            }
            // Reached on success for every card state, and after any country event.
            viewModel.uiState.value = viewModel.mapToViewState(cardInfo)
        }
    }
}
