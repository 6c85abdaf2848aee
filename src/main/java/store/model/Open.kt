/*
 * Matches stores OpeningHours reports open at the given time; a null answer counts as closed.
 */
package store.model

import maps.StoreFilterType
import ui.OpeningHours
import java.time.LocalDateTime

data object Open : StoreFilterType() {
    override fun matches(store: Store, dateTime: LocalDateTime) =
        OpeningHours.isOpen(store, dateTime) ?: false
}
