/*
 * Renders three kinds of product row in one layout, chosen in a fixed order. Commodity items are
 * used when that list is non-empty, then CommodityAdd items, then ContractAdd items. setItems must
 * supply all three lists before display, and getCount, getItem and getView apply the same order.
 * Each bind method fills name, spec and price text, then looks up the product image in ImageCache
 * when the EnableCache preference allows it. On a cache miss it tags the image view with the URL
 * and asks the HttpRequestTask to fetch the image. Check icons, driven by checkedStates, appear
 * only for the CommodityAdd and ContractAdd kinds.
 */
package ai.garravex.seedtech.adapter;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.bean.Commodity;
import ai.garravex.seedtech.bean.CommodityAdd;
import ai.garravex.seedtech.bean.ContractAdd;
import ai.garravex.seedtech.cache.ImageCache;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.PreferenceUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 商品、合同、我的产品列表适配器
 */
public class MixedCommodityAdapter extends BaseAdapter{

	private List<Commodity> commodities; //商品数据列表
	private List<ContractAdd> contracts; //合同商品数据列表
	private List<CommodityAdd> commodityAdds; //我的商品数据列表
	private List<String> selectedIds = new ArrayList<String>(); //选中的ID
	/**
	 * Keyed by list position. Rows read it whenever commodities is empty, so it needs a value for
	 * every position shown.
	 */
	private Map<Integer, Boolean> checkedStates; //选中标识
	/**
	 * Receives each image request on a cache miss, while the image view's tag carries the matching
	 * URL.
	 */
	private HttpRequestTask loader; //http请求
	private String cookie; //http请求头

	/**
	 * 构造方法
	 * @param loader http请求
	 * @param cookie http请求头
	 */
	public MixedCommodityAdapter(HttpRequestTask loader, String cookie) {
		this.loader = loader;
		this.cookie = cookie;
	}

	/**
	 * 设置数据列表
	 * @param commodities      商品数据列表
	 * @param contracts    合同商品数据列表
	 * @param commodityAdds    我的商品数据列表
	 */
	public void setItems(List<Commodity> commodities, List<ContractAdd> contracts, List<CommodityAdd> commodityAdds) {
		this.commodities = commodities;
		this.contracts = contracts;
		this.commodityAdds = commodityAdds;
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
	 * @return 列表数据长度，默认为合同数据的长度
	 */
	@Override
	public int getCount() {
		// For example, empty commodities, 4 commodityAdds and 7 contracts give 4. With
		// commodityAdds also empty, the result is 7.
		if (commodities.size() != 0) {
			return commodities == null ? 0 : commodities.size();
		} else if (commodityAdds.size() != 0) {
			return commodityAdds == null ? 0 : commodityAdds.size();
		} else {
			return contracts == null ? 0 : contracts.size();
		}
	}

	/**
	 * 获取指定的列表数据项
	 * @return 指定的列表数据项，默认指定的合同数据列表
	 */
	@Override
	public Object getItem(int position) {
		if (commodities.size() != 0) {
			return commodities.get(position);
		} else if (commodityAdds.size() != 0) {
			return commodityAdds.get(position);
		} else {
			return contracts.get(position);
		}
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

		MixedItemHolder itemHolder = null;
		if (convertView == null) {
			itemHolder = new MixedItemHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.commodity_lv_item_layout, null);

			itemHolder.layout = (RelativeLayout) convertView
					.findViewById(R.id.allLayout);
			itemHolder.nameText = (TextView) convertView
					.findViewById(R.id.lv_item_tv1);
			itemHolder.normText = (TextView) convertView
					.findViewById(R.id.lv_item_tv2);
			itemHolder.priceText = (TextView) convertView
					.findViewById(R.id.lv_item_tv3);
			itemHolder.imageView = (ImageView) convertView
					.findViewById(R.id.lv_item_image);
			itemHolder.checkImage = (ImageView) convertView
					.findViewById(R.id.lv_item_image1);

			convertView.setTag(itemHolder);

			// Plain commodity rows never show a check icon. The other kinds show gz or gz1,
			// depending on this position's flag.
			if (commodities.size() !=0) {
				itemHolder.checkImage.setVisibility(View.GONE);
			} else {
				itemHolder.checkImage.setVisibility(View.VISIBLE);
				itemHolder.checkImage.setImageResource(checkedStates.get(position) ? R.drawable.gz : R.drawable.gz1);
			}

		} else {
			itemHolder = (MixedItemHolder) convertView.getTag();
			// A recycled row first shows the loading drawable, so the previous row's picture does
			// not stay while this row's image is looked up or fetched.
			itemHolder.imageView.setImageResource(R.drawable.loading);

			// The check state is applied again because the reused row may still show another
			// position's state.
			if (commodities.size() !=0) {
				itemHolder.checkImage.setVisibility(View.GONE);
			} else {
				itemHolder.checkImage.setVisibility(View.VISIBLE);
				if (checkedStates.get(position)) {
					itemHolder.checkImage.setImageResource(R.drawable.gz);
				} else {
					itemHolder.checkImage.setImageResource(R.drawable.gz1);
				}
			}
		}

		// 设置数据
		if (commodities.size() !=0) {
			// Uses the same priority as getCount, so the row binds from the list that set the item
			// count.
			Commodity commodity = commodities.get(position);
			bindCommodity(parent.getContext(), itemHolder, commodity);
		} else if (commodityAdds.size() != 0) {
			CommodityAdd commodityAdd = commodityAdds.get(position);
			bindCommodityAdd(parent.getContext(), itemHolder, commodityAdd, position);
		} else {
			ContractAdd contract = contracts.get(position);
			bindContract(parent.getContext(), itemHolder, contract, position);
		}

		return convertView;
	}

	/**
	 * 列表数据项样式
	 */
	public final class MixedItemHolder {
		public RelativeLayout layout;
		public TextView nameText;
		public TextView normText;
		public TextView priceText;
		public ImageView imageView;
		public ImageView checkImage;
	}

	/**
	 * 我的商品列表适配
	 * @param context  上下文环境
	 * @param itemHolder 列表数据项
	 * @param commodityAdd 列表数据
	 * @param position   列表数据位置索引
	 */
	private void bindCommodityAdd(Context context, MixedItemHolder itemHolder,
							   CommodityAdd commodityAdd, int position) {
		// 无零售价
		if (commodityAdd.getRetailPrice().equals("0")) {
			// Only the exact string "0" counts as no retail price: "0.00" would take the priced
			// branch. For these items the price reads 价格待定, and the check icon and row focus are
			// turned off.
			itemHolder.checkImage.setVisibility(View.GONE);
			itemHolder.priceText.setText("价格待定");
			itemHolder.layout.setFocusable(false);

			itemHolder.nameText.setText(commodityAdd.getName());
			itemHolder.normText.setText(commodityAdd.getNorm());

			// 获取商品图片
			String imageURL = "http://img.shop.example/" + commodityAdd.getDefaultImg();
			Log.i("TAG", "defaultImg=" + imageURL);
			Bitmap bitmap = null;
			if (!TextUtils.isEmpty(imageURL)) {
				// EnableCache counts as true when the preference was never written.
				boolean cacheEnabled = PreferenceUtil.readBoolean(context,
						"EnableCache", true);
				if (cacheEnabled) {
					bitmap = ImageCache.getInstance(context).get(imageURL);
				}
				if (bitmap != null) {
					itemHolder.imageView.setImageBitmap(bitmap);
				} else {
					// The image view's own tag can hold the URL because the holder lives on
					// convertView's tag. Images go out without the session cookie (plain http).
					itemHolder.imageView.setTag(imageURL);
					loader.get(imageURL, 202, "");
				}
			}

		} else { // 有零售价
			itemHolder.nameText.setText(commodityAdd.getName());
			itemHolder.normText.setText(commodityAdd.getNorm());

			// A missing promotion price is written back as "0" on the item itself, so any later
			// bind of the same object sees "0".
			if (commodityAdd.getRetailPromotionPrice() == null) {
				commodityAdd.setRetailPromotionPrice("0");
			}
			// 无促销价
			if (commodityAdd.getRetailPromotionPrice().equals("0")) {
				// Prices are parsed as doubles and printed with two decimals. For example, retail
				// "12.5" with units "kg" shows "12.50 元/kg". A non-numeric price throws
				// NumberFormatException out of getView.
				itemHolder.priceText.setText(String.format("%.2f", Double
						.parseDouble(commodityAdd.getRetailPrice()))
						+ " 元/" + commodityAdd.getSkuUnits());
			} else { // 有促销价
				itemHolder.priceText.setText(String.format("%.2f", Double
						.parseDouble(commodityAdd.getRetailPromotionPrice()))
						+ " 元/" + commodityAdd.getSkuUnits());
			}

			// 获取商品图片
			String imageURL = "http://img.shop.example/" + commodityAdd.getDefaultImg();
			if (!TextUtils.isEmpty(imageURL)) {
				String[] parts = imageURL.split("\\.");
				imageURL = imageURL + ".220x220." + parts[parts.length - 1];
			}
			Log.i("TAG", "defaultImg=" + imageURL);
			Bitmap bitmap = null;
			if (!TextUtils.isEmpty(imageURL)) {
				boolean cacheEnabled = PreferenceUtil.readBoolean(context,
						"EnableCache", true);
				if (cacheEnabled) {
					bitmap = ImageCache.getInstance(context).get(imageURL);
				}
				if (bitmap != null) {
					itemHolder.imageView.setImageBitmap(bitmap);
				} else {
					itemHolder.imageView.setTag(imageURL);
					loader.get(imageURL, 202, "");
				}
			}
		}
	}

	/**
	 * 合同商品列表适配
	 * @param context  上下文环境
	 * @param itemHolder 列表数据项
	 * @param contract 列表数据
	 * @param position   列表数据位置索引
	 */
	private void bindContract(Context context, MixedItemHolder itemHolder,
							   ContractAdd contract, int position) {

		itemHolder.nameText.setText(contract.getItemname());
		itemHolder.normText.setText(contract.getSkunorm());

		String price = contract.getWholesalePromotionPrice();
		// 无批发促销价
		if (price == null || "0".equals(price)) {
			itemHolder.priceText.setText(String.format("%.2f", Double
					.parseDouble(contract.getWholesalePrice()))
					+ " 元/"
					+ contract.getUnits());
		} else { // 有批发促销价
			itemHolder.priceText.setText(String.format("%.2f",
					Double.parseDouble(price)) + " 元/" + contract.getUnits());
		}

		// 获取商品图片
		String imageURL = "http://img.shop.example/" + contract.getDefaultImg();
		if (!TextUtils.isEmpty(imageURL)) {
			String[] parts = imageURL.split("\\.");
			// Uses the same thumbnail rule as bindCommodityAdd.
			imageURL = imageURL + ".220x220." + parts[parts.length - 1];
		}
		Log.i("TAG", "defaultImg=" + imageURL);
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(imageURL)) {
			boolean cacheEnabled = PreferenceUtil.readBoolean(context,
					"EnableCache", true);
			if (cacheEnabled) {
				bitmap = ImageCache.getInstance(context).get(imageURL);
			}
			if (bitmap != null) {
				itemHolder.imageView.setImageBitmap(bitmap);
			} else {
				itemHolder.imageView.setTag(imageURL);
				loader.get(imageURL, 202, "");
			}
		}
	}

	/**
	 * 商品列表适配
	 * @param context  上下文环境
	 * @param itemHolder 列表数据项
	 * @param commodity 列表数据
	 */
	private void bindCommodity(Context context, MixedItemHolder itemHolder,
							Commodity commodity) {

		itemHolder.nameText.setText(commodity.getName());
		itemHolder.normText.setText(commodity.getOnlineTitle());

		// Shows getTempString as it is, with no number formatting.
		itemHolder.priceText.setText(commodity.getTempString());

		String imageURL = "http://img.shop.example/" + commodity.getDefaultImg();
		if (!TextUtils.isEmpty(imageURL)) {
			String[] parts = imageURL.split("\\.");
			imageURL = imageURL + ".220x220." + parts[parts.length - 1];
		}

		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(imageURL)) {
			boolean cacheEnabled = PreferenceUtil.readBoolean(context,
					"EnableCache", true);
			if (cacheEnabled) {
				bitmap = ImageCache.getInstance(context).get(imageURL);
			}
			if (bitmap != null) {
				itemHolder.imageView.setImageBitmap(bitmap);
			} else {
				itemHolder.imageView.setTag(imageURL);
				loader.get(imageURL, 202, "");
			}
		}
	}

}
