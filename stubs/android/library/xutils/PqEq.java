/*
 * Replacement of the vendored xUtils library: the callback type of the upload utility's "sync"
 * uploads (library.xutils.a_VszK M(url, params, File|List<File>, PqEq)). The upload runs on the
 * calling thread and the result comes back on that same thread, before the call returns.
 */
package library.xutils;

import library.xutils.http.HttpException;
import library.xutils.http.http.Q7s;

public interface PqEq {

    void onSuccess(Q7s<String> responseInfo);

    void onFailure(HttpException error, String msg);
}
