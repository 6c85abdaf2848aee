/*
 * Matches stores whose fish filter option is set; the time is unused.
 */
package store.model

import maps.StoreFilterType
import java.time.LocalDateTime

data object Fish : StoreFilterType() {
    override fun matches(store: Store, dateTime: LocalDateTime) =
        store.filterOptions.fish
}
