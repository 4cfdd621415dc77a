/*
 * Round-trips values through PreferenceUtil with the Robolectric application context. String, int,
 * boolean, float and long read back with their own type, while a double is kept as text. The type
 * of the default passed to readValue decides how a stored key is read, which gives a match, null,
 * or a ClassCastException.
 */
package ai.garravex.seedtech.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilTest {

	@Test
	public void valuesKeepTheirTypeAndOthersAreStoredAsText() {
		Context context = RuntimeEnvironment.getApplication();
		PreferenceUtil.writeValue(context, "s", "名字");
		PreferenceUtil.writeValue(context, "i", 7);
		PreferenceUtil.writeValue(context, "b", false);
		PreferenceUtil.writeValue(context, "f", 1.5f);
		PreferenceUtil.writeValue(context, "l", 9L);
		PreferenceUtil.writeValue(context, "d", 2.5d);
		assertEquals("名字", PreferenceUtil.readValue(context, "s", ""));
		assertEquals(7, PreferenceUtil.readValue(context, "i", 0));
		assertEquals(false, PreferenceUtil.readBoolean(context, "b", true));
		assertEquals(1.5f, PreferenceUtil.readValue(context, "f", 0f));
		assertEquals(9L, PreferenceUtil.readValue(context, "l", 0L));
		// A double is written as its text, so it reads back as "2.5" only with a String default.
		assertEquals("2.5", PreferenceUtil.readValue(context, "d", ""));
		assertEquals("默认", PreferenceUtil.readValue(context, "missing", "默认"));
		// An int key read with a Double default gives null instead of the stored 7.
		assertNull(PreferenceUtil.readValue(context, "i", 1.0d));
	}

	@Test(expected = ClassCastException.class)
	public void aDefaultOfAnotherTypeThanStoredThrows() {
		Context context = RuntimeEnvironment.getApplication();
		PreferenceUtil.writeValue(context, "n", 3);
		// An int is stored but a String default is passed, so this read throws, as the annotation
		// expects.
		PreferenceUtil.readValue(context, "n", "");
	}
}
