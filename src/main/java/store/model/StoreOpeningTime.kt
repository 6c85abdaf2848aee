/*
 * One opening window, with its day, opening and closing times kept as strings.
 */
package store.model

data class StoreOpeningTime(
    val dayOfWeek: String,
    val opens: String,
    val closes: String
)
