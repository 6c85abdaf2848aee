/*
 * Matches stores whose meat filter option is set; the time is unused.
 */
package store.model

import maps.StoreFilterType
import java.time.LocalDateTime

data object Meat : StoreFilterType() {
    override fun matches(store: Store, dateTime: LocalDateTime) =
        store.filterOptions.meat
}
