/*
 * Fixed at class load: a memory budget of one eighth of the heap limit (256 MB gives 32 MB) and a
 * cache folder on external storage.
 */
package com.elrania.audit.utils.imageviewer;

import android.os.Environment;

public class AppSettings
{
	public static final int CACHE_IMAGE_MEMORY_EXPECTED_SIZE = (int) (Runtime.getRuntime().maxMemory() / 8);

	public static final String CACHE_STROAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/elrania/audit/cache/";
}
