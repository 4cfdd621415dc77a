/*
 * Gives the image cache folder inside the app's cache directory, and reports the usable space left
 * in a folder.
 */
package ai.garravex.seedtech.cache;

import android.content.Context;

import java.io.File;

/**
 * 缓存目录与剩余空间
 */
public class StorageUtil {

	/**
	 * 图片缓存放在应用自己的缓存目录下
	 */
	public static File getCacheDirectory(Context context) {
		// Only the File object is built here. The folder itself is not created.
		return new File(context.getCacheDir(), "images");
	}

	public static long getUsableSpace(File dir) {
		return dir.getUsableSpace();
	}
}
