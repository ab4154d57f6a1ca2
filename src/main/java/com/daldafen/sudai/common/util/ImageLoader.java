/*
 * Loads a remote or local image on a worker thread, decodes it at a reduced size through
 * ImageDecoder, and posts the bitmap back to the main thread. Each call tags the target ImageView
 * with a fresh token in LATEST. A result is shown only if its token is still the latest for that
 * view, so a reused view never shows an older request's image. download is package-visible and is
 * also used by QrCodeDialog.
 */
package com.daldafen.sudai.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.daldafen.sudai.common.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 在后台线程加载网络或本地图片到 ImageView(不缓存); 加载失败时显示占位图
 */
public class ImageLoader {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** 每个 ImageView 最近一次的请求; 只有它的结果会显示(在主线程读写) */
    private static final Map<ImageView, Object> LATEST = new WeakHashMap<ImageView, Object>();

    private ImageLoader() {
    }

    /**
     * The loader holds no state, so every call returns a new one and the context is not used.
     */
    public static ImageLoader getInstance(Context context) {
        return new ImageLoader();
    }

    /**
     * 加载网络图片, 先显示占位图 placeholderRes; url 无效或加载失败时保持占位图
     */
    public void loadUrl(String url, int placeholderRes, int width, int height, ImageView view) {
        view.setImageResource(placeholderRes);
        submit(url, null, placeholderRes, width, height, view);
    }

    /**
     * 加载本地图片文件
     */
    public void load(File file, int width, int height, ImageView view) {
        submit(null, file, 0, width, height, view);
    }

    /**
     * 加载网络图片, 缩小到约 size x size
     */
    public void display(String url, int size, ImageView view) {
        submit(url, null, 0, size, size, view);
    }

    private void submit(final String url, final File file, final int placeholderRes,
                        final int width, final int height, final ImageView view) {
        // A unique identity token for this request; the check below compares by reference.
        final Object request = new Object();
        LATEST.put(view, request);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // A non-null file takes precedence over url.
                    bitmap = file != null
                            ? ImageDecoder.decodeFile(file.getAbsolutePath(), width, height)
                            : ImageDecoder.decodeBytes(download(url), width, height);
                } catch (Exception e) {
                    Logger.log("image load failed: " + e);
                }
                final Bitmap result = bitmap;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the view was submitted again, for example request A and then B, A
                        // finishing later finds B here and its result is dropped.
                        if (LATEST.get(view) != request) {
                            return;
                        }
                        // Removing the matched entry keeps the map from holding finished requests.
                        LATEST.remove(view);
                        if (result != null) {
                            view.setImageBitmap(result);
                        } else if (placeholderRes != 0) {
                            view.setImageResource(placeholderRes);
                        }
                    }
                });
            }
        });
    }

    /**
     * 下载 url 的全部内容
     */
    static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Both connecting and reading give up after 15 seconds, and the timeout reaches the caller
        // as an IOException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
