package melterio

import digital.riag.appsolution.models.response.AddressDTO

/**
 * The plastic card can not be ordered.
 */
data class CanNotBeOrdered(
    val address: AddressDTO?
) : State()
