/*
 * Replacement of the vendored xUtils library (xUtils 2 HttpException): the error handed to
 * RequestCallBack.onFailure (library.xutils.http.callback.RequestCallBack) for an HTTP status of 300 or more
 * or for a failed transfer.
 */
package library.xutils.http;

public class HttpException extends Exception {

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable throwable) {
        super(throwable);
    }
}
