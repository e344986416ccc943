/*
 * Holds one folder path under external storage, built once when the class is loaded.
 */
package com.elrania.audit.utils.imageviewer;

import android.os.Environment;

public class UnifiedImageFormat
{
	public static final String STROAGE_CAPTURE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/elrania/audit/capture/";
}
