/*
 * Matches stores whose eFuel filter option is set; the time is unused.
 */
package store.model

import maps.StoreFilterType
import java.time.LocalDateTime

data object Efuel : StoreFilterType() {
    override fun matches(store: Store, dateTime: LocalDateTime) =
        store.filterOptions.eFuel
}
