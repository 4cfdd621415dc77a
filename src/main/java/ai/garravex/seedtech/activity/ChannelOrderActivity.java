/*
 * Lists orders page by page, either the orders of a channel or, when the intent's "customerOrder"
 * extra equals "customerOrder", a client's orders, with a different endpoint and parameter prefix.
 * loadOrders builds a signed POST from the current filters and page number. Replies reach handler,
 * and handleResponse parses each order's items into orderItems, keyed by order id, and the orders
 * into loadedOrders. showOrders then appends those orders to the adapter. Pulling at the list's
 * end loads the next page; the search button opens Order_SoSh_Activity, whose confirmed result
 * clears the list and reloads page 1 with new filters. Tapping a row opens OrderInfo1Activity for
 * that order.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.adapter.ChannelOrderAdapter;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.bean.OrderAllList;
import ai.garravex.seedtech.bean.Orderitemlist;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.RequestSigner;
import ai.garravex.seedtech.util.SessionHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelOrderActivity extends Activity implements OnClickListener,OnItemClickListener{

	private PullToRefreshListView refreshListView;
	private String cookie;
	private ChannelOrderAdapter adapter;
	/**
	 * The growing list shown by the adapter; loadedOrders holds only the page parsed last.
	 */
	private List<OrderAllList> orders;
	private List<OrderAllList> loadedOrders;
	private String channelId;
	private TextView titleText;
	private ImageView backButton,searchButton;
	private Map<String,String> params=new HashMap<String,String>();
	/**
	 * Maps order id to its items and is shared with the adapter; it grows across pages and is not
	 * cleared on a new search, and a repeated id replaces its earlier entry.
	 */
	private HashMap<String, List<Orderitemlist>> orderItems = new HashMap<String, List<Orderitemlist>>();
	
	/**
	 * Last page requested: 1 after onCreate, raised before each pull-up load, set back to 1 by a
	 * confirmed search.
	 */
	private int page=1;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 201) {
				String val = (String) msg.obj;
				handleResponse(val);
			}
		}

	};
	
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_order);
		
		Intent intent = getIntent();
		cookie=intent.getStringExtra("cookie");
		channelId=intent.getStringExtra("channelid");
		// Fixed for the activity's lifetime, so params only ever receives the keys of one prefix,
		// "to." or "co.".
		orderType=intent.getStringExtra("customerOrder");
		buyerId=intent.getStringExtra("id");
		
		titleText = (TextView)findViewById(R.id.all_tv);
		titleText.setText("渠道订单列表");
		if ("customerOrder".equals(orderType)) {
			titleText.setText("客户订单列表");
		}
		backButton= (ImageView)findViewById(R.id.all_iv);
		backButton.setOnClickListener(this);
		searchButton= (ImageView)findViewById(R.id.all_ivss);
		searchButton.setVisibility(View.VISIBLE);
		searchButton.setOnClickListener(this);
		
		refreshListView = (PullToRefreshListView)findViewById(R.id.order_channel_lv);
		// Only pulling at the bottom triggers a load, used here for paging rather than for
		// refreshing the top.
		refreshListView.setMode(Mode.PULL_FROM_END);
		loadOrders(page);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pre-increment: page 1 was loaded in onCreate, so the first pull asks for page 2.
				loadOrders(++page);
			}
		});
		refreshListView.setOnItemClickListener(this);
		
	}
	

	private String startTime="";
	private String endTime="";
	/**
	 * Field initializers run when the object is constructed, before onCreate, so the id read from
	 * the intent is not overwritten by this empty default.
	 */
	private String buyerId="";
	private String orderId="";
	private String searchName="";
	private String state="";
	private String stateCode="";
	private String orderType="";
	private void loadOrders(int pageNumber) {
	 // map the selected state label to its state code
	 stateCode="";
	 // stateCode is cleared above and these checks are independent, but since the labels are
	 // distinct at most one sets it; "已付款" gives "21".
	 if ("待业务审核".equals(state)) {
			stateCode="1";
		}
		 if ("待区域审核".equals(state)) {
				stateCode="2";
			}
		 if ("待付预售款".equals(state)) {
				stateCode="10";
			}
		 if ("待付预售款付款中".equals(state)) {
				stateCode="12";
			}
		 if ("待付预售款付款异常".equals(state)) {
				stateCode="13";
			}
		 if ("已付预售款".equals(state)) {
				stateCode="11";
			}
		 if ("待付预售余款".equals(state)) {
				stateCode="15";
			}
		 if ("待付预售余款付款中".equals(state)) {
				stateCode="17";
			}
		 if ("待付预售余款付款异常".equals(state)) {
				stateCode="18";
			}
		 if ("已付预售余款".equals(state)) {
				stateCode="16";
			}
		 if ("待付款".equals(state)) {
				stateCode="20";
			}
		 if ("付款中".equals(state)) {
				stateCode="22";
			}
		 if ("付款异常".equals(state)) {
				stateCode="23";
			}
		 if ("已付款".equals(state)) {
				stateCode="21";
			}
		 if ("待发货".equals(state)) {
				stateCode="30";
			}
		 if ("缺货备货中".equals(state)) {
				stateCode="31";
			}
		 if ("配送中".equals(state)) {
				stateCode="40";
			}
		 if ("已签收".equals(state)) {
				stateCode="100";
			}
		 // Cancelled and rejected states map to negative codes. An empty or unlisted label
		 // sends no state.
		 if ("已取消".equals(state)) {
				stateCode="-1";
			}
		 if ("业务拒绝".equals(state)) {
				stateCode="-2";
			}
		 if ("区域拒绝".equals(state)) {
				stateCode="-3";
			}		
			if ("customerOrder".equals(orderType)) {
				try {
			      
		        // Example: buyer "8", no order id, state code "20", page 2 give
		        // "to.buyer=8&to.id=&to.status=20&pageNum=2", which is signed and then encrypted
		        // into "key".
		        String signText="to.buyer="+buyerId+"&to.id="+orderId+"&to.status="+stateCode+"&pageNum="+pageNumber;
				String signed=RequestSigner.getInstance().encrypt(RequestSigner.getInstance().sign(signText));
				
				String url = String.format("https://orders.example/order/tolistByClientId.html");
				Log.i("TAG", "url====="+url);
				
				params.put("to.buyer", buyerId);
				params.put("to.id", orderId);
				params.put("to.status", stateCode);
				params.put("pageNum", pageNumber+"");
				params.put("key", signed);
				
				new HttpRequestTask(ChannelOrderActivity.this, handler).post(params, url,
						201, cookie);
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
			else {
		try {
	        // The channel variant also sends the channel id as co.seller, and it is signed in the
	        // same order as the posted values.
	        String signText="co.buyer="+buyerId+"&co.seller="+channelId+"&co.id="+orderId+"&co.status="+stateCode+"&pageNum="+pageNumber;
			String signed=RequestSigner.getInstance().encrypt(RequestSigner.getInstance().sign(signText));
			
			String url = String.format("https://orders.example/order/cochannelorder.html");
			Log.i("TAG", "url====="+url);
			
			params.put("co.buyer", buyerId);
			params.put("co.seller", channelId);
			params.put("co.id", orderId);
			params.put("co.status", stateCode);
			params.put("pageNum", pageNumber+"");
			
			params.put("key", signed);
			
			new HttpRequestTask(ChannelOrderActivity.this, handler).post(params, url,
					201, cookie);
		} catch (Exception e) {
			e.printStackTrace();
		}
			}
	}
	
	private void handleResponse(String val) {
		// "nologin" and "error" are plain-string replies; anything else is treated as a JSON page
		// of orders.
		if ("nologin".equals(val)) {
			ExitApplication.getInstance().registerActivity(this);
			SessionHelper.showExpiredDialog(this);
		}
		else if ("error".equals(val)) {

			new AlertHelper(this).setTitle("输入有误，请重新输入！").show();
		} else {
			
			JSONObject obj;
			try {
				// Expected shape: {"data":[{"id":..,"item":[{"img":..,"id":..,"qty":..}]}]}. A
				// reply that does not parse, or an order missing a field, is dropped and the list
				// keeps its rows.
				obj = new JSONObject(val);
					JSONArray items=obj.getJSONArray("data");
				
				for (int i = 0; i < items.length(); i++) {
					JSONObject orderJson =items.getJSONObject(i);
					// getString throws when a field is missing, which discards the whole page,
					// including orders parsed before it.
					String id = orderJson.getString("id");
					OrderAllList order = new OrderAllList();
					order.setId(id);
						JSONArray jsonArray = orderJson.getJSONArray("item");
						List<Orderitemlist> itemList=new ArrayList<Orderitemlist>();
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject jsonObject = jsonArray.getJSONObject(j);
						String img = jsonObject.getString("img");
						String itemId = jsonObject.getString("id");
						String qty = jsonObject.getString("qty");
						Orderitemlist item = new Orderitemlist();
						item.setId(itemId);
						item.setImg(img);
						item.setQty(qty);
						itemList.add(item);
					}
					// Items are stored before the beans are built, so a page that later fails to
					// parse can still leave entries in this map.
					orderItems.put(order.getId(), itemList);
				}
			
				
				
				// fastjson parses the same data array a second time, into OrderAllList beans
				// matched to the JSON field names.
				loadedOrders=JSON.parseArray(items.toString(), OrderAllList.class);
				
			} catch (JSONException e) {
				e.printStackTrace();
				// Stops the pull indicator even though no rows were added, so the user can pull
				// again.
				refreshListView.onRefreshComplete();
				return;
			}
		
			showOrders();
			
		}
		
	}
	
	private void showOrders() {
		// The first successful reply creates the adapter and the list; later pages are appended to
		// that same list and the adapter is refreshed.
		if (adapter == null) {
			adapter =new ChannelOrderAdapter();
		    orders = new ArrayList<OrderAllList>();
			orders.addAll(loadedOrders);
			adapter.setData(orders, orderItems,ChannelOrderActivity.this);
			refreshListView.setAdapter(adapter);
		}
		else {
			orders.addAll(loadedOrders);
			adapter.setData(orders,orderItems,ChannelOrderActivity.this);
			adapter.notifyDataSetChanged();
		}
		refreshListView.onRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if ("customerOrder".equals(orderType)) {
			// Row positions are offset by one from orders, so position 1 selects orders[0].
			String fid = orders.get(position -1).getId();

				String signText="to.id="+fid;
				
				try {
					RequestSigner.getInstance().encrypt(RequestSigner.getInstance().sign(signText));
					String url = String.format("https://orders.example/order/toshow.html");
					Log.i("TAG", "format===" + url);
					Intent intent = new Intent(this,OrderInfo1Activity.class);
					// allid names the extra under which the id is stored, "to.id" here, and
					// ordertype tells the detail screen which kind of order it shows.
					intent.putExtra("ordertype", "straight_WW");
					intent.putExtra("url", url);
					 intent.putExtra("to.id",fid);
					 intent.putExtra("allid", "to.id");
					 intent.putExtra("cookie",cookie);
					
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		else {
			String fid = orders.get(position -1).getId();

			String signText="co.id="+fid+"&co.seller="+channelId;
			
			try {
				RequestSigner.getInstance().encrypt(RequestSigner.getInstance().sign(signText));
				String url = String.format("https://orders.example/order/coshow.html");
				Log.i("TAG", "format===" + url);
				Intent intent = new Intent(this,OrderInfo1Activity.class);
				intent.putExtra("ordertype", "canal_WW");
				intent.putExtra("url", url);
				 intent.putExtra("allid", "co.id");
				 intent.putExtra("co.id",fid);
				 intent.putExtra("cookie",cookie);
				 startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_iv:
			finish();
			break;
		case R.id.all_ivss:
			Intent intent = new Intent(this, Order_SoSh_Activity.class);
			intent.putExtra("cookie", cookie);
			intent.putExtra("order", "canal");
			// Request code 1 is the only one onActivityResult acts on.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a search confirmed with RESULT_OK resets the list. The old rows are cleared (the
		// list exists once the first reply has shown) and page returns to 1 before reloading
		// with the new filters.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (adapter != null) {
				orders.clear();
				adapter.notifyDataSetChanged();
			}
			page=1;
			startTime = data.getStringExtra("startTime");
			endTime = data.getStringExtra("endTime");
			orderId = data.getStringExtra("id");
			searchName = data.getStringExtra("name");
			// Only the label is kept; loadOrders turns it into a status code on each request.
			state = data.getStringExtra("state");
			loadOrders(page);
		}
	}

}
