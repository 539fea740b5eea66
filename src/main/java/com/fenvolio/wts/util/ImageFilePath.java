/*
 * Converts a picked image Uri into a file-system path, returning null whenever no path can be
 * found.
 */
package com.fenvolio.wts.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 把选择图片返回的 Uri 转成文件路径。
 */
public class ImageFilePath {

    /**
     * "file" 直接取路径；"content" 查询 MediaStore 的 _data 列；其他或查不到时为 null。
     */
    public static String getPath(Context context, Uri uri) {
        String scheme = uri.getScheme();
        if ("file".equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        // A null scheme or any scheme other than file or content returns null.
        if (!"content".equalsIgnoreCase(scheme)) {
            return null;
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            // A missing _data column gives index -1, and an empty result makes moveToFirst false;
            // both return null.
            if (index >= 0 && cursor.moveToFirst()) {
                return cursor.getString(index);
            }
            return null;
        } finally {
            // Closed in finally so every return path releases the cursor.
            cursor.close();
        }
    }
}
