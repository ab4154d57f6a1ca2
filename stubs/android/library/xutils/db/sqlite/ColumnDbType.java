/*
 * Replacement of the vendored xUtils library (xUtils 2 ColumnDbType): the SQLite storage class a
 * column converter declares for its column.
 */
package library.xutils.db.sqlite;

public enum ColumnDbType {
    INTEGER("INTEGER"), REAL("REAL"), TEXT("TEXT"), BLOB("BLOB");

    private final String value;

    ColumnDbType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
