/*
 * ListView that measures itself at full content height, so a surrounding ScrollView gives it room
 * for every row.
 */
package ai.garravex.seedtech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不能滚动的ListView：按全部行的高度测量，放在ScrollView里时所有行都会显示出来
 */
public class NonScrollListView extends ListView {

	public NonScrollListView(Context context) {
		super(context);
	}

	public NonScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NonScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度给一个足够大的上限，ListView会把所有行都测量进去
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The shift keeps the size below the two top bits that MeasureSpec uses for the mode, so
		// AT_MOST survives intact.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
