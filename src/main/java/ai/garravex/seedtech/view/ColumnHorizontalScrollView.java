/*
 * Horizontal scroll view for the category tab bar. Its three constructors defer to
 * HorizontalScrollView, and setParams stores the hosting activity, screen width, tab container and
 * outer layout in fields.
 */
package ai.garravex.seedtech.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 分类标签栏的横向滚动条：标签放在 content 里，界面用 smoothScrollTo 把选中的标签滚到中间
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	private Activity activity; // 所在界面
	/**
	 * This stays 0 until setParams is called.
	 */
	private int screenWidth = 0; // 屏幕宽度
	private LinearLayout content; // 标签栏
	private RelativeLayout column; // 标签栏外层布局

	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 传入所在界面、屏幕宽度、标签栏和它的外层布局；每次重建标签栏前调用
	 */
	public void setParams(Activity activity, int screenWidth, LinearLayout content, RelativeLayout column) {
		// Each call replaces all four references at once, so the last call made is the one that
		// holds.
		this.activity = activity;
		this.screenWidth = screenWidth;
		this.content = content;
		this.column = column;
	}
}
