/*
 * Replacement of the vendored xUtils library (xUtils 2 ResponseInfo): the public field result holds
 * the response body.
 */
package library.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
