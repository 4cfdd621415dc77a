/*
 * Lists SKU entries with a spec label, a piece text and a price field. The priceType passed with
 * the items switches between an editable bare price and a read-only price formatted with currency
 * sign and units. setItems must be called before the list is drawn, since getCount reads the
 * items.
 */
package ai.garravex.seedtech.adapter;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.bean.ContractAdd;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

public class SkuAdapter extends BaseAdapter {
	private List<ContractAdd> items;
	/**
	 * Only the value "channel" selects the editable bare price; any other value, including null,
	 * uses the formatted form.
	 */
	private String priceType;
	

	public void setItems(List<ContractAdd> items,String priceType) {
		this.items = items;
		this.priceType = priceType;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SkuViewHolder skuViewHolder;

		if (convertView == null) {
			skuViewHolder = new SkuViewHolder();

			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sku_adapter, null);
			
			skuViewHolder.pieceText = (TextView) convertView.findViewById(R.id.sku_item_piece);
			skuViewHolder.priceEdit = (EditText) convertView.findViewById(R.id.sku_item_money);
			skuViewHolder.specText =  (TextView) convertView.findViewById(R.id.sku_item_ss);
			// The price field's tag holds the position it shows; it is reset on reuse below so it
			// stays current.
			skuViewHolder.priceEdit.setTag(position);

			convertView.setTag(skuViewHolder);
		} else {
			skuViewHolder = (SkuViewHolder) convertView.getTag();
			skuViewHolder.priceEdit.setTag(position);
		}

		ContractAdd item = items.get(position);

		skuViewHolder.pieceText.setText(item.getSkunorm());
		
		if ("channel".equals(priceType)) {
			// A promotion price of "0" falls back to the plain wholesale price; for example,
			// wholesale "12", promotion "0" and units "bag" show "12" here or "￥12/bag" in the
			// other mode.
			if ("0".equals(item.getWholesalePromotionPrice())) {
				skuViewHolder.priceEdit.setText(item.getWholesalePrice());
			} else {
				skuViewHolder.priceEdit.setText(item.getWholesalePromotionPrice());
			}
			skuViewHolder.specText.setVisibility(View.VISIBLE);
		} else {
			if ("0".equals(item.getWholesalePromotionPrice())) {
				skuViewHolder.priceEdit.setText("￥"+item.getWholesalePrice()+"/"+item.getUnits());
			} else {
				skuViewHolder.priceEdit.setText("￥"+item.getWholesalePromotionPrice()+"/"+item.getUnits());
			}	
			// In the formatted mode the price field cannot take focus, so it cannot be edited.
			skuViewHolder.priceEdit.setFocusable(false);
		}

		return convertView;
	}

	/**
	 * View references for one row, stored as the row's tag when it is first inflated.
	 */
	class SkuViewHolder {
		private TextView pieceText;
		private TextView specText;
		private EditText priceEdit;
	}

}
