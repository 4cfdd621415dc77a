/*
 * Process-wide static map from URL to a soft-referenced bitmap. get returns null both for unknown
 * URLs and for URLs whose bitmap the garbage collector has already cleared.
 */
package ai.garravex.seedtech.cache;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 将缓存图片放在软引用中
 */
public class MemoryCache {

	private static Map<String, SoftReference<Bitmap>> softCache = new HashMap<String, SoftReference<Bitmap>>();

	public static void put(String url, Bitmap bitmap) {
		softCache.put(url, new SoftReference<Bitmap>(bitmap));
	}

	public static Bitmap get(String url) {
		SoftReference<Bitmap> softReference = softCache.get(url);
		if (softReference != null) {
			return softReference.get();
		}
		return null;
	}

}
