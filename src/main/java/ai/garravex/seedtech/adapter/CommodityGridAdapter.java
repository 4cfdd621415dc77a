/*
 * Shows commodities as a grid of named cells whose behaviour depends on the mode string fixed at
 * construction. In "order" mode each cell shows a check icon chosen from checkedStates by
 * position, and that icon is hidden when the item's name is empty. In any other mode the icon is
 * hidden, and tapping a named cell opens DetailsActivity with the item id and the cookie.
 * setCommodities must run before display, and in "order" mode setCheckedStates must supply a
 * Boolean for every shown position.
 */
package ai.garravex.seedtech.adapter;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.activity.DetailsActivity;
import ai.garravex.seedtech.bean.CommodityAdd;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 商品表格列表适配器
 */
public class CommodityGridAdapter extends BaseAdapter {

	private List<CommodityAdd> commodities; //商品数据列表
	private List<String> selectedIds = new ArrayList<String>(); //选中的商品ID
	/**
	 * Keyed by grid position and read only in "order" mode. There the stored Boolean is unboxed
	 * directly, so every displayed position needs an entry.
	 */
	private Map<Integer, Boolean> checkedStates; //选中标识
	private String mode; //列表显示模式
	/**
	 * Passed on to DetailsActivity as the "cookie" extra.
	 */
	private String cookie; //http请求头

	/**
	 * 构造方法
	 * @param cookie http请求头
	 * @param mode   列表显示模式
	 */
	public CommodityGridAdapter( String cookie, String mode) {
		this.cookie = cookie;
		this.mode = mode;
	}

	/**
	 * 设置数据列表
	 * @param commodities 商品数据列表
	 */
	public void setCommodities(ArrayList<CommodityAdd> commodities) {
		this.commodities = commodities;
        notifyDataSetChanged();
	}

	/**
	 * 设置选中标识
	 * @param checkedStates 选中标识
	 */
	public void setCheckedStates(Map<Integer, Boolean> checkedStates) {
		this.checkedStates = checkedStates;
        notifyDataSetChanged();
	}

	/**
	 * 获取列表数据长度
	 * @return 列表数据长度
	 */
	@Override
	public int getCount() {
		return commodities.size();
	}

	/**
	 * 获取指定的列表数据项
	 * @return 指定的列表数据项
	 */
	@Override
	public Object getItem(int position) {
		return commodities.get(position);
	}

	/**
	 * 获取指定的列表数据项ID
	 * @return 指定的列表数据项ID
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 渲染列表样式
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Fetched once and used by the icon logic in both branches below.
		final CommodityAdd commodity = commodities.get(position);

		GridItemHolder gridItemHolder = null;
		if (convertView == null) {
			gridItemHolder = new GridItemHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_commodity1, null);
			gridItemHolder.nameText = (TextView) convertView
					.findViewById(R.id.acommod_text_grid);
			gridItemHolder.iconImage = (ImageView) convertView
					.findViewById(R.id.alv_item_image1);
			convertView.setTag(gridItemHolder);

			// 非订货模式，隐藏icon按钮
			if (!"order".equals(mode)) {
				gridItemHolder.iconImage.setVisibility(View.GONE);
			} else {
				gridItemHolder.iconImage.setVisibility(View.VISIBLE);

				// Picks the icon from this position's flag. For example, {0:true, 1:false} gives
				// gz on cell 0 and gz1 on cell 1.
				if (checkedStates.get(position)) {
					gridItemHolder.iconImage.setImageResource(R.drawable.gz);
				} else {
					gridItemHolder.iconImage.setImageResource(R.drawable.gz1);
				}
				// 商品名为空时隐藏icon按钮
				if (commodity.getName().equals("")) {
					gridItemHolder.iconImage.setVisibility(View.GONE);
				}
			}

		} else {
			// A recycled cell repeats the whole visibility and icon logic, because the view may
			// still show the state of another position.
			gridItemHolder = (GridItemHolder) convertView.getTag();
			// 非订货模式，隐藏icon按钮
			if (!"order".equals(mode)) {
				gridItemHolder.iconImage.setVisibility(View.GONE);
			} else {
				gridItemHolder.iconImage.setVisibility(View.VISIBLE);

				if (checkedStates.get(position)) {
					gridItemHolder.iconImage.setImageResource(R.drawable.gz);
				} else {
					gridItemHolder.iconImage.setImageResource(R.drawable.gz1);
				}
				// 商品名为空时隐藏icon按钮
				if (commodity.getName().equals("")) {
					gridItemHolder.iconImage.setVisibility(View.GONE);
				}
			}
		}

		if (commodities.size() != 0) {
			final CommodityAdd item = commodities.get(position);
			// The name is written at every bind, whether the cell is new or recycled.
			gridItemHolder.nameText.setText(item.getName());

			// 非订货模式，填入点击事件
			if (!"order".equals(mode)) {
				final String id = item.getId();
				// mode is set only in the constructor, so every cell of one adapter takes the same
				// branch here.
				gridItemHolder.nameText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping a cell whose name is empty opens nothing.
						if (!item.getName().equals("")) {
							Intent intent = new Intent(parent.getContext(), DetailsActivity.class);
							intent.putExtra("id", id);
							intent.putExtra("cookie", cookie);
							// Starts DetailsActivity from the grid's own context, using the id
							// captured when the cell was bound.
							parent.getContext().startActivity(intent);
						}
					}
				});
			}
		}

		return convertView;
	}

	/**
	 * 表格列表数据项样式
	 */
	public final class GridItemHolder {
		public TextView nameText;
		public ImageView iconImage;
	}

}
