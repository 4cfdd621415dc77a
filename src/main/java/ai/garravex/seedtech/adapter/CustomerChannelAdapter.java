/*
 * Shows either customers or channels in one list layout. Whenever the customer list is non-empty
 * it takes over and the channels are ignored; otherwise the channels are shown.
 * setCustomersAndChannels must supply both lists, non-null, before display, because count, item
 * and row all test the customer list's size first. Customer rows fill address, account and name
 * and wire two buttons: detail opens ContractDetails2Activity with a page address, the id, a key
 * and the cookie, and order opens ChannelOrderActivity for that customer. Channel rows fill
 * address and name, hide the type image and pick an avatar by channel type.
 */
package ai.garravex.seedtech.adapter;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.activity.ChannelOrderActivity;
import ai.garravex.seedtech.activity.ContractDetails2Activity;
import ai.garravex.seedtech.bean.ChannelList;
import ai.garravex.seedtech.bean.CustomerList;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.RequestSigner;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 客户、渠道列表适配器
 */
public class CustomerChannelAdapter extends BaseAdapter {

	private List<CustomerList> customers; //客户数据列表
	private List<ChannelList> channels; //渠道数据列表
	private HttpRequestTask loader; //http请求
	/**
	 * Passed to both started activities as the "cookie" extra.
	 */
	private String cookie; //http请求头

	/**
	 * 构造方法
	 * @param loader http请求
	 * @param cookie http请求头
	 */
	public CustomerChannelAdapter(HttpRequestTask loader, String cookie) {
		this.loader = loader; 
		this.cookie = cookie;
	}

	/**
	 * 设置数据列表
	 * @param customers 客户数据列表
	 * @param channels  渠道数据列表
	 */
	public void setCustomersAndChannels(List<CustomerList> customers, List<ChannelList> channels) {
		this.customers = customers;
		this.channels = channels;
		notifyDataSetChanged();
	}

	/**
	 * 获取列表数据长度
	 * @return 列表数据长度，默认为渠道数据长度
	 */
	@Override
	public int getCount() {
		// For example, 3 customers and 5 channels give 3, and 0 customers with 5 channels give 5.
		if (customers.size() != 0) {
			return customers.size();
		} else {
			return channels.size();
		}
	}

	/**
	 * 获取指定的列表数据项
	 * @return 指定的列表数据项，默认指定的渠道数据列表
	 */
	@Override
	public Object getItem(int position) {
		// Must agree with getCount, so the same test on the customer list's size picks which list
		// to read.
		if (customers.size() != 0) {
			return customers.get(position);
		} else {
			return channels.get(position);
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

		CustomerItemHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.customer__list_adatper, null);
			holder = new CustomerItemHolder();
			holder.phoneText = (TextView) convertView
					.findViewById(R.id.customer_list_phone);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.customer_list_name);
			holder.addressText = (TextView) convertView
					.findViewById(R.id.customer_list_address);
			holder.avatarImage = (ImageView) convertView
					.findViewById(R.id.customer_list_image);
			holder.typeImage = (ImageView) convertView
					.findViewById(R.id.customer_list_tx);
			holder.detailButton = (Button) convertView
					.findViewById(R.id.channel_list_xiangqing);
			holder.orderButton = (Button) convertView
					.findViewById(R.id.channel_list_dingdan);

			convertView.setTag(holder);
		} else {
			holder = (CustomerItemHolder) convertView.getTag();
			holder.avatarImage.setVisibility(View.VISIBLE);
		}
		
		// Same test as getCount, so each row binds from the list that set the item count.
		if (customers.size() != 0) {
			// Declared final so that the click listeners below can capture this row's customer.
			final CustomerList customer = customers.get(position);
			holder.addressText.setText(customer.getRegionName());
			holder.phoneText.setText(customer.getAccount());
			holder.nameText.setText(customer.getClientName());

			// Both listeners are replaced at every bind, so a recycled row acts on its current
			// customer.
			holder.detailButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String id = customer.getId();
					try {
						// The key is built from "companyClientUtilModel.id=" plus the id, passed
						// through DigestUtils.md5Hex and then RequestSigner.encrypt. The plain id is also sent
						// under the same extra name.
						String key = RequestSigner.getInstance().encrypt(
								DigestUtils.md5Hex("companyClientUtilModel.id="
										+ id));
						// String.format gets no arguments here, so url is just the fixed address.
						String url = String.format("https://portal.shop.example/client/companyclientshow.html");
						Intent intent = new Intent(parent.getContext(), ContractDetails2Activity.class);
						intent.putExtra("url", url);
						intent.putExtra("companyClientUtilModel.id", id);
						intent.putExtra("key", key);
						intent.putExtra("cookie", cookie);
						parent.getContext().startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			holder.orderButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String id = customer.getId();
					Intent intent = new Intent(parent.getContext(), ChannelOrderActivity.class);
					intent.putExtra("cookie", cookie);
					// The fixed values "nochannelid" and "customerOrder" go with every customer
					// order start, and only the id changes from row to row.
					intent.putExtra("channelid", "nochannelid");
					intent.putExtra("id", id);
					intent.putExtra("customerOrder", "customerOrder"); 
					parent.getContext().startActivity(intent);
				}
			});

			Log.i("TAG", "isDm==" + customer.getIsDm());

		} else {

			ChannelList channel = channels.get(position);

			holder.addressText.setText(channel.getAddress());
			holder.nameText.setText(channel.getName());
			holder.typeImage.setVisibility(View.GONE);

			// Types "2" and "3" each get their own icon. Any other type leaves the avatar showing
			// whatever the layout or an earlier bind set.
			if ("2".equals(channel.getType())) {
				holder.avatarImage.setImageResource(R.drawable.jxtb);
			} else if ("3".equals(channel.getType())){
				holder.avatarImage.setImageResource(R.drawable.lstb);
			}
		}
		return convertView;
	}

	/**
	 * 客户列表数据项样式
	 */
	class CustomerItemHolder {
		TextView phoneText;
		TextView nameText;
		TextView addressText;
		ImageView avatarImage;
		ImageView typeImage;
		Button detailButton;
		Button orderButton;
	}
}
