package melterio

import digital.riag.appsolution.models.response.CountryDTO

/**
 * The user selected a country.
 *
 * @property selectedCountryDTO Dto with the selected country.
 */
data class CountrySelected(
    val selectedCountryDTO: CountryDTO
) : Event()
