/*
 * Decodes Base64 strings, files or byte arrays into Bitmaps. The file and byte-array paths first
 * run a bounds-only pass, pick a power-of-two sample size from those dimensions, and then do the
 * real decode.
 */
package com.daldafen.sudai.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * 图片解码
 */
public class ImageDecoder {

    /**
     * 解码 Base64 图片(可带 "data:image/...;base64," 前缀)
     */
    public static Bitmap decode(String base64) {
        // With no comma, indexOf returns -1 and the whole string is decoded.
        String data = base64.substring(base64.indexOf(',') + 1);
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 解码文件, 按 2 的幂缩小到不小于 reqWidth x reqHeight; 无法解码时返回 null
     */
    public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight, without allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 同 {@link #decodeFile}, 数据在内存中
     */
    public static Bitmap decodeBytes(byte[] data, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sample = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // The size doubles while the next halving still meets both minimums: a 4000x3000 image
            // requested at 1000x1000 stops at 2, giving 2000x1500. A non-positive request keeps 1.
            while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
        }
        return sample;
    }
}
