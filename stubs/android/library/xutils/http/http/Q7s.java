/*
 * Replacement of the vendored xUtils library (xUtils 2 ResponseInfo), under the scrambled name the
 * app reads: the public field M holds the result (the response body).
 */
package library.xutils.http.http;

public class Q7s<T> {

    /** result */
    public final T M;

    public Q7s(T result) {
        this.M = result;
    }
}
