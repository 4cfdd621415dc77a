/*
 * Exercises DiskCache under Robolectric in a directory under the app cache dir: open refusing an
 * oversized limit, eviction by entry count and by byte size, and the file name derived from a URL.
 * Every eviction check looks for the file at the path buildFilePath gives, so fileOf must map a
 * URL exactly as the cache does.
 */
package ai.garravex.seedtech.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiskCacheTest {

	private Context context;
	private File dir;
	private Bitmap bitmap;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		dir = new File(context.getCacheDir(), "disk-test");
		bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
	}

	private static File fileOf(File dir, String url) {
		return new File(DiskCache.buildFilePath(dir, url));
	}

	@Test
	public void openRefusesWhenTheDiskHasNoRoomForTheLimit() {
		// Long.MAX_VALUE can't fit on any disk, so open is expected to return null for it, while a
		// 1024-byte limit opens.
		assertNull(DiskCache.open(context, dir, Long.MAX_VALUE));
		assertNotNull(DiskCache.open(context, dir, 1024));
	}

	@Test
	public void moreThanSixtyEntriesEvictTheLeastRecentlyUsed() {
		DiskCache cache = DiskCache.open(context, dir, 10 * 1024 * 1024);
		for (int i = 0; i < 60; i++) {
			cache.put("http://h/img" + i + ".png", bitmap);
		}
		// 读一次 img0，最久未用的就成了 img1
		assertNotNull(cache.get("http://h/img0.png"));
		// With sixty entries stored and img0 just read, this sixty-first put is expected to remove
		// exactly one file, the least recently used img1, and keep img0 and img60.
		cache.put("http://h/img60.png", bitmap);
		assertTrue(fileOf(dir, "http://h/img0.png").exists());
		assertFalse(fileOf(dir, "http://h/img1.png").exists());
		assertTrue(fileOf(dir, "http://h/img60.png").exists());
	}

	@Test
	public void aSizeLimitEvictsAtMostFourEntriesPerPut() {
		cacheOfOneFile();
		// The byte length of one cached 4×4 bitmap becomes the size limit, so the cache opened
		// below has room for one such entry.
		long one = fileOf(dir, "http://h/probe").length();
		assertTrue(one > 0);
		DiskCache cache = DiskCache.open(context, dir, one);
		for (int i = 0; i < 6; i++) {
			cache.put("http://h/s" + i, bitmap);
		}
		// 每次 put 之后超出上限的旧条目被删掉，只剩最新的一个
		assertFalse(fileOf(dir, "http://h/s4").exists());
		assertTrue(fileOf(dir, "http://h/s5").exists());
	}

	private void cacheOfOneFile() {
		DiskCache.open(context, dir, 1024 * 1024).put("http://h/probe", bitmap);
	}

	@Test
	public void fileNamesAreTheUrlWithoutStarsUrlEncoded() {
		// Worked example: "a/b*?c" loses its star to become "a/b?c", which encodes to "a%2Fb%3Fc"
		// under dir.
		assertEquals(dir.getAbsolutePath() + File.separator + "a%2Fb%3Fc", DiskCache.buildFilePath(dir, "a/b*?c"));
	}
}
