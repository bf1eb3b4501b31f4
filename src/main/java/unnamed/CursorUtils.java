/*
 * Reads the current row's BaseColumns._ID as text. getColumnIndexOrThrow throws
 * IllegalArgumentException when the cursor has no such column.
 */
package unnamed;

import android.database.Cursor;
import android.provider.BaseColumns;

public class CursorUtils {

    /**
     * The _ID of the cursor's current row as a String, ready to be appended to a content URI.
     */
    public static String getVideoId(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow(BaseColumns._ID));
    }
}
