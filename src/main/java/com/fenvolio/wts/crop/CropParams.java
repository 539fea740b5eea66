/*
 * Default capture and crop options read by CropHelper: image MIME type, crop on, scaling on, 1:1
 * aspect and 300x300 output, with a fresh target Uri from CropHelper.buildUri per construction.
 */
package com.fenvolio.wts.crop;

import android.net.Uri;

/**
 * 拍照/裁剪的参数，由 CropHelper 读取。
 */
public class CropParams {

    public Uri uri;
    public String type;
    public String crop;
    public boolean scale;
    public int aspectX;
    public int aspectY;
    public int outputX;
    public int outputY;

    public CropParams() {
        uri = CropHelper.buildUri();
        type = "image/*";
        crop = "true";
        scale = true;
        aspectX = 1;
        aspectY = 1;
        outputX = 300;
        outputY = 300;
    }
}
