/*
 * Moshi adapter that reads and writes LocalDate values as ISO calendar-date strings with no time
 * part, using one formatter for both directions and mapping JSON null to Kotlin null.
 */
package digital.riag.appsolution.common.network.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

import java.time.LocalDate
import java.time.format.DateTimeFormatter

class MoshiLocalDateAdapter {
    private val formatter = DateTimeFormatter.ISO_LOCAL_DATE

    @FromJson
    @Suppress("unused")
    fun fromJson(reader: JsonReader): LocalDate? {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Unit>()
            return null
        }

        // A string not in year-month-day form makes parse throw DateTimeParseException, which
        // propagates out of the adapter.
        return LocalDate.parse(reader.nextString(), formatter)
    }

    @ToJson
    @Suppress("unused")
    fun toJson(
        writer: JsonWriter,
        value: LocalDate?,
    ) {
        value?.let { writer.value(formatter.format(it)) } ?: writer.nullValue()
    }
}
