/*
 * Fetches one order's prices and item rows from the server and shows them, with a per-row price
 * edit for direct orders. onCreate copies the arguments into fields and empties the shared edit
 * maps. onCreateView binds the views and posts one request, choosing the endpoint from order type,
 * status and isOnline. loadHandler parses the reply into the price labels and the items list, then
 * sets a fresh OrderItemAdapter. When rows are clickable, onItemClick remembers the position and
 * opens the editor, and onActivityResult files the returned price under that position. getView
 * then prefers that price over the item's own.
 */
package ai.garravex.seedtech.fragment;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.activity.Channel_Modify3_Activity;
import ai.garravex.seedtech.activity.ExitApplication;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.bean.ItemOfOrderInfo;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.SessionHelper;
import ai.garravex.seedtech.view.NonScrollListView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo2Fragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private NonScrollListView itemListView;
	private TextView payAmountView, discountView, freightView, couponView,
			prepaidView, payableView, pointsView, totalPriceView;
	/**
	 * Holds only the total of the row getView computed last; each row overwrites it.
	 */
	private Double itemTotal = 0D;
	private LinearLayout lineView;
	/**
	 * These maps are static, so they are shared by every instance and outlive this fragment. They
	 * are keyed by list position, emptied when a fragment is created (edits belong to one order)
	 * and filled only in onActivityResult.
	 */
	public  static Map<Integer, String> moneyByPosition = new HashMap<Integer, String>();
	public  static Map<Integer, String> itemIdByPosition = new HashMap<Integer, String>();
	private String selectedMoney,selectedItemId;
	/**
	 * Set in onItemClick and read in onActivityResult, so a returned edit is filed under the row
	 * tapped last.
	 */
	private int selectedPosition = 0;
	private String orderInfoUrl, orderId, cookie, accessKey, idParamName, orderType,
			status,isOnline;
	/**
	 * The same value goes to startActivityForResult and is compared in onActivityResult; nothing
	 * here changes it from 0.
	 */
	private int requestCode = 0;
	private List<ItemOfOrderInfo> items = new ArrayList<ItemOfOrderInfo>();
	/**
	 * Kept as a field, so a later request puts the same keys again and overwrites their values.
	 */
	private Map<String, String> params = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// Without an arguments bundle every field is the empty string. A bundle lacking a key
		// yields null, which the literal.equals checks below accept without throwing.
		status = bundle != null ? bundle.getString("status") : "";
		cookie = bundle != null ? bundle.getString("cookie") : "";
		orderType = bundle != null ? bundle.getString("ordertype") : "";
		isOnline =  bundle != null ? bundle.getString("isOnline") : "";
		orderInfoUrl = bundle != null ? bundle.getString("url") : "";
		orderId = bundle != null ? bundle.getString("id") : "";
		accessKey = bundle != null ? bundle.getString("key") : "";
		
		idParamName = bundle !=null? bundle.getString("allid"):"";
		moneyByPosition.clear();
		itemIdByPosition.clear();
		super.onCreate(savedInstanceState);
	}
	private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only messages tagged 201 are handled, the code both posts use; "nologin" and "error"
			// are plain reply strings checked before any JSON parse.
			if (msg.what == 201) {
				String response = (String) msg.obj;
				if ("nologin".equals(response)) {
					ExitApplication.getInstance().registerActivity(getActivity());
					SessionHelper.showExpiredDialog(getActivity());
				} else if ("error".equals(response)) {
					AlertHelper ah = new AlertHelper(getActivity());
					ah.setMessage("输入有误，请重新输入").show();
				} else {
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(response);
						// getString throws JSONException for an absent key, and the catch below
						// then leaves the remaining labels and the list as they were. A
						// non-numeric amount throws NumberFormatException, which that catch does
						// not take.
						double feeAmount = Double.parseDouble(jsonObject
								.getString("feeAmount"));
						double retailPayAmount = Double.parseDouble(jsonObject
								.getString("retailPayAmount"));
						double discount = Double.parseDouble(jsonObject
								.getString("discount"));
						double couponDiscount = Double.parseDouble(jsonObject
								.getString("couponDiscount"));

						String prepaidText = jsonObject.optString("prepaid");
						double prepaid = 0;
						// optString returns "" for a missing prepaid, so it counts as 0 in payable
						// while its label shows only the currency sign.
						if (!prepaidText.isEmpty()) {
							prepaid = Double.parseDouble(prepaidText);
						}
						// Example: retail 100, fee 10, discount 5 give a total of 105; coupon 20
						// and prepaid 100 then give payable -15.
						double totalPrice = retailPayAmount + feeAmount
								- discount;
						double payable = totalPrice - couponDiscount - prepaid;

						payAmountView.setText("￥"
								+ jsonObject.getString("retailPayAmount"));
						discountView.setText("￥"
								+ jsonObject.getString("discount"));
						totalPriceView.setText("￥" + totalPrice);
						freightView
								.setText("￥" + jsonObject.getString("feeAmount"));
						couponView.setText("￥"
								+ jsonObject.getString("couponDiscount"));
						prepaidView.setText("￥"
								+ jsonObject.optString("prepaid"));
						// A negative payable is shown as 0.0, so the -15 above displays as ￥0.0.
						payableView.setText("￥" + (payable < 0 ? 0.0 : payable));
						pointsView.setText(jsonObject.getString("getPoints"));

						JSONArray array = jsonObject.getJSONArray("item");
						// Parsed rows are appended to items, and the adapter below reads from that
						// list. Each rebuilt view asks again, so an earlier reply's rows are dropped
						// first.
						items.clear();
						for (int i = 0; i < array.length(); i++) {
							ItemOfOrderInfo item = new ItemOfOrderInfo();
							JSONObject itemJson = array.getJSONObject(i);
							// The item id is read under the same condition that makes rows
							// clickable, so onItemClick has an id to pass only for those orders.
							if ("straight_WW".equals(orderType)) {
								if (("20".equals(status) || "22"
										.equals(status)) || "1".equals(isOnline)) {
									String itemId = itemJson.getJSONObject("id")
											.getString("itemId");
									item.setItemId(itemId);
									Log.i("", "aaa==========" + itemId);
								}
							}

							item.setItemName(itemJson.getString("itemName"));
							item.setPrice(itemJson.getString("price"));
							item.setQty(itemJson.getString("qty"));
							item.setUntis(itemJson.getString("units"));
							items.add(item);
						}
						// A new adapter makes the list redraw from the refilled items.
						itemListView.setAdapter(new OrderItemAdapter());
						// straight_WW shows lineView and the list (its rows take the price edit).
						// canal_WW shows the list. Any other type keeps the visibility set in the
						// layout.
						if ("straight_WW".equals(orderType)) {
							lineView.setVisibility(View.VISIBLE);
							itemListView.setVisibility(View.VISIBLE);
						}
						else if ("canal_WW".equals(orderType)) {
							lineView.setVisibility(View.GONE);
							itemListView.setVisibility(View.VISIBLE);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    View view = LayoutInflater.from(getActivity()).inflate(R.layout.oderinfo2fragment, null);
	    initview(view);
	    return view;
	}
	private void initview(View view){
		itemListView = (NonScrollListView) view.findViewById(R.id.shop_blurb);
		lineView = (LinearLayout) view.findViewById(R.id.line_view);
		payAmountView = (TextView) view.findViewById(R.id.oder_money_tv);
		discountView = (TextView) view.findViewById(R.id.oder_pro_tv);
		totalPriceView = (TextView) view.findViewById(R.id.oder_pro_tv1);
		freightView = (TextView) view.findViewById(R.id.oder_freight_tv);
		couponView = (TextView) view.findViewById(R.id.oder_coupon_tv);
		prepaidView = (TextView) view.findViewById(R.id.oder_money2_tv);
		payableView = (TextView) view.findViewById(R.id.oder_money3_tv);
		pointsView = (TextView) view.findViewById(R.id.oder_jifen_tv);

		// Only direct orders in status 20 or 22, or online ones, get the click listener; on other
		// orders a tapped row does nothing.
		if ("straight_WW".equals(orderType)) {
			if (("20".equals(status) || "22".equals(status))||"1".equals(isOnline)) {
				itemListView.setOnItemClickListener(this);
			}
		}
		try {
			// Direct orders in these states load through the authorization endpoint
			if ("straight_WW".equals(orderType)
					&& (("20".equals(status) || "22".equals(status)) || "1".equals(isOnline))) {
				String authUrl = String
						.format("https://shop.example/order/tospauth.html");
				params.put("to.id", orderId);
				params.put("key", accessKey);
				// The reply comes back on loadHandler, which writes to the views bound above, so
				// binding has to finish before the post.
				new HttpRequestTask(getActivity(), loadHandler).post(
						params, authUrl, 201, cookie);
			} else {
				// idParamName comes from the "allid" argument, so the caller names the id field
				// for this endpoint.
				params.put(idParamName, orderId);
				params.put("key", accessKey);
				new HttpRequestTask(getActivity(), loadHandler).post(
						params, orderInfoUrl, 201, cookie);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 @Override
	public void onActivityResult(int reqCode, int resultCode,
			 Intent data) {

		super.onActivityResult( reqCode, resultCode, data);
		// Only a RESULT_OK reply to this fragment's request code is stored; leaving the editor any
		// other way keeps the maps unchanged.
		if (reqCode == requestCode && resultCode == Activity.RESULT_OK) {
				selectedMoney = data.getStringExtra("money");//修改过后的价格
				selectedItemId = data.getStringExtra("itemId");
				// Every position's edit is kept in the maps, and getView reads each row's own.
				moneyByPosition.put(selectedPosition, selectedMoney);
				itemIdByPosition.put(selectedPosition, selectedItemId);
				// Setting a new adapter makes every visible row read the maps again and show the
				// edit.
				itemListView.setAdapter(new OrderItemAdapter());
			}
	}
	
	class OrderItemAdapter extends BaseAdapter {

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
		public View getView(int position, View convertView, ViewGroup parent) {

			View view;
			ItemViewHolder itemViewHolder;
			// A recycled row reuses the holder stored in its tag, so the four lookups run once per
			// inflated view.
			if (convertView == null) {
				itemViewHolder = new ItemViewHolder();
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_blurb, itemListView, false);

			itemViewHolder.itemName = (TextView) view
						.findViewById(R.id.order2_shopname_text);
				itemViewHolder.itemQty = (TextView) view
						.findViewById(R.id.order2_num_text);
				itemViewHolder.itemPrice = (TextView) view
						.findViewById(R.id.order2_prive_text);
				itemViewHolder.itemTotal = (TextView) view
						.findViewById(R.id.order2_total_text);
				view.setTag(itemViewHolder);
			} else {
				view = convertView;
				itemViewHolder = (ItemViewHolder) view.getTag();
			}
			ItemOfOrderInfo item = items.get(position);
			itemViewHolder.itemName.setText(item.getItemName());
			String qty = item.getQty();
			String money = "";
			// The edited price kept for this row's position replaces the item's own price.
			if(!TextUtils.isEmpty(moneyByPosition.get(position))){
				itemViewHolder.itemPrice.setText(moneyByPosition.get(position) + "/" + item.getUntis());
				money = moneyByPosition.get(position);
			}else{
				itemViewHolder.itemPrice.setText(item.getPrice() + "/" + item.getUntis());
				money = item.getPrice();
			}
			itemViewHolder.itemQty.setText(item.getQty());

			// Example: qty "3" and price "2.5" give 7.5, shown as "7.50元". An empty or non-numeric
			// qty or price throws here.
			itemTotal = Double.parseDouble(qty) * Double.parseDouble(money);
			itemViewHolder.itemTotal
					.setText(String.format("%.2f", itemTotal) + "元");

			return view;
		}

		class ItemViewHolder {
			TextView itemName;
			TextView itemQty;
			TextView itemPrice;
			TextView itemTotal;
		}
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// Stored before the editor opens, because the result comes back later without a position.
		selectedPosition = position;
		Intent intent = new Intent(getActivity(),Channel_Modify3_Activity.class);
		ItemOfOrderInfo item = items.get(position);
		// The item's own price is sent, not an edit from moneyByPosition, so reopening an edited
		// row starts from the server's price.
		String money = item.getPrice();
		String skuname = item.getItemName();
		String units = item.getUntis();
		intent.putExtra("itemId", item.getItemId());
		intent.putExtra("money", money);
		intent.putExtra("skuname", skuname);
		intent.putExtra("units", units);
		startActivityForResult(intent, requestCode);
	}
	

	@Override
	public void onClick(View view) {
				
	}
	
	
	
}
