/*
 * Plain holder for the text, delete icon and whole-row layout of one option row, with no behaviour
 * of its own.
 */
package ai.garravex.seedtech.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * option_item 一行的控件，AddressOptionAdapter 和 OptionAdapter 共用
 */
class OptionItemHolder {
	TextView itemText; // 选项文字
	ImageView delImage; // 删除图标
	RelativeLayout itemLayout; // 整行，点击选中
}
