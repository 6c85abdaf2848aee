package at.billa.service.utils.assets;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.droidparts.util.IOUtils;
import org.droidparts.util.L;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads the bundled configuration (asset "config.json"), the fallback for CMS contents that were
 * never loaded: a JSON array of objects keyed "Contact", "Legals" and "Social".
 */
public class AssestsReader {

    public static JSONArray getConfigFromAsset(Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open("config.json");
            byte[] bytes = new byte[in.available()];
            int read = 0;
            while (read < bytes.length) {
                read += in.read(bytes, read, bytes.length - read);
            }
            return new JSONArray(new String(bytes, StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            L.e(e);
            return new JSONArray();
        } finally {
            IOUtils.silentlyClose(in);
        }
    }
}
