/*
 * Date range over which a store is temporarily closed, given as start and end.
 */
package store.model

import java.time.LocalDate

data class TemporaryClosed(
    val start: LocalDate,
    val end: LocalDate
)
