/*
 * Replacement of the vendored xUtils library (xUtils 2 ColumnConverter): turns a field of type T
 * into a column value and back.
 */
package library.xutils.db.converter;

import android.database.Cursor;

import library.xutils.db.sqlite.ColumnDbType;

public interface ColumnConverter<T> {

    T getFieldValue(Cursor cursor, int index);

    T getFieldValue(String fieldStringValue);

    Object fieldValue2ColumnValue(T fieldValue);

    ColumnDbType getColumnDbType();
}
