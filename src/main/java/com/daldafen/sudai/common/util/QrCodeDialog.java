/*
 * Downloads an image on a worker thread, decodes it, writes it as a PNG into the public Pictures
 * directory and asks the media scanner to index it. Then, on the main thread, it shows the bitmap
 * in a dialog with a success toast, or shows a failure toast.
 */
package com.daldafen.sudai.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.daldafen.sudai.R;
import com.daldafen.sudai.common.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 二维码: 下载后存入相册(图片目录)并在对话框中显示
 */
public class QrCodeDialog {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;

    private QrCodeDialog(Context context) {
        this.context = context;
    }

    public static QrCodeDialog getInstance(Context context) {
        return new QrCodeDialog(context);
    }

    public void save(final String url) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // Reuses ImageLoader's download, which times out after 15 seconds.
                    byte[] data = ImageLoader.download(url);
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    // An undecodable payload leaves bitmap null, which also produces the failure
                    // toast.
                    if (bitmap != null) {
                        saveToGallery(bitmap);
                    }
                } catch (IOException e) {
                    Logger.log("qrcode save failed: " + e);
                    // Clears a bitmap that was decoded before saveToGallery failed, so a failed
                    // save is reported as a failure rather than shown.
                    bitmap = null;
                }
                final Bitmap saved = bitmap;
                // The toasts and the dialog must be created on the main thread.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (saved == null) {
                            ToastHelper.getInstance(context).show(context.getString(R.string.qrcode_save_failed));
                        } else {
                            show(saved);
                            ToastHelper.getInstance(context).show(context.getString(R.string.qrcode_saved));
                        }
                    }
                });
            }
        });
    }

    private void saveToGallery(Bitmap bitmap) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Creates the directory if it is missing; this fails only when the directory neither
        // exists nor can be made.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // A millisecond timestamp gives each saved image a distinct name.
        File file = new File(dir, "qrcode_" + System.currentTimeMillis() + ".png");
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        // Without the scan, gallery apps may not see the new file until the next media scan.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    private void show(Bitmap bitmap) {
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(bitmap);
        // setView already shows the dialog; tapping the image dismisses it.
        final DialogBuilder dialog = DialogBuilder.create(context).setView(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
