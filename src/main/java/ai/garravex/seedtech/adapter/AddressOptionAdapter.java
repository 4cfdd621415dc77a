/*
 * Backs a list of address choices, and each row shows the address of one NoCustomer record. A tap
 * on a row does not act here. Instead it posts a message with what 1 and the row index under
 * "selIndex" to the Handler given at construction, so the owning screen decides what the selection
 * means. setAddresses must run before the list is shown, because the count and the rows read that
 * list directly.
 */
package ai.garravex.seedtech.adapter;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.bean.NoCustomer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 地址列表适配器
 */
public class AddressOptionAdapter extends BaseAdapter {

	private ArrayList<NoCustomer> addresses; //地址数据列表
	private Activity activity = null; //activity
	private Handler handler; //Handler
	
	/**
	 * 构造方法
	 * @param activity 	activity
	 * @param handler Handler
	 */
	public AddressOptionAdapter(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/**
	 * 设置数据列表
	 * @param addresses 地址数据列表
	 */
	public void setAddresses(ArrayList<NoCustomer> addresses) {
		this.addresses = addresses;
        // Makes the attached list call getCount and getView again, so the rows match the new list.
        notifyDataSetChanged(); 
	}

	/**
	 * 获取列表数据长度
	 * @return 列表数据长度
	 */
	@Override
	public int getCount() {
		// Needs setAddresses to have run first, because the count comes straight from that list.
		return addresses.size();
	}

	/**
	 * 获取指定的列表数据项
	 * @return 指定的列表数据项
	 */
	@Override
	public Object getItem(int position) {
		return addresses.get(position);
	}

	/**
	 * 获取指定的列表数据项ID
	 * @return 指定的列表数据项ID
	 */
	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an id follows the row's place and not the address
		// in it.
		return position;
	}

	/**
	 * 渲染列表样式
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		OptionItemHolder holder = null;
		if (convertView == null) {
			holder = new OptionItemHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.option_item, null);
			holder.itemText = (TextView) convertView
					.findViewById(R.id.item_text);
			holder.delImage = (ImageView) convertView
					.findViewById(R.id.delImage);
			holder.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.item_ll);

			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder in its tag, so the child views are not
			// looked up again.
			holder = (OptionItemHolder) convertView.getTag();
		}

		holder.itemText.setText(addresses.get(position).getAddress());

		// A new listener is set at every bind and replaces the one from the row's previous
		// position, so a recycled row reports its current position.
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("selIndex", position);
				msg.setData(data);
				msg.what = 1;
				// The receiver finds the chosen entry through "selIndex". For example, tapping the
				// third row sends what 1 with selIndex 2.
				handler.sendMessage(msg);
			}
		});

		return convertView;
	}

}
