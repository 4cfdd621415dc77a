/*
 * Persists bitmaps as JPEG files at quality 70 in one directory, one file per URL, with the file
 * name made by URL-encoding the URL. An access-ordered index from URL to path enforces an entry
 * limit of 60 and a byte limit. put writes only URLs not yet indexed, records them, then trims.
 * get serves indexed entries, and it also adopts a matching file left on disk that is not in the
 * index. All index work in put and get runs inside synchronized(index).
 */
package ai.garravex.seedtech.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

public class DiskCache {

	private final int maxEntries = 60;
	private int entryCount = 0;
	/**
	 * Running sum of file lengths, kept in step with the index by recordEntry and evictOldest.
	 */
	private int totalSize = 0;
	private long maxSize = 5 * 1024 * 1024;

	private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
	private int quality = 70;

	private final File directory;
	private final Map<String, String> index;

	private DiskCache(File dir, long maxSize) {
		// The access-order flag makes every get move its entry to the end, so iteration starts at
		// the least recently used entry.
		index = Collections.synchronizedMap(new LinkedHashMap<String, String>(32, 0.75f, true));
		this.directory = dir;
		this.maxSize = maxSize;
	}

	/**
	 * Returns null when the directory can't be used, so callers must check for null. mkdir creates
	 * only the last path level.
	 */
	public static DiskCache open(Context context, File rootDir, long maxSize) {
		if (!rootDir.exists()) {
			rootDir.mkdir();
		}

		// For example, a 5 MB limit with exactly 5 MB usable space fails, because the test is
		// less-than-or-equal.
		if (!rootDir.isDirectory() || !rootDir.canWrite() || StorageUtil.getUsableSpace(rootDir) <= maxSize) {
			return null;
		}
		return new DiskCache(rootDir, maxSize);
	}

	public void put(String url, Bitmap bitmap) {
		synchronized (index) {
			// A URL already in the index is not rewritten, even if a different bitmap is passed.
			if (index.get(url) == null) {
				try {
					final String file = buildFilePath(directory, url);
					// The entry is recorded only when compress reports success.
					if (writeBitmap(bitmap, file)) {
						recordEntry(url, file);
						evictOldest();
					}
				} catch (FileNotFoundException e) {
					Log.e("DiskLruCache", "存入磁盘缓存失败： " + e.getMessage());
				} catch (IOException e) {
					Log.e("DiskLruCache", "存入磁盘缓存失败: " + e.getMessage());
				}
			}
		}
	}

	private void recordEntry(String url, String file) {
		index.put(url, file);
		entryCount = index.size();
		totalSize = (int) (totalSize + new File(file).length());
	}

	// Removes at most four least recently used entries while the limits are exceeded
	private void evictOldest() {
		int count = 0;
		// At most four entries go per call. One put normally adds one file, but a large file can
		// leave the total over the limit until later puts.
		while (count < 4 && (entryCount > maxEntries || totalSize > maxSize)) {
			Iterator<Entry<String, String>> iterator = index.entrySet().iterator();
			// Because of access order, the first entry is the least recently used one.
			Entry<String, String> eldest = iterator.next();
			File eldestFile = new File(eldest.getValue());
			long length = eldestFile.length();
			index.remove(eldest.getKey());
			eldestFile.delete();
			entryCount = index.size();
			totalSize = (int) (totalSize - length);
			count++;
		}
	}

	public Bitmap get(String url) {
		synchronized (index) {
			final String existingFile = index.get(url);
			if (existingFile != null) {
				return BitmapFactory.decodeFile(existingFile);
			}

			final String diskFile = buildFilePath(directory, url);
			if (new File(diskFile).exists()) {
				// The adopted file is added to the totals, but no trimming runs here; it waits for
				// the next put.
				recordEntry(url, diskFile);
				return BitmapFactory.decodeFile(diskFile);
			}

			return null;
		}
	}

	public static String buildFilePath(File dir, String url) {
		String key = null;
		try {
			key = URLEncoder.encode(url.replace("*", ""), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("DiskLruCache", "createFilePath-->" + e);
			return null;
		}
		return dir.getAbsolutePath() + File.separator + key;
	}

	private boolean writeBitmap(Bitmap bitmap, String file) throws IOException, FileNotFoundException {
		OutputStream out = null;
		try {
			// The 8 KB buffer batches writes, and the finally block closes the stream even if
			// compress throws.
			out = new BufferedOutputStream(new FileOutputStream(file), 8 * 1024);
			return bitmap.compress(format, quality, out);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	private static final FilenameFilter fileFilter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String name) {
			return name.startsWith("");
		}
	};
}
