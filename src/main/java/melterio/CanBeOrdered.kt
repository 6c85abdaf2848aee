package melterio

import digital.riag.appsolution.models.response.AddressDTO

/**
 * The plastic card can be ordered.
 */
data class CanBeOrdered(
    val address: AddressDTO?
) : State()
