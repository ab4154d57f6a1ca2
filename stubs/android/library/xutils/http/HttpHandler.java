/*
 * Replacement of the vendored xUtils library (xUtils 2 HttpHandler, with its nested State).
 * One POST on OkHttp: the headers, body fields and files of the RequestParams plus the extra files
 * (each a part named "file") go as multipart/form-data when there is any file, else as a form.
 * Async: run on a worker, events and state changes on the main thread. Sync: execute().
 */
package library.xutils.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import library.xutils.http.callback.RequestCallBack;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class HttpHandler<T> {

    public enum State {
        WAITING(0), STARTED(1), LOADING(2), FAILURE(3), CANCELLED(4), SUCCESS(5);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public static State valueOf(int value) {
            switch (value) {
                case 0:
                    return WAITING;
                case 1:
                    return STARTED;
                case 2:
                    return LOADING;
                case 3:
                    return FAILURE;
                case 4:
                    return CANCELLED;
                case 5:
                    return SUCCESS;
                default:
                    return FAILURE;
            }
        }
    }

    /** Least time between two onLoading events of one upload. */
    private static final long LOADING_INTERVAL_MS = 300L;

    private final OkHttpClient client;
    private final String url;
    private final List<Map.Entry<String, String>> headers;
    private final List<Map.Entry<String, String>> bodyParams;
    private final List<Map.Entry<String, File>> fileParams;
    private final RequestCallBack<T> callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile State state = State.WAITING;
    private volatile boolean cancelled;
    private volatile Call call;

    public HttpHandler(OkHttpClient client, String url, RequestParams params, List<File> files, RequestCallBack<T> callback) {
        this.client = client;
        this.url = url;
        this.callback = callback;
        RequestParams p = params == null ? new RequestParams() : params;
        this.headers = new ArrayList<Map.Entry<String, String>>(p.headers);
        this.bodyParams = new ArrayList<Map.Entry<String, String>>(p.bodyParams);
        this.fileParams = new ArrayList<Map.Entry<String, File>>(p.fileParams);
        if (files != null) {
            for (File file : files) {
                this.fileParams.add(new java.util.AbstractMap.SimpleImmutableEntry<String, File>("file", file));
            }
        }
    }

    public State getState() {
        return state;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * A request that has not finished stops, its state becomes CANCELLED and onCancelled
     * is called at once, on the calling thread; no other event follows. A finished request stays
     * as it is.
     */
    public void cancel() {
        synchronized (this) {
            if (cancelled || state == State.SUCCESS || state == State.FAILURE) return;
            cancelled = true;
            state = State.CANCELLED;
        }
        Call c = call;
        if (c != null) c.cancel();
        if (callback != null) callback.onCancelled();
    }

    /** Sends the request on the executor; the callback gets its events on the main thread. */
    public HttpHandler<T> start(Executor executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runAsync();
            }
        });
        return this;
    }

    /** Sends the request on the calling thread and returns the response body. */
    @SuppressWarnings("unchecked")
    public ResponseInfo<T> execute() throws HttpException {
        state = State.STARTED;
        try {
            ResponseInfo<T> result = new ResponseInfo<T>((T) send(false));
            state = State.SUCCESS;
            return result;
        } catch (HttpException e) {
            state = cancelled ? State.CANCELLED : State.FAILURE;
            throw e;
        } catch (Exception e) {
            state = cancelled ? State.CANCELLED : State.FAILURE;
            throw new HttpException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void runAsync() {
        if (cancelled) return;
        post(State.STARTED, new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        try {
            final String body = send(true);
            post(State.SUCCESS, new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(new ResponseInfo<T>((T) body));
                }
            });
        } catch (final HttpException e) {
            postFailure(e, e.getMessage());
        } catch (final Exception e) {
            postFailure(new HttpException(e), e.getMessage());
        }
    }

    private void postFailure(final HttpException error, final String msg) {
        if (cancelled) return;
        post(State.FAILURE, new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error, msg);
            }
        });
    }

    /** Sets the state and runs the event on the main thread, unless the request was cancelled. */
    private void post(final State newState, final Runnable event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (HttpHandler.this) {
                    if (cancelled) return;
                    state = newState;
                }
                if (callback != null) event.run();
            }
        });
    }

    private String send(boolean reportProgress) throws Exception {
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : headers) {
            builder.addHeader(header.getKey(), header.getValue() == null ? "" : header.getValue());
        }
        RequestBody body = buildBody();
        builder.post(reportProgress ? new ProgressBody(body) : body);
        Call c = client.newCall(builder.build());
        call = c;
        if (cancelled) c.cancel();
        Response response = c.execute();
        try {
            String text = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                String reason = response.message();
                throw new HttpException(response.code() + " " + reason);
            }
            return text;
        } finally {
            response.close();
        }
    }

    private RequestBody buildBody() {
        if (!fileParams.isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> param : bodyParams) {
                multipart.addFormDataPart(param.getKey(), param.getValue() == null ? "" : param.getValue());
            }
            for (Map.Entry<String, File> param : fileParams) {
                File file = param.getValue();
                String type = URLConnection.guessContentTypeFromName(file.getName());
                multipart.addFormDataPart(param.getKey(), file.getName(),
                        RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file));
            }
            return multipart.build();
        }
        if (!bodyParams.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : bodyParams) {
                form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
            }
            return form.build();
        }
        return RequestBody.create(null, new byte[0]);
    }

    /** Counts the bytes written and reports them through onLoading (isUploading = true). */
    private final class ProgressBody extends RequestBody {
        private final RequestBody delegate;

        ProgressBody(RequestBody delegate) {
            this.delegate = delegate;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                private long written;
                private long lastReport;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    long now = System.currentTimeMillis();
                    if (written == total || now - lastReport >= LOADING_INTERVAL_MS) {
                        lastReport = now;
                        loading(total, written);
                    }
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            loading(total, 0L);
            delegate.writeTo(buffered);
            buffered.flush();
        }

        private void loading(final long total, final long current) {
            if (cancelled) return;
            post(State.LOADING, new Runnable() {
                @Override
                public void run() {
                    callback.onLoading(total, current, true);
                }
            });
        }
    }
}
