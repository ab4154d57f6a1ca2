/*
 * Replacement of the vendored xUtils library (xUtils 2 DbException): the checked exception every
 * database call of the replacement DbUtils (library.xutils.db.DbUtils) throws.
 */
package library.xutils.db;

public class DbException extends Exception {

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(Throwable throwable) {
        super(throwable);
    }
}
