/*
 * Builds storage paths under the external storage root, fixed once when the class loads.
 * getDataCacheStr creates the cache data folder if it is absent, ignoring the mkdirs result. It
 * then returns that folder joined with name, e.g. ROOT_DIR/MoveCall/BlitzKTV/.cache/dataList/name.
 */
package com.zaltatro.common.player.kugouplayer.score;

import android.os.Environment;

import java.io.File;

public class FolderManager
{
	public static final String ROOT_DIR = Environment.getExternalStorageDirectory().toString();		
	public static final String APP_DIR = ROOT_DIR + "/MoveCall/BlitzKTV";
	public static final String CACHE_DIR = APP_DIR + "/.cache";
	public static final String CACHE_DATA_DIR = CACHE_DIR + "/dataList";

	public static final String LOG_DIR = APP_DIR + "/log"; 
	
	private static void checkFolder(String dir)
	{
		final File directory = new File(dir);
		if (!directory.exists())
		{
			directory.mkdirs();
		}
	}

	public static String getDataCacheStr(String name)
	{
		checkFolder(CACHE_DATA_DIR);
		return CACHE_DATA_DIR + File.separator + name;
	}
}
