/*
 * Holds shared request codes and storage paths; ROOT_PATH is fixed from the external storage
 * directory when the class loads, and the picture paths sit beneath it.
 */
package com.fenvolio.wts.content;

import android.os.Environment;

public class Constants {
	
	public static final int ACTIVITY_BACK = 801;
	public static final int ACTIVITY_BACK_BACK = 802;
	public static final int ACTIVITY_BACK_UPDATE = 803;
	public static final int ACTIVITY_BACK_NOT_UPDATE = 804;

	public static final String ROOT_PATH = Environment
			.getExternalStorageDirectory().getAbsoluteFile() + "/WTS/";

	// Camera Dir
	public static final String PIC_PATH = ROOT_PATH + "Pic/";
	public static final String PIC_TEMP_PATH = ROOT_PATH + "Pic/Temp/";

}
