/*
 * Moshi adapter that maps a JSON string to java.time.Instant and back, passing JSON null through
 * as Kotlin null in both directions.
 */
package digital.riag.appsolution.common.network.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

import java.time.Instant

class MoshiInstantAdapter {
    @FromJson
    fun fromJson(reader: JsonReader): Instant? {
        // The null token must be consumed; returning without advancing would leave the reader
        // stuck on it.
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Unit>()
            return null
        }

        return Instant.parse(reader.nextString())
    }

    @ToJson
    fun toJson(
        writer: JsonWriter,
        value: Instant?,
    ) {
        value?.toString()?.let { writer.value(it) } ?: writer.nullValue()
    }
}
