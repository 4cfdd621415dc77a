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
	private HashMap<Integer, Boolean> checkedMap;
	/**
	 * checkedMap is keyed by row position and must be supplied together with the list it
	 * describes.
	 */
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
	public Object getItem(int arg0) {
		return customers.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		CustomerViewHolder holder;
		if (arg1==null) {
			holder=new CustomerViewHolder();
			arg1=LayoutInflater.from(arg2.getContext()).inflate(R.layout.authority_adapter, null);
			holder.checkImage=(ImageView) arg1.findViewById(R.id.authority_adapter_iv);
			holder.addressView=(TextView) arg1.findViewById(R.id.authority_adapter_tv);
			// Every position needs an entry in checkedMap; a missing key unboxes null and throws.
			if (checkedMap.get(arg0)) {
				holder.checkImage.setImageResource(R.drawable.gz);//图片
			}else{
				holder.checkImage.setImageResource(R.drawable.gz1);//图片
			}
			
			
			arg1.setTag(holder);
		}else
		{
			holder=(CustomerViewHolder) arg1.getTag();
			// A recycled row gets its image set again, so the check mark follows the position and
			// not the reused view.
			if (checkedMap.get(arg0)) {
				holder.checkImage.setImageResource(R.drawable.gz);//图片
			}else{
				holder.checkImage.setImageResource(R.drawable.gz1);//图片
			}
		}
		String address=customers.get(arg0).getAddress();
		holder.addressView.setText(address);
		return arg1;
	}


	class CustomerViewHolder{
		TextView addressView;
		ImageView checkImage;
	}
}
