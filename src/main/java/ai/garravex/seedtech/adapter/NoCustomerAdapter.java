/*
 * Shows customer addresses in a list with a check image per row, picking one of two drawables from
 * a position-keyed map of booleans. setData replaces both the list and the map and refreshes at
 * once; getView needs a map entry for every position it binds.
 */
package ai.garravex.seedtech.adapter;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.bean.NoCustomer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class NoCustomerAdapter extends BaseAdapter {

	private  ArrayList<NoCustomer> customers;
	String placeholder="";
	/**
	 * Keyed by row position; a missing key gives null, and unboxing it in getView throws
	 * NullPointerException, so the map must cover every row.
	 */
	private HashMap<Integer, Boolean> checkedMap;
	public void setData(ArrayList<NoCustomer> customers,HashMap<Integer, Boolean> checkedMap) {
		this.customers=customers;
		this.checkedMap=checkedMap;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return customers.size();
	}

	@Override
	public Object getItem(int position) {
		return customers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomerViewHolder holder;
		if (convertView==null) {
			holder=new CustomerViewHolder();
			convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.authority_adapter, null);
			holder.checkImage=(ImageView) convertView.findViewById(R.id.authority_adapter_iv);
			holder.addressView=(TextView) convertView.findViewById(R.id.authority_adapter_tv);
			// The check image is chosen on both the fresh and the recycled path, so a reused row
			// never keeps the image of the row it showed before.
			if (checkedMap.get(position)) {
				holder.checkImage.setImageResource(R.drawable.gz);//图片
			}else{
				holder.checkImage.setImageResource(R.drawable.gz1);//图片
			}
			
			
			convertView.setTag(holder);
		}else
		{
			holder=(CustomerViewHolder) convertView.getTag();
			if (checkedMap.get(position)) {
				holder.checkImage.setImageResource(R.drawable.gz);//图片
			}else{
				holder.checkImage.setImageResource(R.drawable.gz1);//图片
			}
		}
		holder.addressView.setText(customers.get(position).getAddress());
		return convertView;
	}


	class CustomerViewHolder{
		TextView addressView;
		ImageView checkImage;
	}
}
