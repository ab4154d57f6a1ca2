/*
 * Decodes a source image, scaled down by ImageDecoder, and re-encodes it to outPath as PNG or JPEG
 * depending on the file extension.
 */
package com.daldafen.sudai.common.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片压缩
 */
public class ImageCompressor {

    /**
     * 把 srcPath 的图片缩小到约 reqWidth x reqHeight 写入 outPath(.png 写 PNG, 否则 JPEG)
     */
    public static File compress(String srcPath, int reqWidth, int reqHeight, String outPath) throws IOException {
        Bitmap bitmap = ImageDecoder.decodeFile(srcPath, reqWidth, reqHeight);
        if (bitmap == null) {
            throw new IOException("cannot decode " + srcPath);
        }
        // The extension check ignores case; quality 90 only affects JPEG, because PNG is lossless.
        Bitmap.CompressFormat format = outPath.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = new FileOutputStream(outPath);
        try {
            bitmap.compress(format, 90, out);
        } finally {
            // The stream is closed and the bitmap recycled even when compress throws.
            out.close();
            bitmap.recycle();
        }
        return new File(outPath);
    }
}
