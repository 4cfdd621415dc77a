/*
 * Shows a short-duration toast with the given text in one call.
 */
package ai.garravex.seedtech.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示
 */
public class ToastUtil {

	/**
	 * 显示一条短时间的提示
	 */
	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
