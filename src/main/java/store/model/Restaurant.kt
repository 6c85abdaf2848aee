/*
 * Matches stores whose restaurant filter option is set; the time argument is unused.
 */
package store.model

import maps.StoreFilterType
import java.time.LocalDateTime

data object Restaurant : StoreFilterType() {
    override fun matches(store: Store, dateTime: LocalDateTime) =
        store.filterOptions.restaurant
}
