package digital.riag.appsolution.models.response

/**
 * An address as the plastic-card order shows and sends it (country as its code).
 */
data class AddressDTO(val country: String?, val street: String?, val zip: String?, val city: String?)

data class CountryDTO(val countryName: String, val countryCode: String)

/**
 * Whether the signed-in member can order the plastic card, the address it goes to, and what a
 * signed-out user is told.
 */
data class PlasticCardInfoDTO(val state: PlasticCardState, val address: AddressDTO?, val infoView: InfoViewDTO?)

enum class PlasticCardState { CAN_BE_ORDERED, CAN_NOT_BE_ORDERED, LOGGED_OUT }

data class InfoViewDTO(val title: String, val message: String?, val actionLabel: String?)
