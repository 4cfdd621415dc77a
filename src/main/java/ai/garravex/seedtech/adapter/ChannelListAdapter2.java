/*
 * Binds channel rows to one of two layouts and turns each row's buttons into screen launches that
 * carry the cookie and ids. setChannels supplies the list and the values the listeners send, and
 * must run before the list is shown because getCount reads the list directly. The order button
 * opens ChannelOrderActivity and the detail button opens Commdity1Activity with a signed key built
 * from the channel id. The third button exists only outside the "FoxBASE" layout and opens
 * SubordinateChannelActivity.
 */
package ai.garravex.seedtech.adapter;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.activity.ChannelOrderActivity;
import ai.garravex.seedtech.activity.Commdity1Activity;
import ai.garravex.seedtech.activity.SubordinateChannelActivity;
import ai.garravex.seedtech.bean.ChannelList;
import ai.garravex.seedtech.util.RequestSigner;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import org.apache.commons.codec.digest.DigestUtils;

import java.util.List;

/**
 * 渠道列表 查看渠道详情 往渠道下单
 */
public class ChannelListAdapter2 extends BaseAdapter {
	/**
	 * Read without a null check by getCount, getItem and getView.
	 */
	private List<ChannelList> channels;
	private String cookie;
	private String userId;

	/**
	 * Passed on only by the third button, as the "index" extra.
	 */
	private String listIndex;
	/**
	 * "FoxBASE" selects the layout without the third button; any other value, null included,
	 * selects the one with it.
	 */
	private String channelType;

	/**
	 * Stores what the click handlers pass on. After channelType changes, rows of the other layout
	 * are not reused (getItemViewType).
	 */
	public void setChannels(List<ChannelList> channels, String cookie,
			String channelType, String userId, String listIndex) {
		this.channels = channels;
		this.cookie = cookie;
		this.listIndex = listIndex;
		this.channelType = channelType;
		this.userId = userId;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public Object getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two types for the two layouts: getItemViewType gives 1 for "FoxBASE" and 0 otherwise, so
		// every row has the same type at any one time.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return "FoxBASE".equals(channelType) ? 1 : 0;
	}

	class ChannelViewHolder {
		TextView nameView;
		TextView addressView;
		Button orderButton;
		Button detailButton;
		/**
		 * Left null in holders built from the "FoxBASE" layout.
		 */
		Button signButton;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ChannelViewHolder holder;
		if (convertView == null) {
			if ("FoxBASE".equals(channelType)) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.channel__list_adatper1, null);
				holder = new ChannelViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.channel_list_name);
				holder.addressView = (TextView) convertView
						.findViewById(R.id.channel_list_address);
				holder.orderButton = (Button) convertView
						.findViewById(R.id.channel_list_ddbtn);
				holder.detailButton = (Button) convertView
						.findViewById(R.id.channel_list_xqbtn);
				convertView.setTag(holder);
			} else {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.channel__list_adatper, null);
				holder = new ChannelViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.channel_list_name);
				holder.addressView = (TextView) convertView
						.findViewById(R.id.channel_list_address);
				holder.orderButton = (Button) convertView
						.findViewById(R.id.channel_list_ddbtn);
				holder.detailButton = (Button) convertView
						.findViewById(R.id.channel_list_xqbtn);
				holder.signButton = (Button) convertView
						.findViewById(R.id.channel_list_qdbtn);
				convertView.setTag(holder);
			}
		} else {
			// ListView only hands back a view of the current view type, so this holder matches the
			// layout chosen above.
			holder = (ChannelViewHolder) convertView.getTag();
		}

		final ChannelList channel = channels.get(position);
		holder.addressView.setText(channel.getAddress());
		holder.nameView.setText(channel.getName());
		// Listeners are set again on every bind so each closure captures this row's channel;
		// without this, a recycled row would open the previous row's channel.
		holder.orderButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String id = channel.getId();
				Intent intent = new Intent(parent.getContext(),
						ChannelOrderActivity.class);
				intent.putExtra("cookie", cookie);
				// "id" carries the user id; the channel's own id goes in "channelid".
				intent.putExtra("id", userId);
				intent.putExtra("channelid", id);
				intent.putExtra("customerOrder", "nocustomerOrder");
				parent.getContext().startActivity(intent);
			}
		});
		holder.detailButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// If signing throws, the trace is printed and no screen opens.
				String key;
				try {
					// The key is RequestSigner's encryption of the MD5 hex of "company.id=" plus
					// the id; for id 42 the hashed text is "company.id=42".
					key = RequestSigner.getInstance()
							.encrypt(
									DigestUtils.md5Hex("company.id="
											+ channel.getId()));

					// format with no arguments returns the text unchanged.
					String url = String
							.format("https://portal.shop.example/channel/showchannel.html");

					Intent intent = new Intent(parent.getContext(),
							Commdity1Activity.class);
					intent.putExtra("id2", channel.getId());
					intent.putExtra("id1", "0");
					intent.putExtra("key", key);
					intent.putExtra("url", url);
					intent.putExtra("index", "index");
					intent.putExtra("cookie", cookie);
					parent.getContext().startActivity(intent);
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		});
		// Skipped for "FoxBASE" rows because their holder has no third button.
		if(!"FoxBASE".equals(channelType)){
			holder.signButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					String id = channel.getId();
					String name = channel.getName();
					String address = channel.getAddress();
					Intent intent = new Intent(parent.getContext(),
							SubordinateChannelActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("cookie", cookie);
					intent.putExtra("index", listIndex);
					intent.putExtra("name", name);
					intent.putExtra("address", address);
					parent.getContext().startActivity(intent);
				}
			});
		}
		return convertView;
	}

}
