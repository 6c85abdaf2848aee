/*
 * Subclasses JsonAdapter directly, converting LocalDateTime to and from its default ISO string
 * form, with JSON null and Kotlin null mapping onto each other.
 */
package digital.riag.appsolution.common.network.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

import java.time.LocalDateTime

class MoshiLocalDateTimeAdapter : JsonAdapter<LocalDateTime>() {
    override fun fromJson(reader: JsonReader): LocalDateTime? {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Unit>()
            return null
        }

        // Parsing expects a date, a 'T' and a time with no offset, so a string carrying a zone or
        // offset is rejected.
        return LocalDateTime.parse(reader.nextString())
    }

    override fun toJson(
        writer: JsonWriter,
        value: LocalDateTime?,
    ) {
        if (value == null) {
            writer.nullValue()
        } else {
            writer.value(value.toString())
        }
    }
}
