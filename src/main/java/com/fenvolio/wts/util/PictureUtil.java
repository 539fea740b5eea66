/*
 * Decodes images at reduced size. Both methods first read only the bounds, pick a power-of-two
 * inSampleSize from them, then decode for real. One writes the result as a JPEG file; the other
 * crops a thumbnail.
 */
package com.fenvolio.wts.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩和缩略图。
 */
public class PictureUtil {

    /**
     * 按 inSampleSize 缩小 srcPath 的图片到 reqWidth x reqHeight 以内，以 JPEG(80) 写到 dstPath。
     * 图片无法解码时不写文件。
     */
    public static void getSmallBitmap(String srcPath, String dstPath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = readBounds(srcPath);
        int sample = 1;
        // Example: a 4000x3000 image with an 800x600 limit goes 1, 2, 4, 8, stopping at 8 because
        // 500x375 fits.
        while (options.outWidth / sample > reqWidth || options.outHeight / sample > reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        // An unreadable file leaves outWidth and outHeight at -1, so the loop keeps sample at 1
        // and this decode returns null.
        if (bitmap == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(FileUtils.getInstance().createFile(dstPath));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The bitmap is recycled in every case, since it is never returned.
            bitmap.recycle();
        }
    }

    /**
     * 缩小解码后裁成 width x height 的缩略图；无法解码时为 null。
     */
    public static Bitmap getImageThumbnail(String path, int width, int height) {
        BitmapFactory.Options options = readBounds(path);
        // 解码后的尺寸不小于缩略图，再由 extractThumbnail 居中裁剪
        int sample = 1;
        // Example: 4000x3000 into 200x200 stops at sample 8, since 16 would give 250x187, shorter
        // than 200; the 500x375 result is then cropped.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    private static BitmapFactory.Options readBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only outWidth and outHeight are filled; callers must clear inJustDecodeBounds before
        // reusing these options.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }
}
