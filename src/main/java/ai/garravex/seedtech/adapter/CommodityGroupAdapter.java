/*
 * Renders one row per section title, each holding a grid backed by a fresh CommodityGridAdapter
 * over that section's items and that section's position-to-checked map. Padding changes the
 * section lists held in sectionMap in place. setSelectionStates must be called before the first
 * bind, since getView reads its map without a null check. In "order" mode, a tap on a named,
 * priced item toggles it. Each toggle updates the checked map, selectedMap and the ExitApplication
 * store together and swaps the tapped cell's icon.
 */
package ai.garravex.seedtech.adapter;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.activity.ExitApplication;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.bean.CommodityAdd;

import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品 分区的项的适配器
 */
public class CommodityGroupAdapter extends BaseAdapter {
	/** 分区Item的标题集合 */
	private ArrayList<String> sectionTitles;
	/** 分区Item的项 */
	private Map<String, List<CommodityAdd>> sectionMap;

	private ArrayList<CommodityAdd> sectionItems;

	private ArrayList<CommodityAdd> selectedItems;

	private FragmentManager fragmentManager;

	private CommodityGridAdapter gridAdapter;

	/**
	 * Holds each checked item as both key and value; an entry is added on check and removed on
	 * uncheck.
	 */
	private Map<CommodityAdd, CommodityAdd> selectedMap = new HashMap<CommodityAdd, CommodityAdd>();
	/**
	 * Maps a section title to a map from grid position to checked flag. The inner maps are shared
	 * with the grid adapters and changed by taps.
	 */
	private Map<String, Map<Integer, Boolean>> selectionStates;

	private String cookie;

	/**
	 * Only "order" enables toggling on tap; the value is also passed to each grid adapter.
	 */
	private String mode;

	private String keyword;

	public CommodityGroupAdapter(FragmentManager fragmentManager,
			Map<String, List<CommodityAdd>> sectionMap,
			ArrayList<String> sectionTitles, String cookie, String keyword,
			String mode) {
		this.sectionMap = sectionMap;
		this.fragmentManager = fragmentManager;
		this.sectionTitles = sectionTitles;
		this.cookie = cookie;
		this.keyword = keyword;
		this.mode = mode;
	}

	public void setSelectionStates(
			Map<String, Map<Integer, Boolean>> selectionStates) {
		this.selectionStates = selectionStates;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return sectionTitles.size();
	}

	@Override
	public Object getItem(int position) {
		sectionTitles.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class SectionViewHolder {
		TextView sectionTitle;
		GridView gridView;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		SectionViewHolder holder = null;
		if (convertView == null) {
			holder = new SectionViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.commdity1adapter, null);
			holder.sectionTitle = (TextView) convertView
					.findViewById(R.id.commdity_teee);
			holder.gridView = (GridView) convertView
					.findViewById(R.id.commdity_gridview);

			convertView.setTag(holder);
		} else {
			holder = (SectionViewHolder) convertView.getTag();
		}
		String title = sectionTitles.get(position);
		holder.sectionTitle.setText(title);

		final Map<Integer, Boolean> states = selectionStates.get(title);

		// The section list must be an ArrayList. Padding is added to it in place, so sectionMap
		// keeps the blank item.
		sectionItems = (ArrayList<CommodityAdd>) sectionMap.get(title);

		// pad the section to an even number of items for the two-column grid
		int len = sectionItems.size();
		// add is 0 or 1, so at most one blank is added: 5 items give add 1, one blank at index 5
		// and 6 items in all; 4 items add nothing.
		int add = sectionItems.size() % 2;
		if (add != 0) {
			for (int j = len; j < len + add; j++) {
				CommodityAdd commodityAdd = new CommodityAdd();
				commodityAdd.setId("");
				commodityAdd.setName("");
				sectionItems.add(commodityAdd);
				// A title without a checked map gets no entry for the blank.
				if (states != null) {
					states.put(len, false);
				}
			}
		}
		// A new grid adapter is made on every bind. The field keeps only the latest one, and that
		// is the adapter the tap handler refreshes.
		gridAdapter = new CommodityGridAdapter(cookie, mode);
		gridAdapter.setCommodities(sectionItems);
		gridAdapter.setCheckedStates(states);

		holder.gridView.setAdapter(gridAdapter);
		
		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int gridPosition, long id) {
				
				// Padding is repeated here so gridPosition lines up with the padded grid. Once
				// getView has run, it adds nothing.
				String title = sectionTitles.get(position);
				selectedItems = (ArrayList<CommodityAdd>) sectionMap
						.get(title);
				int len = selectedItems.size();
				int add = selectedItems.size() % 2;
				if (add != 0) {
					for (int j = len; j < len + add; j++) {
						CommodityAdd commodityAdd = new CommodityAdd();
						commodityAdd.setId("");
						commodityAdd.setName("");
						selectedItems.add(commodityAdd);
					}
				}
				CommodityAdd commodityAdd = selectedItems.get(gridPosition);
				// Blank padding items have an empty name, so taps on them do nothing.
				if (!commodityAdd.getName().equals("")) {

					if ("order".equals(mode)) {
						// The tapped cell's holder lets its icon change at once.
						CommodityGridAdapter.GridItemHolder gridItemHolder = (CommodityGridAdapter.GridItemHolder) view.getTag();
						// A retail price of "0" blocks the item with an alert and changes no
						// state.
						if (commodityAdd.getRetailPrice().equals("0")) {
							new AlertHelper(parent.getContext())
									.setMessage("此商品价格待定，不能添加！")
									.show();
						} else {
							// The count is set to "100" on every toggle, whether checking or
							// unchecking.
							commodityAdd.setCounts("100");
							if (!commodityAdd.getRetailPrice().equals("0")
									|| commodityAdd.getRetailPromotionPrice()
											.equals("0")) {
								// The flag is unboxed, so the section needs a checked map holding
								// this position.
								if (states.get(gridPosition)) {

									// Unchecking drops the item from selectedMap, the checked map
									// and the ExitApplication store (by skuId), and shows gz1.
									selectedMap.remove(selectedItems
											.get(gridPosition));
									states.put(gridPosition, false);
									ExitApplication.getInstance().removeCommodity(
											selectedItems.get(gridPosition)
													.getSkuId());

									new AlertHelper(parent.getContext())
											.setMessage("已将商品从订单中取消！")
											.show();
									gridItemHolder.iconImage.setImageResource(
											R.drawable.gz1);
								} else {
									// Checking shows gz and records the item in all three places,
									// the store keyed by its skuId.
									gridItemHolder.iconImage.setImageResource(
											R.drawable.gz);
									selectedMap.put(
											selectedItems.get(gridPosition),
											selectedItems.get(gridPosition));
									states.put(gridPosition, true);
									ExitApplication.getInstance().putCommodity(
											selectedItems.get(gridPosition),
											selectedItems.get(gridPosition)
													.getSkuId());
									new AlertHelper(parent.getContext())
											.setMessage("已将商品添加到订单中！")
											.show();
								}
								gridAdapter.notifyDataSetChanged();
							}

						}
					}
				}
			}
		});

		return convertView;
	}

}
