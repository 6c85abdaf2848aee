package at.billa.service.importer.utils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a WCF JSON date such as "/Date(1500000000000+0200)/" as its milliseconds since the epoch
 * (the offset only tells the sender's zone) and writes milliseconds back in that form. A JSON null
 * reads as 0.
 */
public class GsonWcfDateAdapter extends TypeAdapter<Long> {

    private static final Pattern WCF_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

    @Override
    public void write(JsonWriter out, Long value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value("/Date(" + value + ")/");
        }
    }

    @Override
    public Long read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return 0L;
        }
        String text = in.nextString();
        Matcher matcher = WCF_DATE.matcher(text);
        if (!matcher.matches()) {
            throw new IOException("not a WCF date: " + text);
        }
        return Long.parseLong(matcher.group(1));
    }
}
