/*
 * Serializable holder for one picked image, so a list of them can travel as an Intent extra.
 */
package org.obrovo.app.imagelib.entity;

import java.io.Serializable;

/**
 * 选中的一张图片：原图路径、压缩后的临时路径和文件名
 */
public class ImageBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String path;
    public String tempPath;
    public String displayName;

    public String getPath() {
        return path;
    }
}
