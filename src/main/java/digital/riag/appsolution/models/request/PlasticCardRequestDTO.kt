/*
 * Request body for ordering the plastic card: the delivery address.
 */
package digital.riag.appsolution.models.request

import digital.riag.appsolution.models.response.AddressDTO

data class PlasticCardRequestDTO(val address: AddressDTO)
