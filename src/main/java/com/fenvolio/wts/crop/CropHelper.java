/*
 * Drives photo cropping through system intents: cropPhotoFromCamera or cropPhotoFromGallery starts
 * a capture or picker, and the caller passes each onActivityResult to handleResult, which launches
 * the crop activity and, when that returns, decodes the output for the CropHandler. Camera shots
 * are written to the handler's params.uri and cropped from there, while gallery picks are cropped
 * from the returned data Uri. The static uritempFile is shared state: buildCropIntent sets it as
 * the crop output and the REQUEST_CROP branch reads it back, so a crop result can only be decoded
 * after buildCropIntent has run in this process.
 */
package com.fenvolio.wts.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class CropHelper {
	public static final String TAG = "CropHelper";

	public static final int REQUEST_CROP = 127;
	public static final int REQUEST_CAMERA = 128;
	public static final int REQUEST_GALLERY = 129;

	/**
	 * Set by buildCropIntent to small.jpg in external storage; null until then.
	 */
	public static Uri uritempFile;

	public static final String CROP_CACHE_FILE_NAME = "crop_cache_file.png";
	/**
	 * Points to crop_cache_file.png at the top of external storage.
	 */
	public static Uri buildUri() {
		return Uri.fromFile(Environment.getExternalStorageDirectory())
				.buildUpon().appendPath(CROP_CACHE_FILE_NAME).build();
	}

	public static void handleResult(CropHandler handler, int requestCode,
			int resultCode, Intent data) {
		handleResult(handler, null, requestCode, resultCode, data);
	}

	public static void handleResult(CropHandler handler,
			Fragment fragmentFrom, int requestCode, int resultCode, Intent data) {
		// With no handler there is nowhere to report to, so results are dropped.
		if (handler == null) {
			return;
		}

		if (resultCode == Activity.RESULT_OK) {
			CropParams mCropParams = handler.getCropParams();
			if (mCropParams == null) {
				// Errors here are reported as a null bitmap with a message.
				handler.onPhotoCropped(null, "CropHandler's params MUST NOT be null!");
				return;
			}

			Activity activity = handler.getContext();
			switch (requestCode) {
			case REQUEST_CROP:

				/* generate a bitmap */
				try (InputStream in = activity.getContentResolver().openInputStream(uritempFile)) {
					// decodeStream returns null when the file holds no decodable image.
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					
					if (bitmap != null) {
						handler.onPhotoCropped(bitmap, null);
					}
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
				// no cropped file: fall through and start the crop again

			case REQUEST_CAMERA:
				// Crops the camera shot from params.uri, the file the capture intent was told to
				// write; the crop result comes back as REQUEST_CROP.
				Intent intent = buildCropIntent(handler.getCropParams(),
						handler.getCropParams().uri);

				// A fragment takes precedence so the result reaches that fragment's
				// onActivityResult.
				if (fragmentFrom != null) {
					fragmentFrom.startActivityForResult(intent, REQUEST_CROP);
				} else if (activity != null) {
					activity.startActivityForResult(intent, REQUEST_CROP);
				} else {
					handler.onPhotoCropped(null,
							"CropHandler's context MUST NOT be null!");
				}
				break;

			// data must be non-null here. The picked picture is cropped as it is; params.uri stays
			// the cache file that the camera writes to and that is cleared.
			case REQUEST_GALLERY:
				/* get photo info when photo picker */
				Intent crop_Intent = buildCropIntent(handler.getCropParams(),
						data.getData());

				if (fragmentFrom != null) {
					fragmentFrom.startActivityForResult(crop_Intent, REQUEST_CROP);
				} else if (activity != null) {
					activity.startActivityForResult(crop_Intent, REQUEST_CROP);
				} else {
					handler.onPhotoCropped(null,
							"CropHandler's context MUST NOT be null!");
				}
				break;

			default:
				break;
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			handler.onPhotoCropped(null, "User Canceled");
		} else {
			handler.onPhotoCropped(null, "An unknown error");
		}
	}

	/**
	 * Check whether the photo file is really cropped.
	 * 
	 * @param uri
	 *            the specific photo file uri
	 * @return file length > 0
	 */
	public static boolean isPhotoReallyCropped(Uri uri) {
		// File.length() is 0 for a missing file, so a file that was never written also gives
		// false.
		return new File(uri.getPath()).length() > 0;
	}

	/**
	 * Clear cached crop file. It is called before picking from the
	 * gallery.
	 * 
	 * @param uri
	 *            the specific photo file uri (where it points to now).
	 * @return true if clears successfully, otherwise false.
	 */
	public static boolean clearCachedCropFile(Uri uri) {
		boolean result = false;
		// A null uri is skipped and reported as false, like a missing file.
		if (null != uri) {
			File file = new File(uri.getPath());
			if (file.exists()) {
				result = file.delete();
				if (result) {
					Log.i(TAG, "Cached crop file cleared.");
				} else {
					Log.e(TAG, "Failed to clear cached crop file.");
				}
			} else {
				Log.w(TAG, "Trying to clear cached crop file but it does not exist.");
			}
		}
		return result;
	}

	public static Intent buildGalleryIntent() {
		return new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}

	public static Intent buildCaptureIntent(Uri uri) {
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
				MediaStore.EXTRA_OUTPUT, uri);
	}

	public static Intent buildCropIntent(CropParams param, Uri uri) {
		Log.d(TAG, "buildCropIntent...");

		// Output size, aspect and scaling come from param; the crop is written as JPEG to
		// uritempFile rather than returned in the intent.
		Intent intent = new Intent("com.android.camera.action.CROP", null)
				.setDataAndType(uri, param.type).putExtra("crop", param.crop)
				.putExtra("scale", param.scale)
				.putExtra("aspectX", param.aspectX)
				.putExtra("aspectY", param.aspectY)
				.putExtra("outputX", param.outputX)
				.putExtra("outputY", param.outputY)
				.putExtra("noFaceDetection", true);

		uritempFile = Uri.parse("file:///"
				+ Environment.getExternalStorageDirectory()
						.getPath() + "/small.jpg");

		intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());

		return intent;
	}

	public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
		Log.d(TAG, "decodeUriAsBitmap...");

		Bitmap bitmap = null;
		if (context != null && uri != null) {
			// Returns null when context or uri is null, the stream cannot be opened, or the data
			// does not decode.
			try (InputStream in = context.getContentResolver().openInputStream(uri)) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return bitmap;
	}

	public static void cropPhotoFromCamera(CropHandler handler) {
		cropPhotoFromCamera(handler, null);
	}

	public static void cropPhotoFromGallery(CropHandler handler) {
		cropPhotoFromGallery(handler, null);
	}

	public static void cropPhotoFromCamera(CropHandler handler, Fragment fragment) {
		// The camera writes the full picture to params.uri, which the REQUEST_CAMERA branch later
		// crops from.
		if (fragment != null) {
			fragment.startActivityForResult(
					buildCaptureIntent(handler.getCropParams().uri),
					REQUEST_CAMERA);
		} else {
			handler.getContext().startActivityForResult(
					buildCaptureIntent(handler.getCropParams().uri),
					REQUEST_CAMERA);
		}
	}

	public static void cropPhotoFromGallery(CropHandler handler, Fragment fragment) {
		clearCachedCropFile(handler.getCropParams().uri);
		
		if (fragment != null) {
			fragment.startActivityForResult(
					buildGalleryIntent(),
					REQUEST_GALLERY);
		} else {
			handler.getContext().startActivityForResult(
					buildGalleryIntent(),
					REQUEST_GALLERY);
		}
	}

}
