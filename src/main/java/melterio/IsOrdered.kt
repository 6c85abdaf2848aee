package melterio

import digital.riag.appsolution.models.response.AddressDTO

/**
 * The plastic card was ordered.
 */
data class IsOrdered(
    val address: AddressDTO?
) : State()
