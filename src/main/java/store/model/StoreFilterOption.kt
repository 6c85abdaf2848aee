/*
 * Pairs a filter type with a menu resource id; enabled is mutable and starts false.
 */
package store.model

import maps.StoreFilterType

data class StoreFilterOption(
    val storeFilterType: StoreFilterType,
    val menuItemResId: Int,
    var enabled: Boolean = false
)
