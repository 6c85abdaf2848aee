/*
 * Matches stores whose wlan filter option is set; the time is unused.
 */
package store.model

import maps.StoreFilterType
import java.time.LocalDateTime

data object Wlan : StoreFilterType() {
    override fun matches(store: Store, dateTime: LocalDateTime) =
        store.filterOptions.wlan
}
