/*
 * Runs the avatar-upload flow. A bottom menu offers camera or gallery, and CropHelper then
 * captures and crops with this object as its CropHandler. The result comes back through
 * onPhotoCropped, which encodes the bitmap and passes it to the page by JavaScript. The host
 * activity must forward each onActivityResult to handleResult and may call clearCache to delete
 * the temporary file. One CropParams instance serves the whole flow.
 */
package com.fenvolio.wts.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.fenvolio.wts.crop.CropHandler;
import com.fenvolio.wts.crop.CropHelper;
import com.fenvolio.wts.crop.CropParams;
import com.fenvolio.wts.view.ActionSheetDialog;
import com.fenvolio.wts.view.MyWebViewLayout;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 上传头像：拍照或从相册选图，裁剪后以 Base64 交给网页（$.Raw.CallBack(1, ...)）。
 */
public class UploadAvatar implements CropHandler {

    private final Activity mActivity;
    private final MyWebViewLayout mWebLayout;
    /**
     * CropHelper gets this same instance on every callback, and clearCache deletes whatever uri it
     * holds.
     */
    private final CropParams mCropParams;

    public UploadAvatar(Activity activity, MyWebViewLayout webLayout) {
        mActivity = activity;
        mWebLayout = webLayout;
        mCropParams = new CropParams();
    }

    /** 弹出"拍照 / 从相册选择"菜单 */
    public void showSelectPhotoDialog() {
        Map<String, View.OnClickListener> items = new LinkedHashMap<String, View.OnClickListener>();
        items.put("拍照", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the menu before capture starts so it is not left showing behind the
                // camera or gallery screen.
                ActionSheetDialog.stopDialog();
                CropHelper.cropPhotoFromCamera(UploadAvatar.this);
            }
        });
        items.put("从相册选择", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheetDialog.stopDialog();
                CropHelper.cropPhotoFromGallery(UploadAvatar.this);
            }
        });
        ActionSheetDialog.startDialog(mActivity, items, null);
    }

    /** 页面的每个 onActivityResult 都会调用，只处理裁剪流程的请求码 */
    public void handleResult(int requestCode, int resultCode, Intent data) {
        // Any other request code is ignored, so the host can call this for every result.
        if (requestCode == CropHelper.REQUEST_CROP
                || requestCode == CropHelper.REQUEST_CAMERA
                || requestCode == CropHelper.REQUEST_GALLERY) {
            CropHelper.handleResult(this, requestCode, resultCode, data);
        }
    }

    /** 删除拍照/裁剪的缓存文件 */
    public void clearCache() {
        CropHelper.clearCachedCropFile(mCropParams.uri);
    }

    @Override
    public Activity getContext() {
        return mActivity;
    }

    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    @Override
    public void onPhotoCropped(Bitmap bitmap, String msg) {
        // A null bitmap means there is no image: the "User Canceled" message becomes a cancel
        // notice, and any other message is shown unchanged.
        if (bitmap == null) {
            MyToast.getInstance().showText("User Canceled".equals(msg) ? "已取消" : msg,
                    Toast.LENGTH_SHORT);
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        // NO_WRAP keeps the Base64 text on one line so it fits inside the single-quoted JavaScript
        // argument below.
        String base64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        mWebLayout.loadUrl("javascript:$.Raw.CallBack(1,'" + base64 + "')");
    }
}
