/*
 * Replacement of the vendored xUtils library (xUtils 2 ColumnConverterFactory): registers a
 * converter for fields of a type; DbUtils looks converters up here for columns and selector values.
 */
package library.xutils.db.converter;

import java.util.concurrent.ConcurrentHashMap;

public class ColumnConverterFactory {

    private static final ConcurrentHashMap<Class<?>, ColumnConverter<?>> CONVERTERS =
            new ConcurrentHashMap<Class<?>, ColumnConverter<?>>();

    private ColumnConverterFactory() {
    }

    public static void registerColumnConverter(Class columnType, ColumnConverter columnConverter) {
        CONVERTERS.put(columnType, columnConverter);
    }

    /** The converter registered for this field type, or null. */
    public static ColumnConverter<?> getColumnConverter(Class<?> columnType) {
        return columnType == null ? null : CONVERTERS.get(columnType);
    }
}
