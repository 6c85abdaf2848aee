/*
 * Matches stores whose creditCardAccepted filter option is set; the time argument is unused.
 */
package store.model

import maps.StoreFilterType
import java.time.LocalDateTime

data object CreditCardAccepted : StoreFilterType() {
    override fun matches(store: Store, dateTime: LocalDateTime) =
        store.filterOptions.creditCardAccepted
}
