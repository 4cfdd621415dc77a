/*
 * Shows ContractAdd entries by item name, with a per-row image that reflects a checked flag.
 * setItems and setCheckedMap each store their input and refresh the list. Both must be set before
 * the list is drawn, since getCount reads the items and getView reads the map. The map is keyed by
 * list position, not by item.
 */
package ai.garravex.seedtech.adapter;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.bean.ContractAdd;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class ContractSelectAdapter extends BaseAdapter {

	private List<ContractAdd> items;
	/**
	 * Its Boolean for a position is unboxed in getView, so every shown position needs an entry.
	 */
	private Map<Integer, Boolean> checkedMap;

	public void setItems(List<ContractAdd> items) {

		this.items = items;
		notifyDataSetChanged();
	}
	public void setCheckedMap(Map<Integer, Boolean> checkedMap) {
		this.checkedMap = checkedMap;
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

		SelectViewHolder selectViewHolder;

		if (convertView == null) {
			selectViewHolder = new SelectViewHolder();
			// Inflated with a null parent, so the layout's root layout_ attributes are not applied
			// during inflation.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_adapter, null);

			selectViewHolder.name = (TextView) convertView.findViewById(R.id.select_name);

			selectViewHolder.image = (ImageView) convertView.findViewById(R.id.select_image);

			convertView.setTag(selectViewHolder);
		} else {
			selectViewHolder = (SelectViewHolder) convertView.getTag();
		}
		ContractAdd item = items.get(position);
		
		selectViewHolder.name.setText(item.getItemname());
		// Drawable gz marks a true entry and gz1 a false one; both branches set an image, so a
		// reused row never keeps the previous row's icon.
		if (checkedMap.get(position)) { 
			selectViewHolder.image.setImageResource(R.drawable.gz); 
		} else { 
			selectViewHolder.image.setImageResource(R.drawable.gz1); 
		} 
		return convertView;
	}

	class SelectViewHolder {
		private TextView name;

		ImageView image;

	}
}
