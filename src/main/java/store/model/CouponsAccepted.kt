/*
 * Matches stores whose couponsAccepted filter option is set; the time argument is unused.
 */
package store.model

import maps.StoreFilterType
import java.time.LocalDateTime

data object CouponsAccepted : StoreFilterType() {
    override fun matches(store: Store, dateTime: LocalDateTime) =
        store.filterOptions.couponsAccepted
}
