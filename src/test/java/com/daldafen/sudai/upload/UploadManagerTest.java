/*
 * Tests the upload manager against the test server. The first test checks a tracked upload: the
 * same file is not queued twice, records are visible to other UploadManager instances, callbacks
 * arrive on the main thread and the uploaded bytes can be downloaded back. The second checks that
 * failed uploads count their retries, that a record past 5 retries is dropped while a stopped
 * upload resumes, and that removeUpload clears a record. Events records the order of callbacks,
 * whether any ran off the main thread, and the result.
 */
package com.daldafen.sudai.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.daldafen.sudai.AppTestBase;
import com.daldafen.sudai.common.http.model.base.BaseResp;
import com.daldafen.sudai.common.util.UserSession;
import com.google.gson.Gson;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import library.xutils.bussiness.upload.UploadInfo;
import library.xutils.bussiness.upload.UploadManager;
import library.xutils.http.HttpException;
import library.xutils.http.HttpHandler.State;
import library.xutils.http.ResponseInfo;
import library.xutils.http.callback.RequestCallBack;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Tracked uploads and the local database on the xUtils replacement. */
public class UploadManagerTest extends AppTestBase {

    /** The events an upload reports, in order, and whether all came on the main thread. */
    static class Events extends RequestCallBack<String> {
        /**
         * Callback names in the order they arrived; offMain becomes true if any callback ran off
         * the main thread; result holds the success body.
         */
        final List<String> seen = new ArrayList<>();
        boolean offMain;
        String result;

        private void add(String event) {
            // The |= keeps offMain true once any callback ran on a thread other than the main
            // looper's.
            offMain |= Looper.myLooper() != Looper.getMainLooper();
            seen.add(event);
        }

        @Override
        public void onStart() {
            add("start");
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            add("loading");
        }

        @Override
        public void onCancelled() {
            add("cancelled");
        }

        @Override
        public void onSuccess(ResponseInfo<String> info) {
            result = info.result;
            add("success");
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            add("failure");
        }
    }

    private static File file(String name) throws Exception {
        File file = new File(ctx().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Seven bytes: the first four of the PNG signature and three filler bytes. The same
            // bytes are compared after the round trip.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        return file;
    }

    @Test
    public void trackedUpload() throws Exception {
        login("13800000901");
        String token = UserSession.getToken(ctx());
        File file = file("front.png");
        UploadManager manager = new UploadManager(ctx(), "");
        final Events events = new Events();
        manager.addNewUpload(file, token, events);
        // A second add of the same file while the first is waiting leaves a single record.
        manager.addNewUpload(file, token, new Events());   // the same file while it is uploading
        assertEquals(1, manager.getUploadInfoListCount());
        UploadInfo info = manager.getUploadInfo(0);
        assertEquals(State.WAITING, info.getState());
        // A fresh manager sees the waiting record too, so records are stored outside this
        // instance.
        assertEquals(1, new UploadManager(ctx(), "").getUploadInfoListCount());

        waitUntil(() -> events.result != null);
        assertEquals("start", events.seen.get(0));
        assertTrue(events.seen.contains("loading"));
        assertEquals("success", events.seen.get(events.seen.size() - 1));
        // Every callback, from start through success, must have run on the main thread.
        assertFalse(events.offMain);
        BaseResp answer = new Gson().fromJson(events.result, BaseResp.class);
        assertEquals(events.result, 1, answer.getCode());
        // The success body's data is a URL to the stored file. Downloading it and comparing bytes
        // proves the server kept the exact contents.
        try (Response image = new OkHttpClient().newCall(
                new Request.Builder().url((String) answer.getData()).build()).execute()) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), image.body().bytes());
        }
        assertEquals(State.SUCCESS, info.getState());
        assertTrue(manager.isUploadFinished(file.getAbsolutePath()));
        // After success this manager still reports the file as finished, yet a fresh manager finds
        // no record.
        assertEquals(0, new UploadManager(ctx(), "").getUploadInfoListCount());
    }

    /** Failures count retries; past 5 resumeAllUpload drops the record while it restarts a stopped one. */
    @Test
    public void retriesStopResumeRemove() throws Exception {
        login("13800000902");
        String token = UserSession.getToken(ctx());
        UploadManager manager = new UploadManager(ctx(), "");
        final Events first = new Events();
        // The file is never created, so the upload fails, and getMaxRetry counts that first
        // failure as 1.
        manager.addNewUpload(new File(ctx().getCacheDir(), "gone.png"), token, first);
        waitUntil(() -> first.seen.contains("failure"));
        UploadInfo failing = manager.getUploadInfo(0);
        assertEquals(State.FAILURE, failing.getState());
        assertEquals(1, failing.getMaxRetry());
        // Each resumeAllUpload retries the failing record and raises the count, from 2 up to 6.
        // After that a fresh manager finds no stored record.
        for (int retry = 2; retry <= 6; retry++) {
            final Events again = new Events();
            manager.resumeAllUpload(again);
            waitUntil(() -> again.seen.contains("failure"));
            assertEquals(retry, failing.getMaxRetry());
        }
        assertEquals(0, new UploadManager(ctx(), "").getUploadInfoListCount());

        File file = file("back.png");
        Events stopped = new Events();
        manager.addNewUpload(file, token, stopped);
        // Index 1 because the failing record still sits at index 0 of this manager's list.
        UploadInfo info = manager.getUploadInfo(1);
        manager.stopUpload(info);
        assertEquals(State.CANCELLED, info.getState());
        // Stopping sets CANCELLED and sends the stopped upload's callback a final cancelled event.
        assertEquals("cancelled", stopped.seen.get(stopped.seen.size() - 1));

        final Events resumed = new Events();
        // Resume drops the failing record from this list and restarts the stopped one, which moves
        // to index 0.
        manager.resumeAllUpload(resumed);
        assertEquals(1, manager.getUploadInfoListCount());
        assertSame(info, manager.getUploadInfo(0));
        waitUntil(() -> resumed.result != null);
        assertEquals(State.SUCCESS, info.getState());
        assertTrue(manager.isUploadFinished(file.getAbsolutePath()));
        // The restarted upload reports to the new callback only; the stopped one never gets a
        // result.
        assertNull(stopped.result);

        // Removing the record also clears its finished state.
        manager.removeUpload(info);
        assertEquals(0, manager.getUploadInfoListCount());
        assertFalse(manager.isUploadFinished(file.getAbsolutePath()));
    }
}
