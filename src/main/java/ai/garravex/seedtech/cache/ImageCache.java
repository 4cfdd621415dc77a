/*
 * Looks bitmaps up across three tiers: an LruCache weighted in bytes, the soft-reference
 * MemoryCache that receives bitmaps evicted from it, and DiskCache. put writes to the LruCache and
 * the disk; get tries the LruCache, then the soft map, then the disk. The instance is created
 * lazily by the first getInstance caller.
 */
package ai.garravex.seedtech.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import java.io.File;

/**
 * 
 * 存取图片的两级缓存
 * 1.内存缓存：LruCache，被移出的图片转存到软引用中
 * 2.硬盘缓存
 */
public class ImageCache {

	private static ImageCache instance;
	/**
	 * The cast applies before the division. For example, a 256 MB heap limit gives 64 MB.
	 */
	public static final int memoryCacheSize = (int) Runtime.getRuntime().maxMemory() / 4;
	private LruCache<String, Bitmap> memoryCache = null;
	private static DiskCache diskCache;

	public static ImageCache getInstance(Context context) {
		if (instance == null) {
			instance = new ImageCache(context);
		}
		return instance;
	}

	private ImageCache(Context context) {
		memoryCache = new LruCache<String, Bitmap>(memoryCacheSize) {

			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
				onEntryRemoved(evicted, key, oldValue, newValue);
			}

			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return sizeOfBitmap(key, bitmap);
			}

			protected int sizeOfBitmap(String url, Bitmap bitmap) {
				// The size in bytes, in the same units as memoryCacheSize. For example, a 100×100
				// ARGB_8888 bitmap has 400 row bytes, giving 40,000.
				return bitmap.getHeight() * bitmap.getRowBytes();
			}

			protected void onEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
				super.entryRemoved(evicted, key, oldValue, newValue);
				// evicted is true only when the cache trims for size; replaced or explicitly
				// removed bitmaps are not moved to the soft map.
				if (evicted) {
					MemoryCache.put(key, oldValue);
				}
			}

		};

		File cacheDir = StorageUtil.getCacheDirectory(context);
		// The disk byte limit reuses memoryCacheSize. If open returns null, the disk tier stays
		// off.
		diskCache = DiskCache.open(context, cacheDir, memoryCacheSize);
		Log.i("TAG", "磁盘缓存创建成功，路径为：" + cacheDir.getPath());
	}

	public void put(String url, Bitmap bitmap) {
		Log.i("TAG", "urllll====" + url);
		Log.i("TAG", "bitmap====" + bitmap);
		memoryCache.put(url, bitmap);
		if (diskCache != null) {
			diskCache.put(url, bitmap);
		}
	}

	public Bitmap get(String url) {
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap == null) {
			bitmap = MemoryCache.get(url);
			if (bitmap == null && diskCache != null) {
				// A disk hit is returned without being copied back into either memory tier.
				bitmap = diskCache.get(url);
			}
		}
		return bitmap;
	}

}
