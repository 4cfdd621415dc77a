/*
 * Reads and writes single values in the app's private seeds_config preferences file, picking the
 * typed getter or setter from the runtime type of the value or the default. Writes go through
 * ApplyCompat, which uses apply when the Editor has it and commit otherwise.
 */
package ai.garravex.seedtech.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Preference 工具包
 */
public class PreferenceUtil {

	public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("seeds_config", Context.MODE_PRIVATE);
    }
	
	public static boolean readBoolean(Context context, String key, boolean defaultValue) {
		return getPreferences(context).getBoolean(key, defaultValue);
	}

	public static void writeValue(Context context, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences("seeds_config", Context.MODE_PRIVATE).edit();
		// String, Integer, Boolean, Float and Long keep their types; anything else is stored as
		// its toString text, so a Double 1.5 becomes "1.5".
		if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			editor.putString(key, value.toString());
		}
		ApplyCompat.applyOrCommit(editor);
	}
	
	public static Object readValue(Context context, String key, Object defaultValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("seeds_config", Context.MODE_PRIVATE);
		// The default's type picks the getter; a default of any other type, or null, returns null
		// without reading a value.
		if (defaultValue instanceof String) {
			return sharedPreferences.getString(key, (String) defaultValue);
		} else if (defaultValue instanceof Integer) {
			return sharedPreferences.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Boolean) {
			return sharedPreferences.getBoolean(key, (Boolean) defaultValue);
		} else if (defaultValue instanceof Float) {
			return sharedPreferences.getFloat(key, (Float) defaultValue);
		} else if (defaultValue instanceof Long) {
			return sharedPreferences.getLong(key, (Long) defaultValue);
		} else {
			return null;
		}
	}
	
	// 通过反射调用 apply()，不可用时退回 commit()
	private static class ApplyCompat {
		/**
		 * Looked up once when ApplyCompat is first used, and null when the Editor has no apply
		 * method.
		 */
		private static final Method applyMethod = findApplyMethod();

		private static Method findApplyMethod() {
			try {
				return SharedPreferences.Editor.class.getMethod("apply");
			} catch (NoSuchMethodException e) {
				return null;
			}
		}

		public static void applyOrCommit(SharedPreferences.Editor editor) {
			try {
				if (applyMethod != null) {
					applyMethod.invoke(editor);
					return;
				}
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
			// Reached when apply is missing or its reflective call fails, so the edit is still
			// saved, synchronously, by commit.
			editor.commit();
		}
	}
}
