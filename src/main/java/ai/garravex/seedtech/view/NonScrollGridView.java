/*
 * GridView that asks for all of its content height when measured, so a surrounding list sizes it
 * to show every cell.
 */
package ai.garravex.seedtech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不能滚动的GridView：按全部行的高度测量，放在ListView的行里时所有商品都会显示出来
 */
public class NonScrollGridView extends GridView {

	public NonScrollGridView(Context context) {
		super(context);
	}

	public NonScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NonScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度给一个足够大的上限，GridView会把所有行都测量进去
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 keeps the size within the 30 bits a MeasureSpec reserves for
		// size. A larger value would spill into the two mode bits.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
