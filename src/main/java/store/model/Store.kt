/*
 * Holds one store's id, map position, address, phone, feature flags, weekly opening times,
 * optional distance, closure window and logo; filters read filterOptions, while Open hands the
 * whole store to OpeningHours.
 */
package store.model

import com.google.android.gms.maps.model.LatLng
import digital.riag.appsolution.models.response.FilterOptionsDTO
import hg.Logo

data class Store(
    val storeId: String,
    val position: LatLng,
    val zip: String,
    val city: String,
    val street: String,
    val phoneNumber: String,
    val filterOptions: FilterOptionsDTO,
    val openingTimes: List<StoreOpeningTime>,
    val distanceInMeters: Double?,
    val temporaryClosed: TemporaryClosed?,
    val logo: Logo?
)
