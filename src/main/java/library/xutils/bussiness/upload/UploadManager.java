/*
 * Tracks file uploads to a configured URL, keeping one UploadInfo record per upload in uploadInfos
 * (plus sparseArray, keyed by the numeric prefix of preKey) and handing each record to db as it
 * changes. The constructor loads unfinished records. The add methods start a request through
 * upload or uploadMulti, which wrap the caller's callback in ManagerCallBack. That wrapper copies
 * the handler's state into the record on every event, passes the record to db, then forwards the
 * event. Failures raise maxRetry, and resumeAllUpload drops records past 5 and restarts cancelled
 * or failed ones by rebuilding their file lists from the stored filePath.
 */
package library.xutils.bussiness.upload;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import com.daldafen.sudai.common.http.ApiServiceFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import library.xutils.HttpUtils;
import library.xutils.SyncRequestCallBack;
import library.xutils.db.DbException;
import library.xutils.db.DbUtils;
import library.xutils.db.converter.ColumnConverter;
import library.xutils.db.converter.ColumnConverterFactory;
import library.xutils.db.sqlite.ColumnDbType;
import library.xutils.db.sqlite.Selector;
import library.xutils.http.HttpException;
import library.xutils.http.HttpHandler;
import library.xutils.http.RequestParams;
import library.xutils.http.ResponseInfo;
import library.xutils.http.callback.RequestCallBack;
import library.xutils.util.LogUtils;

/**
 * 上传管理类
 */
public class UploadManager {

    /**
     * Set once in the constructor and used by every upload path, both the recorded and the sync
     * ones.
     */
    private String UPLOAD_URL;

    //上传类型
    private int logType = 0;

    private DbUtils db;

    /**
     * Loaded in the constructor, appended by the add methods, shrunk by removeUpload and emptied
     * by removeAllUpload; getUploadInfos hands out this same list.
     */
    private List<UploadInfo> uploadInfos;

    //按 preKey 缓存上传信息
    private SparseArray<UploadInfo> sparseArray = new SparseArray<UploadInfo>();

    /**
     * A null or empty uploadUrl falls back to the factory's identity upload URL. The State
     * converter is registered before the first query, whose selector compares state against
     * SUCCESS and whose rows carry State fields.
     */
    public UploadManager(Context context, String uploadUrl) {
        if(!TextUtils.isEmpty(uploadUrl)){
            UPLOAD_URL = uploadUrl;
        }else {
            UPLOAD_URL = ApiServiceFactory.getInstance().getIdentityUploadUrl();
        }
        LogUtils.d("上传地址：" + UPLOAD_URL);

        ColumnConverterFactory.registerColumnConverter(HttpHandler.State.class, new HttpHandlerStateConverter());
        db = DbUtils.create(context, "adjumi_d_u");
        try {
            // Only records with maxRetry at most 5 and a state below SUCCESS come back, so
            // finished uploads and ones that failed more than five times are not reloaded.
            uploadInfos = db.findAll(
                    Selector.from(UploadInfo.class).where("maxRetry", "<=", 5)
                            .and("state", "<", HttpHandler.State.SUCCESS));
            // A null query result becomes an empty list so the loop below and later iterations
            // have something to walk.
            if(uploadInfos == null) uploadInfos = new ArrayList<UploadInfo>();

            for (UploadInfo info : uploadInfos) {
                if (!TextUtils.isEmpty(info.getPreKey())) {
                    // A preKey of "12_abc" is stored under key 12. A prefix that is not an integer
                    // throws NumberFormatException, which the DbException handler does not catch.
                    sparseArray.put(Integer.parseInt(info.getPreKey().split("_")[0]), info);
                }
            }
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    public int getUploadInfoListCount() {
        return uploadInfos.size();
    }

    public UploadInfo getUploadInfo(int index) {
        // An empty list gives null; any other index outside the list throws from get.
        return uploadInfos.isEmpty() ? null : uploadInfos.get(index);
    }

    //当前filepath是否已上传成功
    public boolean isUploadFinished(String filePath){
        boolean result = false;
        try {
            // The lookup goes to db rather than uploadInfos, because SUCCESS records are never
            // loaded into the list. A missing record or a DbException leaves the result false.
            Selector selector = Selector.from(UploadInfo.class).where("filePath", "=",  filePath);
            UploadInfo info  = db.findFirst(selector);
            if(info == null){
                result = false;
            }else if(info.getState() == HttpHandler.State.SUCCESS){
                result = true;
            }
        } catch (DbException e) {
        }
        return result;
    }

    public List<UploadInfo> getUploadInfos() {
        return uploadInfos;
    }

    /**
     * 同步方式上传
     */
    public void addNewSyncUpload(File file, String accessToken, SyncRequestCallBack callback) {
        // No UploadInfo is created and no ManagerCallBack wraps the callback, so this upload is
        // neither tracked nor retried.
        HttpUtils.getInstance()
                .uploadSync(UPLOAD_URL, getUploadParams(accessToken), file, callback);
    }

    /**
     * 多文件同步上传
     */
    public void addNewSyncMultiUpload(List<File> files, String accessToken, SyncRequestCallBack callback){
        HttpUtils.getInstance().uploadSync(UPLOAD_URL, getUploadParams(accessToken), files, callback);
    }

    public void addNewUpload(File file, String accessToken, RequestCallBack<String> callback) {
        try {
            String filePath = file.getAbsolutePath();
            //检测是否已经在上传
            for (UploadInfo info : uploadInfos) {
                // A record for the same absolute path whose state value is below FAILURE's causes
                // a silent return, so repeated calls don't start a second request.
                if (info.getFilePath().contentEquals(filePath) && info.getState().value() < HttpHandler.State.FAILURE.value()) {
                    return;
                }
            }
            UploadInfo uploadInfo = new UploadInfo();
            uploadInfo.setAccessToken(accessToken);
            uploadInfo.setLogType(getLogType());
            // The retry counter starts at 0; ManagerCallBack.onFailure raises it.
            uploadInfo.setMaxRetry(0);
            uploadInfo.setFilePath(filePath);

            // The request starts before the record is listed. A DbException from db.Vt below
            // leaves the record in uploadInfos with its request running.
            HttpHandler<String> handler = upload(uploadInfo, file, callback);
            uploadInfo.setHandler(handler);
            uploadInfo.setState(handler.getState());
            uploadInfos.add(uploadInfo);
            db.save(uploadInfo);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * Same as the three-argument overload, but also files the record in sparseArray under the
     * integer before the first underscore of preKey.
     */
    @Deprecated
    public void addNewUpload(File file, String accessToken, String preKey, RequestCallBack<String> callback) {
        try {
            String filePath = file.getAbsolutePath();
            for (UploadInfo info : uploadInfos) {
                if (info.getFilePath().contentEquals(filePath) && info.getState().value() < HttpHandler.State.FAILURE.value()) {
                    return;
                }
            }
            UploadInfo uploadInfo = new UploadInfo();
            uploadInfo.setAccessToken(accessToken);
            uploadInfo.setLogType(getLogType());
            uploadInfo.setPreKey(preKey);
            uploadInfo.setMaxRetry(0);
            uploadInfo.setFilePath(filePath);

            HttpHandler<String> handler = upload(uploadInfo, file, callback);
            uploadInfo.setHandler(handler);
            uploadInfo.setState(handler.getState());
            uploadInfos.add(uploadInfo);

            if (!TextUtils.isEmpty(preKey)) {
                sparseArray.put(Integer.parseInt(preKey.split("_")[0]), uploadInfo);
            }

            db.save(uploadInfo);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * Unlike the single-file add there is no duplicate check here, so the same file set can be
     * queued twice.
     */
    public void addNewMultiUpload(List<File> files, String accessToken, RequestCallBack<String> callback) {
        try {
            UploadInfo uploadInfo = new UploadInfo();
            uploadInfo.setAccessToken(accessToken);
            uploadInfo.setLogType(getLogType());
            uploadInfo.setMaxRetry(0);

            //多文件上传，合并文件地址
            List<String > strs = new ArrayList<>();
            for(File f : files){
                strs.add(f.getAbsolutePath());
            }
            // The paths are joined as Arrays.toString renders them, e.g. "[/a.jpg, /b.jpg]";
            // resumeUpload relies on this bracketed, comma-separated form to split them again.
            uploadInfo.setFilePath(Arrays.toString(strs.toArray(new String[strs.size()])));
            LogUtils.d(uploadInfo.getFilePath());
            HttpHandler<String> handler = uploadMulti(uploadInfo, files, callback);
            uploadInfo.setHandler(handler);
            uploadInfo.setState(handler.getState());
            uploadInfos.add(uploadInfo);
            db.save(uploadInfo);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * accessToken is always passed through params.addHeader. logType goes through params.addBodyParameter only when it
     * is nonzero, so the default 0 sends no logType.
     */
    private RequestParams getUploadParams(String accessToken){
        RequestParams params = new RequestParams();
        params.addHeader("accessToken", accessToken);
        if(getLogType() != 0)
            params.addBodyParameter("logType", String.valueOf(getLogType()));
        return params;
    }

    public int getLogType(){return logType;}
    public void setLogType(int logType){this.logType = logType;}

    /**
     * The record and the caller's callback are bound into a ManagerCallBack, so every event on
     * this request updates that record first.
     */
    private HttpHandler<String> upload(UploadInfo uploadInfo,
                                       File file,
                                       RequestCallBack<String> callback) {

        return HttpUtils.getInstance().upload(
                UPLOAD_URL,
                getUploadParams(uploadInfo.getAccessToken()),
                file,
                new ManagerCallBack(uploadInfo, callback));
    }

    private HttpHandler<String> uploadMulti(UploadInfo uploadInfo,
                                            List<File> files,
                                            RequestCallBack<String> callback){

        return HttpUtils.getInstance().upload(
                UPLOAD_URL,
                getUploadParams(uploadInfo.getAccessToken()),
                files,
                new ManagerCallBack(uploadInfo,callback));
    }

    /**
     * A record whose maxRetry exceeds 5 is removed rather than retried. One at exactly 5 is still
     * retried, matching the constructor's "<= 5" filter. Records in any state other than CANCELLED
     * or FAILURE are left alone.
     */
    public void resumeAllUpload(RequestCallBack<String> callback) {
        for (UploadInfo info : new ArrayList<UploadInfo>(uploadInfos)) {
            //重试次数超过上限，移除
            if(info.getMaxRetry() > 5){
                removeUpload(info);
                continue;
            }
            //尝试重新上传
            if (info.getState() == HttpHandler.State.CANCELLED || info.getState() == HttpHandler.State.FAILURE) {
                resumeUpload(info, callback);
            }
        }
    }

    /**
     * 继续上传
     */
    public void resumeUpload(UploadInfo uploadInfo, RequestCallBack<String> callback) {
        try {
            HttpHandler<String> handler = null;

            List<File> files = new ArrayList<>();
            // A single-file record holds a plain path; a multi-file one holds "[/a.jpg, /b.jpg]",
            // which the steps below turn into "/a.jpg, /b.jpg" and then two trimmed File objects.
            String path = uploadInfo.getFilePath();
            //多文件地址由 Arrays.toString 合并，去掉首尾方括号
            if (path.startsWith("[") && path.endsWith("]")) {
                path = path.substring(1, path.length() - 1);
            }
            String[] pathArr = path.split(",");
            List<String> paths = Arrays.asList(pathArr);
            for(String str : paths){
                files.add(new File(str.trim()));
            }
            // A bracketed list that holds one path also ends up here, as a single-file upload.
            if(files.size() == 1){//单文件上传
                handler = upload(uploadInfo, files.get(0), callback);
            }else{//多文件上传
                handler = uploadMulti(uploadInfo, files, callback);
            }
            uploadInfo.setHandler(handler);
            // The new handler replaces the old one on the record, so later stop or remove calls
            // act on the restarted request.
            uploadInfo.setState(handler.getState());
            db.saveOrUpdate(uploadInfo);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }


    //仅仅移除当前记录
    public void removeUpload(UploadInfo uploadInfo) {
        try {
            // handler.cancel is invoked only when a handler exists and isCancelled reports false; the
            // record then leaves both the list and db through delete, but stays in sparseArray.
            HttpHandler<String> handler = uploadInfo.getHandler();
            if (handler != null && !handler.isCancelled()) {
                handler.cancel();
            }
            uploadInfos.remove(uploadInfo);
            db.delete(uploadInfo);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    public void stopUpload(UploadInfo uploadInfo) {
        try {
            HttpHandler<String> handler = uploadInfo.getHandler();
            // With no live handler there is no callback to report a state, so CANCELLED is set
            // directly and resumeAllUpload will pick the record up again. Otherwise the state
            // arrives through ManagerCallBack.onCancelled.
            if (handler != null && !handler.isCancelled()) {
                handler.cancel();
            } else {
                uploadInfo.setState(HttpHandler.State.CANCELLED);
            }
            db.saveOrUpdate(uploadInfo);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * Applies stopUpload's rule to each record, then passes the whole list to db in one call.
     */
    public void stopAllUpload() {
        try {
            for (UploadInfo info : uploadInfos) {
                HttpHandler<String> handler = info.getHandler();
                if (handler != null && !handler.isCancelled()) {
                    handler.cancel();
                } else {
                    info.setState(HttpHandler.State.CANCELLED);
                }
            }
            db.saveOrUpdateAll(uploadInfos);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    public void removeAllUpload() {
        try {
            // Only SUCCESS rows are deleted from db, yet the whole in-memory list is cleared.
            // Unfinished rows stay in db and come back the next time the manager is constructed.
            // sparseArray is not cleared, and a DbException is ignored.
            List<UploadInfo> downloadList = db.findAll(
                    Selector.from(UploadInfo.class).where("state", "=", HttpHandler.State.SUCCESS));
            for (UploadInfo info : downloadList) {
                this.db.delete(info);
            }
            if (uploadInfos != null) uploadInfos.clear();
        } catch (DbException e) {
        }
    }

    public void backupUploadInfoList() {
        try {
            for (UploadInfo uploadInfo : uploadInfos) {
                HttpHandler<String> handler = uploadInfo.getHandler();
                // Each record takes its handler's current state before the list is written, so the
                // stored states match the live requests.
                if (handler != null) {
                    uploadInfo.setState(handler.getState());
                }
            }
            db.saveOrUpdateAll(uploadInfos);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every event first copies the handler's state into uploadInfo, then passes the record to db,
     * then forwards the event to baseCallBack if one is set. A null handler leaves the previous
     * state in place.
     */
    public class ManagerCallBack extends RequestCallBack<String> {
        private UploadInfo uploadInfo;
        private RequestCallBack<String> baseCallBack;

        public RequestCallBack<String> getBaseCallBack() {
            return baseCallBack;
        }

        public void setBaseCallBack(RequestCallBack<String> baseCallBack) {
            this.baseCallBack = baseCallBack;
        }

        public ManagerCallBack(UploadInfo uploadInfo, RequestCallBack<String> callBack) {
            this.uploadInfo = uploadInfo;
            this.baseCallBack = callBack;
        }

        /**
         * The user tag lives on the wrapped callback: with none, get returns null and set does
         * nothing.
         */
        @Override
        public Object getUserTag() {
            return this.baseCallBack == null ? null : baseCallBack.getUserTag();
        }

        @Override
        public void setUserTag(Object userTag) {
            if (baseCallBack != null) baseCallBack.setUserTag(userTag);
        }

        @Override
        public void onStart() {
            HttpHandler<String> handler = uploadInfo.getHandler();
            if (handler != null) {
                uploadInfo.setState(handler.getState());
            }
            try {
                db.saveOrUpdate(uploadInfo);
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
            if (baseCallBack != null) baseCallBack.onStart();
        }

        @Override
        public void onCancelled() {
            HttpHandler<String> handler = uploadInfo.getHandler();
            if (handler != null) {
                uploadInfo.setState(handler.getState());
            }
            try {
                db.saveOrUpdate(uploadInfo);
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
            if (baseCallBack != null) baseCallBack.onCancelled();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            HttpHandler<String> handler = uploadInfo.getHandler();
            if (handler != null) {
                uploadInfo.setState(handler.getState());
            }
            // Negative totals or progress return early. For that event, the stored progress, the
            // db write and the forward to baseCallBack are all skipped.
            if(total < 0 || current < 0)return;
            uploadInfo.setFileLength(total);
            uploadInfo.setProgress(current);
            try {
                db.saveOrUpdate(uploadInfo);
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
            if (baseCallBack != null) baseCallBack.onLoading(total, current, isUploading);
        }

        @Override
        public void onFileExists(String filePath) {
            HttpHandler<String> handler = uploadInfo.getHandler();
            if (handler != null) {
                uploadInfo.setState(handler.getState());
            }
            try {
                db.saveOrUpdate(uploadInfo);
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
            if (baseCallBack != null) baseCallBack.onFileExists(filePath);
        }
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            HttpHandler<String> handler = uploadInfo.getHandler();
            if (handler != null) {
                uploadInfo.setState(handler.getState());
            }
            try {
                db.saveOrUpdate(uploadInfo);
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
            if (baseCallBack != null) baseCallBack.onSuccess(responseInfo);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            HttpHandler<String> handler = uploadInfo.getHandler();
            if (handler != null) {
                uploadInfo.setState(handler.getState());
            }
            try {
                // Every failure adds one, so the sixth failure makes it 6. From then on the
                // constructor no longer loads the record and resumeAllUpload removes it.
                uploadInfo.setMaxRetry(uploadInfo.getMaxRetry() + 1);
                db.saveOrUpdate(uploadInfo);
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
            if (baseCallBack != null) baseCallBack.onFailure(error, msg);
        }
    }

    /**
     * Maps HttpHandler.State to an INTEGER column through value(), and reads it back with
     * State.valueOf on the cursor's int or on the string form. A null string gives null.
     */
    private class HttpHandlerStateConverter implements ColumnConverter<HttpHandler.State> {

        @Override
        public HttpHandler.State getFieldValue(final Cursor cursor, int index) {
            return HttpHandler.State.valueOf(cursor.getInt(index));
        }

        @Override
        public HttpHandler.State getFieldValue(final String fieldStringValue) {
            return fieldStringValue == null ? null : HttpHandler.State.valueOf(fieldStringValue);
        }

        @Override
        public Object fieldValue2ColumnValue(HttpHandler.State fieldValue) {
            return fieldValue.value();
        }

        @Override
        public ColumnDbType getColumnDbType() {
            return ColumnDbType.INTEGER;
        }
    }
}
