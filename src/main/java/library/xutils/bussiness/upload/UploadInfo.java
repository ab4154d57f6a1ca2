/*
 * Record of one tracked upload, kept by UploadManager in the database "adjumi_d_u" through the
 * replacement of the vendored xUtils library (library.xutils.db.DbUtils). The columns are the fields
 * below; filePath, state and maxRetry are queried by these names. state is stored as its int value
 * through the converter UploadManager registers. The live handler is not stored.
 */
package library.xutils.bussiness.upload;

import library.xutils.http.HttpHandler;

public class UploadInfo {

    private long id;

    private String preKey;

    /** One path, or "[a, b]" (Arrays.toString) for a multi-file upload. */
    private String filePath;

    private String accessToken;

    private int logType;

    /** Number of failed attempts so far. */
    private int maxRetry;

    private HttpHandler.State state;

    private long fileLength;

    private long progress;

    private transient HttpHandler<String> handler;

    public UploadInfo() {
    }

    public String getPreKey() {
        return preKey;
    }

    public void setPreKey(String preKey) {
        this.preKey = preKey;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public void setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    public HttpHandler.State getState() {
        return state;
    }

    public void setState(HttpHandler.State state) {
        this.state = state;
    }

    public HttpHandler<String> getHandler() {
        return handler;
    }

    public void setHandler(HttpHandler<String> handler) {
        this.handler = handler;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }
}
