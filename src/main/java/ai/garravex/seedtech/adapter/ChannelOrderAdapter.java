/*
 * Lists orders as rows showing id, time, amount, buyer type, a status label and up to five item
 * thumbnails with quantities. setData supplies the order list, a map from order id to that order's
 * items, and the activity used as context for image loading. For each row, getView first looks up
 * the order's items into the shared currentItems field. initViews then sizes the thumbnail row
 * from that field and bindItem fills it, so both must run after the lookup and before the next row
 * is built. A new holder is made on every call, including for reused rows, because the number of
 * thumbnail slots changes from order to order.
 */
package ai.garravex.seedtech.adapter;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.activity.ChannelOrderActivity;
import ai.garravex.seedtech.bean.OrderAllList;
import ai.garravex.seedtech.bean.Orderitemlist;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class ChannelOrderAdapter extends BaseAdapter {

	/**
	 * Keyed by the order id string returned by getId; getView reads it once per row.
	 */
	private HashMap<String, List<Orderitemlist>> itemsMap;
	private List<OrderAllList> orders;
	/**
	 * Items of the order whose row is being built; getView sets it, and initViews and bindItem
	 * read it within that same call, so rows must be built one at a time.
	 */
	private List<Orderitemlist> currentItems;
	
	/**
	 * Thumbnail URL computed in bindItem just before each displayImage call.
	 */
	private String imageUrl;
	/**
	 * The activity passed to setData; bindItem builds its image loader with it.
	 */
	private Context context;

	/**
	 * Replaces all three inputs together and refreshes the list; it must be called before the list
	 * asks for getCount, which reads orders.
	 */
	public void setData(List<OrderAllList> orders, HashMap<String, List<Orderitemlist>> itemsMap, ChannelOrderActivity channelOrderActivity) {
		this.orders = orders;
		this.itemsMap = itemsMap;
		this.context = channelOrderActivity;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderAllList order = orders.get(position);
		// The lookup must come before initViews, which grows or shrinks the thumbnail row from
		// currentItems.
		currentItems = itemsMap.get(order.getId());

		ChannelOrderViewHolder orderViewHolder;
		if (convertView == null) {
			// Inflating with a null parent means the layout's root layout_ attributes are not
			// applied during inflation.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.order__list_adatper, null);
			// Five slots match the cap on thumbnails per row that bindItem and initViews keep.
			orderViewHolder = new ChannelOrderViewHolder(5);
			initViews(convertView, parent, orderViewHolder);
			// The tag is stored only on this path; reused rows get a fresh holder below instead of
			// reading the tag back.
			convertView.setTag(orderViewHolder);
		} else {

			// The image row depends on the current item count, so it is rebuilt every time
			orderViewHolder = new ChannelOrderViewHolder(5);
			initViews(convertView, parent, orderViewHolder);

		}

		bindItem(order, orderViewHolder);

		return convertView;
	}

	/**
	 * Fills one row from the order; it relies on initViews having bound an image view and a
	 * quantity view for every thumbnail index it writes.
	 */
	private void bindItem(OrderAllList order, ChannelOrderViewHolder viewHolder) {

		viewHolder.orderId.setText(order.getId());
		viewHolder.timeText.setText(order.getAddedTime());

			// Each status code is tested on its own, and the codes are distinct, so at most one
			// label is set; for example, status "21" passes only its own test.
			if ("1".equals(order.getStatus())) {
				viewHolder.stateText.setText("待业务审核");
			}
		
			if ("2".equals(order.getStatus())) {
				viewHolder.stateText.setText("待区域审核");
			}
		
			if ("10".equals(order.getStatus())) {
				viewHolder.stateText.setText("待付预售款");
			}
		
			if ("12".equals(order.getStatus())) {
				viewHolder.stateText.setText("待付预售款付款中");
			}
		
			if ("13".equals(order.getStatus())) {
				viewHolder.stateText.setText("待付预售款付款异常");
			}
		
			if ("11".equals(order.getStatus())) {
				viewHolder.stateText.setText("已付预售款");
			}
		
			if ("15".equals(order.getStatus())) {
				viewHolder.stateText.setText("待付预售余款");
			}
		
			if ("17".equals(order.getStatus())) {
				viewHolder.stateText.setText("待付预售余款付款中");
			}
		
			if ("18".equals(order.getStatus())) {
				viewHolder.stateText.setText("待付预售余款付款异常");
			}
		
			if ("16".equals(order.getStatus())) {
				viewHolder.stateText.setText("已付预售余款");
			}
		
			if ("20".equals(order.getStatus())) {
				viewHolder.stateText.setText("待付款");
			}
		
			if ("22".equals(order.getStatus())) {
				viewHolder.stateText.setText("付款中");
			}
		
			if ("23".equals(order.getStatus())) {
				viewHolder.stateText.setText("付款异常");
			}
		
			if ("21".equals(order.getStatus())) {
				viewHolder.stateText.setText("已付款");
			}
		
			if ("30".equals(order.getStatus())) {
				viewHolder.stateText.setText("待发货");
			}
		
			if ("31".equals(order.getStatus())) {
				viewHolder.stateText.setText("缺货备货中");
			}
		
			if ("40".equals(order.getStatus())) {
				viewHolder.stateText.setText("配送中");
			}
		
			if ("100".equals(order.getStatus())) {
				viewHolder.stateText.setText("已签收");
			}
		
			if ("-1".equals(order.getStatus())) {
				viewHolder.stateText.setText("已取消");
			}
			
			if ("-2".equals(order.getStatus())) {
				viewHolder.stateText.setText("业务拒绝");
			}
		
			if ("-3".equals(order.getStatus())) {
				viewHolder.stateText.setText("区域拒绝");
			}

		viewHolder.orderId.setText(order.getId());

		viewHolder.moneyText.setText(order.getAmount());

		// Buyer type code "2" or "3" selects one of two labels.
		if ("2".equals(order.getBuyerTypes())) {
			viewHolder.typeText.setText("经销商");
		} else if ("3".equals(order.getBuyerTypes())) {
			viewHolder.typeText.setText("零售商");
		}

		// A new loader is made for each row, using the activity context stored by setData.
		com.cache.image.ImageLoader loader = new com.cache.image.ImageLoader(context);

		if (currentItems != null || !"".equals(currentItems) || currentItems.size() != 0) {

			// At most five items get thumbnails, matching the holder's array size; with fewer
			// items only their own slots are filled.
			if (currentItems.size() < 5) {
				for (int i = 0; i < currentItems.size(); i++) {

					Orderitemlist orderitem = currentItems.get(i);

					// Items with an empty image name get neither quantity text nor an image.
					if (!TextUtils.isEmpty(orderitem.getImg())) {
						// The extension is read as the last three characters of the image name,
						// and the size suffix is added after the full name; for example, "p/a.jpg"
						// becomes the host prefix plus "p/a.jpg.110x110.jpg".
						if (orderitem.getImg().substring(orderitem.getImg().length() - 3) != "jpg"
								&& !orderitem.getImg().substring(orderitem.getImg().length() - 3).equals("jpg")) {

							if (orderitem.getImg().substring(orderitem.getImg().length() - 3) == "png"
									|| orderitem.getImg().substring(orderitem.getImg().length() - 3).equals("png")) {
								Log.i("TAG", "orderitemlist------" + orderitem.getImg().substring(orderitem.getImg().length() - 3));
								imageUrl = "http://img.shop-images.example/" + orderitem.getImg() + ".110x110.png";
							}
						} else {
							Log.i("TAG", "orderitemlist------" + orderitem.getImg().substring(orderitem.getImg().length() - 3));
							imageUrl = "http://img.shop-images.example/" + orderitem.getImg() + ".110x110.jpg";
						}

						// Index i is the slot that initViews bound for the same item position.
						viewHolder.quantityViews[i].setText(orderitem.getQty());
						loader.displayImage(viewHolder.imageViews[i], imageUrl);
					}

				}
			} else {
				// With five or more items, only the first five are shown.
				for (int i = 0; i < 5; i++) {

					Orderitemlist orderitem = currentItems.get(i);

					if (!TextUtils.isEmpty(orderitem.getImg())) {
						if (orderitem.getImg().substring(orderitem.getImg().length() - 3) != "jpg"
								&& !orderitem.getImg().substring(orderitem.getImg().length() - 3).equals("jpg")) {

							if (orderitem.getImg().substring(orderitem.getImg().length() - 3) == "png"
									|| orderitem.getImg().substring(orderitem.getImg().length() - 3).equals("png")) {
								Log.i("TAG", "orderitemlist------" + orderitem.getImg().substring(orderitem.getImg().length() - 3));
								imageUrl = "http://img.shop-images.example/" + orderitem.getImg() + ".110x110.png";
							}
						} else {
							Log.i("TAG", "orderitemlist------" + orderitem.getImg().substring(orderitem.getImg().length() - 3));
							imageUrl = "http://img.shop-images.example/" + orderitem.getImg() + ".110x110.jpg";
						}

						viewHolder.quantityViews[i].setText(orderitem.getQty());
						loader.displayImage(viewHolder.imageViews[i], imageUrl);
					}
				}
			}
		}
	}

	/**
	 * Binds the fixed text views. It then resizes the thumbnail row so its child count follows
	 * currentItems, capped at five when growing. Finally it stores each slot's image and quantity
	 * views in the holder by index.
	 */
	private void initViews(View view, ViewGroup parent, ChannelOrderViewHolder orderViewHolder) {
		orderViewHolder.orderId = (TextView) view.findViewById(R.id.order_id);
		orderViewHolder.typeText = (TextView) view.findViewById(R.id.order_type);
		orderViewHolder.timeText = (TextView) view.findViewById(R.id.order_list_Time);
		orderViewHolder.moneyText = (TextView) view.findViewById(R.id.order_list_money);
		orderViewHolder.stateText = (TextView) view.findViewById(R.id.order_list_state);

		LinearLayout thumbnailRow = (LinearLayout) view.findViewById(R.id.order_linear);
		LinearLayout thumbnailSlot;
		// Example: 2 slots and 4 items adds slots 2 and 3; 3 slots and 7 items adds slots 3 and 4
		// and stops at five; 3 slots and 1 item removes the two views from index 1 on.
		if (thumbnailRow.getChildCount() != currentItems.size()) {

			if (currentItems.size() > thumbnailRow.getChildCount()) {

				for (int i = thumbnailRow.getChildCount(); i < Math.min(currentItems.size(), 5); i++) {
					// Inflated against the row without attaching, so it gets LinearLayout params
					// and is added explicitly below.
					thumbnailSlot = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.order_list_image, thumbnailRow, false);

					// Added children copy the first child's layout params to size alike; a row
					// emptied by an order without items keeps the slot layout's own.
					if (thumbnailRow.getChildCount() > 0) {
						thumbnailSlot.setLayoutParams(thumbnailRow.getChildAt(0).getLayoutParams());
					}
					thumbnailRow.addView(thumbnailSlot);

				}
			} else {
				// 移除多余的图标
				thumbnailRow.removeViews(currentItems.size(), thumbnailRow.getChildCount() - currentItems.size());
			}
		}

		// More items than slots arises only when the order exceeds the five-slot cap; then all
		// five slots are bound, otherwise one slot per item.
		if (currentItems.size() > thumbnailRow.getChildCount()) {
			for (int i = 0; i < 5; i++) {
				orderViewHolder.imageViews[i] = (ImageView) thumbnailRow.getChildAt(i).findViewById(R.id.order_imageview);
				orderViewHolder.quantityViews[i] = (TextView) thumbnailRow.getChildAt(i).findViewById(R.id.order_linnum);

			}
		} else {
			for (int i = 0; i < currentItems.size(); i++) {
				orderViewHolder.imageViews[i] = (ImageView) thumbnailRow.getChildAt(i).findViewById(R.id.order_imageview);
				orderViewHolder.quantityViews[i] = (TextView) thumbnailRow.getChildAt(i).findViewById(R.id.order_linnum);

			}
		}
	}

	/**
	 * Per-row view references; the arrays are indexed by thumbnail slot and sized by the
	 * constructor argument, which getView passes as five.
	 */
	class ChannelOrderViewHolder {
		private TextView typeText, timeText, moneyText, stateText, orderId;
		private ImageView[] imageViews;
		private TextView[] quantityViews;

		public ChannelOrderViewHolder(int size) {
			super();
			imageViews = new ImageView[size];
			quantityViews = new TextView[size];
		}

	}

}
