/*
 * Replacement of the vendored xUtils library (xUtils 2 ColumnConverterFactory), under the scrambled
 * name the app calls: M(Class, dDWR) registers a converter for fields of that type; the replacement
 * DbUtils (library.xutils.db.PqEq) looks converters up here for columns and selector values.
 */
package library.xutils.db.db.ilcrx;

import java.util.concurrent.ConcurrentHashMap;

public class mNstWp {

    private static final ConcurrentHashMap<Class<?>, dDWR<?>> CONVERTERS =
            new ConcurrentHashMap<Class<?>, dDWR<?>>();

    private mNstWp() {
    }

    /** registerColumnConverter */
    public static void M(Class columnType, dDWR columnConverter) {
        CONVERTERS.put(columnType, columnConverter);
    }

    /** The converter registered for this field type, or null. */
    public static dDWR<?> getColumnConverter(Class<?> columnType) {
        return columnType == null ? null : CONVERTERS.get(columnType);
    }
}
