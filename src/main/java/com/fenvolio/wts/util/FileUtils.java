/*
 * Helpers for making directories and files and for naming downloads, reached through a lazily
 * created synchronized singleton that owns one SecureRandom.
 */
package com.fenvolio.wts.util;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

/**
 * 文件、目录的创建和文件命名。
 */
public class FileUtils {

    private static final String CHARS =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private static FileUtils mInstance;

    private final Random mRandom = new SecureRandom();

    public static synchronized FileUtils getInstance() {
        if (mInstance == null) {
            mInstance = new FileUtils();
        }
        return mInstance;
    }

    /** 创建目录（含上级目录） */
    public File createFileDir(String dirPath) {
        File dir = new File(dirPath);
        // mkdirs also returns false when the directory already exists; the result is ignored and
        // the File is returned either way.
        dir.mkdirs();
        return dir;
    }

    /** 创建文件，不存在的上级目录一并创建 */
    public File createFile(String filePath) {
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            // An existing file is left untouched; on IOException the File is still returned though
            // nothing was created.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /** url 路径的最后一段（不含查询串和锚点）；没有时随机生成 8 位的 .jpg 名 */
    public String getDownloadName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (StringUtils.isEmpty(name)) {
            name = genRandomStr(8) + ".jpg";
        }
        return name;
    }

    /** n 位随机字母数字 */
    public String genRandomStr(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            // Each character is drawn uniformly from 62 letters and digits; n of 0 gives an empty
            // string.
            sb.append(CHARS.charAt(mRandom.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
