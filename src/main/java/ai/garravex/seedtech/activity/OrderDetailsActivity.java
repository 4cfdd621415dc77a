/*
 * Shows a paged list of past orders of the kind named by the "order" extra and opens a detail
 * screen when a row is tapped. loadPage signs a page number and posts it with the session cookie.
 * The reply comes back through responseHandler with code 201 and goes to handleResponse. That
 * method parses it into order beans plus a per-order item map, and updateList appends them to the
 * adapter's list. Pulling past the bottom loads the next page. A search result delivered to
 * onActivityResult resets the page counter, clears the list and reloads.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.adapter.OrderDetailsAdapter;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.commons.codec.digest.DigestUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private ImageView backButton;
	private TextView titleView;
	private PullToRefreshListView orderListView;
	private OrderDetailsAdapter orderAdapter;
	/**
	 * Backing list shown by the adapter: created by the first successful updateList, then appended
	 * to page by page and emptied by onActivityResult before a reload.
	 */
	private List<OrderAllList> orders;
	/**
	 * Orders of the most recent response only; replaced on every successful parse.
	 */
	private List<OrderAllList> fetchedOrders;
	private HttpRequestTask httpTask;
	/**
	 * Last page number requested; starts at 1 and is raised before each pull-to-load, so the first
	 * pull asks for page 2.
	 */
	private int pageNum = 1;
	/**
	 * One map reused by every request; each call overwrites the same "pageNum" and "key" entries.
	 */
	private Map<String, String> requestParams;
	/**
	 * Order id to its item list, accumulated across pages; a repeated order id replaces the
	 * earlier items.
	 */
	private HashMap<String, List<Orderitemlist>> allitems;
	private String cookie;
	private String searchName = "";
	private String searchId = "";
	/**
	 * Used both as the prefix of the signed text and as the intent extra name when opening a
	 * channel order.
	 */
	private String coIdKey = "co.id";
	private String toIdKey = "to.id";
	private String orderType;
	private String startTime = "";
	private String endTime = "";
	private String state = "";
	private String soshFlag = "";
	/**
	 * Only code 201, the code loadPage passes to post, is handled; any other message is ignored.
	 */
	private Handler responseHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 201:
				String response = (String) msg.obj;
				handleResponse(response);
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_details_order);

		requestParams = new HashMap<String, String>();
		allitems = new HashMap<String, List<Orderitemlist>>();
		// 初始化视图对象
		initViews();
		// 设置刷新监听事件
		this.orderListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pre-increment, so pageNum already holds the new page when the request goes out.
				loadPage(++pageNum);

			}
		});
		orderListView.setOnItemClickListener(this);
	}

	private void initViews() {
		Intent intent = getIntent();
		cookie = intent.getStringExtra("cookie");
		orderType = intent.getStringExtra("order");
		titleView = (TextView) findViewById(R.id.all_tv);
		// Any order type other than "straight_LS" gets the second title.
		if ("straight_LS".equals(orderType)) {
	
			titleView.setText("历史直采订单");
		} else
			titleView.setText("历史渠道订单");
			
	
		backButton = (ImageView) findViewById(R.id.all_iv);
		backButton.setOnClickListener(this);
		orderListView = (PullToRefreshListView) findViewById(R.id.order_details_lv);
		// Only pulling past the end triggers onRefresh, so the gesture appends the next page
		// rather than reloading the first.
		orderListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// The first request is sent during view setup; its reply arrives later on the handler,
		// after onCreate has attached the listeners.
		loadPage(pageNum);
	}

	/**
	 * Builds the text "pageNum=N", hashes it with md5Hex, encrypts the hex with RequestSigner and
	 * posts the page and key; for page 3 the signed text is "pageNum=3". An order type other than
	 * the two handled here sends nothing, and a signing exception is printed and the request
	 * skipped.
	 */
	private void loadPage(int page) {
		String pageNums;
		if ("straight_LS".equals(orderType)) {
			pageNums = "pageNum=" + page;
			String b_pageNum = DigestUtils.md5Hex(pageNums);
			try {
				String sign = RequestSigner.getInstance().encrypt(b_pageNum); 			
				String url = String.format("https://shop.example/order/todone.html");
				
				Log.i("TAG", "url=====" + url);
				requestParams.put("pageNum", page + "");
				requestParams.put("key", sign);
				httpTask = new HttpRequestTask(this, responseHandler);
				httpTask.post(requestParams, url, 201, cookie);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		} else if ("canal_LS".equals(orderType)) {
			pageNums = "pageNum=" + page;
			String b_pageNum = DigestUtils.md5Hex(pageNums);
			try {
				String sign = RequestSigner.getInstance().encrypt(b_pageNum); 
				String url = String.format("https://shop.example/order/codone.html");
				Log.i("TAG", "url=====" + url);
				requestParams.put("pageNum", page + "");
				requestParams.put("key", sign);
				httpTask = new HttpRequestTask(this, responseHandler);
				httpTask.post(requestParams, url, 201, cookie);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

	}

	/**
	 * The plain-text markers "nologin" and "error" are checked before any JSON parsing, so they
	 * never reach the parser.
	 */
	private void handleResponse(String response) {
		if ("nologin".equals(response)) {
			ExitApplication.getInstance().registerActivity(this);
			SessionHelper.showExpiredDialog(this);
		} else if ("error".equals(response)) {
			AlertHelper alert = new AlertHelper(this);
			alert.setMessage("输入有误，请重新输入").show();
		} else {
			try {
				JSONObject jsonObject = new JSONObject(response);
				// Expects "data" to be an array of orders, each with "id" and an "item" array
				// whose entries have "img", "id" and "qty". A missing key throws and abandons the
				// page, though earlier orders of the same page may already be in allitems.
				JSONArray ordersArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < ordersArray.length(); i++) {
					JSONObject order = ordersArray.getJSONObject(i);
					String id = order.getString("id");
					OrderAllList orderBean = new OrderAllList();
					orderBean.setId(id);
					JSONArray itemsArray = order.getJSONArray("item");
					List<Orderitemlist> orderItems = new ArrayList<Orderitemlist>();
					for (int j = 0; j < itemsArray.length(); j++) {
						JSONObject orderItem = itemsArray.getJSONObject(j);
						String img = orderItem.getString("img");
						String itemId = orderItem.getString("id");
						String qty = orderItem.getString("qty");
						Orderitemlist item = new Orderitemlist();
						item.setId(itemId);
						item.setImg(img);
						item.setQty(qty);
						orderItems.add(item);
					}
					allitems.put(orderBean.getId(), orderItems);

				}
				// The displayed beans come from fastjson mapping the same array onto OrderAllList;
				// the loop's orderBean only supplies the id key for allitems.
				fetchedOrders = com.alibaba.fastjson.JSON.parseArray(ordersArray.toString(),
						OrderAllList.class);
			} catch (JSONException e) {
				e.printStackTrace();
				this.orderListView.onRefreshComplete();
				return;
			}

			updateList();
		}

	}

	/**
	 * The first call creates the adapter and the list; later calls append to the same list and
	 * notify. The same growing allitems map is passed every time.
	 */
	private void updateList() {
		if (orderAdapter == null) {
			orderAdapter = new OrderDetailsAdapter();
			orders = new ArrayList<OrderAllList>();
			orders.addAll(fetchedOrders);
			orderAdapter.setData(orders,allitems,this);
			orderListView.setAdapter(orderAdapter);
		} else {
			orders.addAll(fetchedOrders);
			orderAdapter.setData(orders,allitems,this);
			orderAdapter.notifyDataSetChanged();
		}
		this.orderListView.onRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Shifts the clicked row down by one to index orders, so row 1 maps to orders.get(0).
		position = position - 1;
		// Both branches pass ordertype "canal_WW" (the read-only detail). A channel order opens
		// coshow by co.id, a direct order toshow by to.id.
		if ("canal_LS".equals(orderType)) {
			String orderId = orders.get(position).getId();
			// For an order id 57 the signed text is "co.id=57". OrderInfo1Activity recomputes its
			// key from "allid" and the id extra anyway.
			String pageNums = coIdKey + "=" + orderId;
			String b_pageNum = DigestUtils.md5Hex(pageNums);
			try {
				String sign = RequestSigner.getInstance().encrypt(b_pageNum); 
				String	url = String.format("https://shop.example/order/coshow.html");
				Log.i("TAG", "format===" + url);
				Intent intent = new Intent(
						getApplication(),
						OrderInfo1Activity.class);
				intent.putExtra("url", url);
				intent.putExtra("co.id", orderId);
				intent.putExtra("allid", coIdKey);
				intent.putExtra("key", sign);
				intent.putExtra("cookie", cookie);
				intent.putExtra("ordertype", "canal_WW");
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		} else {
			String orderId = orders.get(position).getId();
			String pageNums = toIdKey + "=" + orderId;
			String b_pageNum = DigestUtils.md5Hex(pageNums);
			try {
				String sign = RequestSigner.getInstance().encrypt(b_pageNum); 
				String	url = String.format("https://shop.example/order/toshow.html");
				Log.i("TAG", "format===" + url);
				Intent intent = new Intent(
						getApplication(),
						OrderInfo1Activity.class);
				intent.putExtra("url", url);
				intent.putExtra(toIdKey, orderId);
				intent.putExtra("allid", toIdKey);
				intent.putExtra("key", sign);
				intent.putExtra("cookie", cookie);
				intent.putExtra("ordertype", "canal_WW");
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
			this.finish();
			break;
	
		default:
			break;
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 2 and 1 are handled identically. The filters are stored in fields, the
		// page is reset to 0 when "sosh" is returned and to 1 otherwise, and the list is reloaded.
		if (requestCode == 2 && resultCode == RESULT_OK) {

			searchName = data.getStringExtra("name");
			searchId = data.getStringExtra("id");
			soshFlag = data.getStringExtra("sosh");
			// A missing "sosh" extra is treated as empty so the equals call below cannot throw.
			if(soshFlag==null){
				soshFlag="";
			}
			if (soshFlag.equals("sosh")) {
				pageNum = 0;
			} else
				pageNum = 1;
			startTime = data.getStringExtra("startTime");
			endTime = data.getStringExtra("endTime");
			state = data.getStringExtra("state");
			// Clears the list the adapter already holds, so the next updateList refills that same
			// list object with the new first page.
			orders.clear();
			loadPage(pageNum);

		} else if (requestCode == 1 && resultCode == RESULT_OK) {

			searchName = data.getStringExtra("name");
			searchId = data.getStringExtra("id");
			soshFlag = data.getStringExtra("sosh");
			if(soshFlag==null){
				soshFlag="";
			}
			if (soshFlag.equals("sosh")) {
				pageNum = 0;
			} else
				pageNum = 1;
			startTime = data.getStringExtra("startTime");
			endTime = data.getStringExtra("endTime");
			state = data.getStringExtra("state");
			orders.clear();
			loadPage(pageNum);
		}

	}

}
