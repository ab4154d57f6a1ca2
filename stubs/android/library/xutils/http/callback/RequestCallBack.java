/*
 * Replacement of the vendored xUtils library (xUtils 2 RequestCallBack). HttpHandler delivers every
 * event on the main thread: onStart, onLoading while the body is sent, then onSuccess or onFailure;
 * onCancelled when the request is cancelled.
 */
package library.xutils.http.callback;

import library.xutils.http.HttpException;
import library.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    private Object userTag;

    public RequestCallBack() {
    }

    public Object getUserTag() {
        return userTag;
    }

    public void setUserTag(Object userTag) {
        this.userTag = userTag;
    }

    public void onStart() {
    }

    public void onCancelled() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public void onFileExists(String filePath) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
