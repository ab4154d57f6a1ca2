/*
 * Replacement of the vendored xUtils library (xUtils 2 ColumnConverter), under the scrambled name
 * the app implements: turns a field of type T into a column value and back.
 */
package library.xutils.db.db.ilcrx;

import android.database.Cursor;

import library.xutils.db.db.sqlite.ColumnDbType;

public interface dDWR<T> {

    T getFieldValue(Cursor cursor, int index);

    T getFieldValue(String fieldStringValue);

    Object fieldValue2ColumnValue(T fieldValue);

    ColumnDbType getColumnDbType();
}
