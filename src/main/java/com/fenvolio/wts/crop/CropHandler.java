/*
 * Lets CropHelper fetch the activity and crop settings, and report the cropped bitmap or an error.
 */
package com.fenvolio.wts.crop;

import android.app.Activity;
import android.graphics.Bitmap;

public interface CropHandler {
	public abstract Activity getContext();

	public abstract CropParams getCropParams();

	public abstract void onPhotoCropped(Bitmap bitmap, String msg);
}
