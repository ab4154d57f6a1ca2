/*
 * Replacement of the vendored xUtils library: the callback type of the sync uploads
 * (HttpUtils.uploadSync). The upload runs on the calling thread and the result comes back on that
 * same thread, before the call returns.
 */
package library.xutils;

import library.xutils.http.HttpException;
import library.xutils.http.ResponseInfo;

public interface SyncRequestCallBack {

    void onSuccess(ResponseInfo<String> responseInfo);

    void onFailure(HttpException error, String msg);
}
