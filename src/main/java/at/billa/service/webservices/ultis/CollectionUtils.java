/*
 * Static checks that treat null like empty for collections, arrays and cursors, so callers need no
 * separate null test.
 */
package at.billa.service.webservices.ultis;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Null-safe emptiness checks.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isEmptyArray(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * A new list comes back on each call, so callers may add to it without affecting other
     * callers.
     */
    public static <T> ArrayList<T> emptyArrayList() {
        return new ArrayList<>();
    }

    /**
     * True when the cursor exists and has at least one row.
     */
    public static boolean checkCursor(Cursor cursor) {
        return cursor != null && cursor.getCount() > 0;
    }
}
