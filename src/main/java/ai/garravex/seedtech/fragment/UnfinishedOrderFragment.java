/*
 * Shows a paged list of unfinished orders fetched from the server, and opens an order's detail
 * screen when a row is tapped. onCreate copies the filters and the cookie from the fragment
 * arguments. onCreateView loads page 1, and each pull from the list's end increments pageNum and
 * loads the next page. loadPage picks the endpoint and signed parameters from orderType, tabIndex
 * and the filters, then posts them through HttpRequestTask. The reply comes back through handler
 * to handleResponse, which parses orders and items and hands them to refreshList to append;
 * params, orderList and itemsByOrderId persist across loads.
 */
package ai.garravex.seedtech.fragment;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.activity.ExitApplication;
import ai.garravex.seedtech.activity.OrderInfo1Activity;
import ai.garravex.seedtech.adapter.OrderListAdapter;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.bean.OrderAllList;
import ai.garravex.seedtech.bean.Orderitemlist;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.RequestSigner;
import ai.garravex.seedtech.util.SessionHelper;
import org.apache.commons.codec.digest.DigestUtils;
import com.alibaba.fastjson.JSON;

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
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnfinishedOrderFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	private PullToRefreshListView pullListView;
	/**
	 * Page last requested; starts at 1 and rises by one on each pull, before that page's request
	 * is sent.
	 */
	private int pageNum = 1;
	private HttpRequestTask request;
	/**
	 * Only what == 201 is handled, the same code every request.post here passes, and its obj is
	 * the response body as a String.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 201:
				String response = (String) msg.obj;
				handleResponse(response);
				break;
			}
		}
	};
	/**
	 * Shared by every loadPage call and never cleared, so a key put for one page, such as
	 * to.status, stays in the map for later requests; pageNum and key are overwritten each time.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	/**
	 * Orders from the latest response only; refreshList appends them to orderList.
	 */
	private List<OrderAllList> orders;
	private String cookie;
	private String orderType;
	/**
	 * All rows shown so far, built up page by page; the adapter reads this list and onItemClick
	 * indexes into it.
	 */
	private List<OrderAllList> orderList;
	private OrderListAdapter adapter;
	private String orderIdFilter;
	private String statusFilter;
	/**
	 * Sent as the allid extra so the detail screen receives the name of the id parameter for its
	 * order kind.
	 */
	private String coIdKey = "co.id";
	private String toIdKey = "to.id";
	private String idFilter = "";
	private String startTime = "";
	private String endTime = "";
	private String state = "";
	/**
	 * Numeric code for the state label, set in loadPage; stays empty while state matches no known
	 * label.
	 */
	private String statusCode = "";
	private String customerName = "";
	/**
	 * Taken from the indexs argument; with straight_WW only tab 0 sends the status and id filters.
	 */
	private int tabIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without arguments every filter becomes an empty string and tabIndex 0; with arguments, a
		// missing key gives null, which the TextUtils.isEmpty checks in loadPage count as empty.
		Bundle bundle = getArguments();
		cookie = bundle != null ? bundle.getString("cookie") : "";
		orderType = bundle != null ? bundle.getString("order") : "";
		startTime = bundle != null ? bundle.getString("startTime") : "";
		orderIdFilter = bundle != null ? bundle.getString("orderid") : "";
		statusFilter = bundle != null ? bundle.getString("status") : "";
		
		idFilter = bundle != null ? bundle.getString("id") : "";
		startTime = bundle != null ? bundle.getString("startTime") : "";
		endTime = bundle != null ? bundle.getString("endTime") : "";
		orderIdFilter = bundle != null ? bundle.getString("orderid") : "";
		statusFilter = bundle != null ? bundle.getString("status") : "";
		customerName = bundle != null ? bundle.getString("name") : "";
		state = bundle != null ? bundle.getString("state") : "";
		tabIndex = bundle != null ? bundle.getInt("indexs") : 0;

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.authorization_fragment, null);
		pullListView = (PullToRefreshListView) v
				.findViewById(R.id.customer_lv);
		// Only pulling past the last row fires onRefresh, so the gesture means load the next page
		// rather than reload the current one.
		pullListView.setMode(Mode.PULL_FROM_END);
		try {
			// Page 1 is requested as soon as the view is built; an exception from signing is
			// printed and leaves the list empty.
			loadPage(pageNum);
		} catch (Exception e) {
			e.printStackTrace();
		}
		pullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				try {
					// Incremented before the call, so the first pull requests page 2, the next
					// page 3, and so on.
					pageNum++;
					loadPage(pageNum);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		pullListView.setOnItemClickListener(this);
		return v;
	}

	/**
	 * Posts one page request; nothing is sent when orderType is neither straight_WW nor canal_WW.
	 * Each request carries the cookie and a key made by passing a signature string through
	 * RequestSigner.encrypt, and its answer arrives later through handler.
	 */
	private void loadPage(int pageNum) throws Exception {

		if ("straight_WW".equals(orderType)) {
			if (tabIndex == 0) {
				String sign = "";
				// These are independent ifs, but the labels are distinct, so at most one sets
				// statusCode; if none matches, statusCode keeps its earlier value.
				if ("待业务审核".equals(state)) {
					this.statusCode = "1";

				}
				if ("待区域审核".equals(state)) {
					this.statusCode = "2";

				}
				if ("待付预售款".equals(state)) {
					this.statusCode = "10";

				}
				if ("待付预售款付款中".equals(state)) {
					this.statusCode = "12";

				}
				if ("待付预售款付款异常".equals(state)) {
					this.statusCode = "13";

				}
				if ("已付预售款".equals(state)) {
					this.statusCode = "11";

				}
				if ("待付预售余款".equals(state)) {
					this.statusCode = "15";

				}
				if ("待付预售余款付款中".equals(state)) {
					this.statusCode = "17";

				}
				if ("待付预售余款付款异常".equals(state)) {
					this.statusCode = "18";

				}
				if ("已付预售余款".equals(state)) {
					this.statusCode = "16";

				}
				if ("待付款".equals(state)) {
					this.statusCode = "20";

				}
				if ("付款中".equals(state)) {
					this.statusCode = "22";

				}
				if ("付款异常".equals(state)) {
					this.statusCode = "23";
				}
				if ("已付款".equals(state)) {
					this.statusCode = "21";
				}
				if ("待发货".equals(state)) {
					this.statusCode = "30";
				}
				if ("缺货备货中".equals(state)) {
					this.statusCode = "31";
				}
				if ("配送中".equals(state)) {
					this.statusCode = "40";
				}
				if ("已签收".equals(state)) {
					this.statusCode = "100";
				}
				if ("已取消".equals(state)) {
					this.statusCode = "-1";
				}
				if ("业务拒绝".equals(state)) {
					this.statusCode = "-2";
				}
				if ("区域拒绝".equals(state)) {
					this.statusCode = "-3";
				}
				// With no status given, the status filter is the code of the returned state label.
				if (TextUtils.isEmpty(statusFilter)) {
					statusFilter = statusCode;
				}
				// The four branches cover every empty/non-empty combination of statusFilter and
				// orderIdFilter. With no filter the page string goes through DigestUtils.md5Hex;
				// otherwise it goes through RequestSigner.sign.
				if (TextUtils.isEmpty(statusFilter)
						&& TextUtils.isEmpty(orderIdFilter)) {
					sign = DigestUtils.md5Hex("pageNum=" + pageNum);
					String key = RequestSigner.getInstance().encrypt(sign);

					String path = String
							.format("https://api.shop.example/order/toundone.html");
					params.put("pageNum", pageNum + "");
					params.put("key", key);

					request = new HttpRequestTask(getActivity(),
							handler);
					request.post(params, path, 201, cookie);
				} else if (!TextUtils.isEmpty(statusFilter)
						&& TextUtils.isEmpty(orderIdFilter)) {
					// The signed string lists the same pairs that go into params, in this order;
					// for example statusFilter 20 on page 2 signs to.status=20&pageNum=2.
					sign = RequestSigner.getInstance().sign(
							"to.status=" + statusFilter + "&pageNum=" + pageNum);
					String key = RequestSigner.getInstance().encrypt(sign);

					String path = String
							.format("https://api.shop.example/order/toundone.html");
					params.put("to.status", statusFilter);
					params.put("pageNum", pageNum + "");
					params.put("key", key);
					request = new HttpRequestTask(getActivity(),
							handler);
					request.post(params, path, 201, cookie);
				} else if (TextUtils.isEmpty(statusFilter)
						&& !TextUtils.isEmpty(orderIdFilter)) {
					sign = RequestSigner.getInstance().sign(
							"to.id=" + orderIdFilter + "&pageNum=" + pageNum);
					String key = RequestSigner.getInstance().encrypt(sign);

					String path = String
							.format("https://api.shop.example/order/toundone.html");
					params.put("to.id", orderIdFilter);
					params.put("pageNum", pageNum + "");
					params.put("key", key);
					request = new HttpRequestTask(getActivity(),
							handler);
					request.post(params, path, 201, cookie);
				} else if (!TextUtils.isEmpty(statusFilter)
						&& !TextUtils.isEmpty(orderIdFilter)) {
					// With both filters the id comes first: orderIdFilter A7, statusFilter 30 and
					// page 1 sign to.id=A7&to.status=30&pageNum=1.
					sign = RequestSigner.getInstance().sign(
							"to.id=" + orderIdFilter + "&to.status="
									+ statusFilter + "&pageNum=" + pageNum);

					String key = RequestSigner.getInstance().encrypt(sign);

					String path = String
							.format("https://api.shop.example/order/toundone.html");
					params.put("to.id", orderIdFilter);
					params.put("to.status", statusFilter);
					params.put("pageNum", pageNum + "");
					params.put("key", key);
					request = new HttpRequestTask(getActivity(),
							handler);
					request.post(params, path, 201, cookie);
				}
			} else {
				// Tabs other than 0 ignore every filter and request the plain page from the same
				// endpoint.
				String sign = "";
				sign = DigestUtils.md5Hex("pageNum=" + pageNum);
				String key = RequestSigner.getInstance().encrypt(sign);
				String path = String
						.format("https://api.shop.example/order/toundone.html");
				params.put("pageNum", pageNum + "");
				params.put("pageNum", pageNum + "");
				params.put("key", key);
				request = new HttpRequestTask(getActivity(),
						handler);
				request.post(params, path, 201, cookie);
			}
		} else if ("canal_WW".equals(orderType)) {
			// Both canal_WW branches send the same unfiltered page request to the co endpoint; tab
			// 1 also updates statusCode.
			if (tabIndex == 1) {
				String sign = "";
				if ("待业务审核".equals(state)) {
					this.statusCode = "1";

				}
				if ("待区域审核".equals(state)) {
					this.statusCode = "2";

				}
				if ("待付预售款".equals(state)) {
					this.statusCode = "10";

				}
				if ("待付预售款付款中".equals(state)) {
					this.statusCode = "12";

				}
				if ("待付预售款付款异常".equals(state)) {
					this.statusCode = "13";

				}
				if ("已付预售款".equals(state)) {
					this.statusCode = "11";

				}
				if ("待付预售余款".equals(state)) {
					this.statusCode = "15";

				}
				if ("待付预售余款付款中".equals(state)) {
					this.statusCode = "17";

				}
				if ("待付预售余款付款异常".equals(state)) {
					this.statusCode = "18";

				}
				if ("已付预售余款".equals(state)) {
					this.statusCode = "16";

				}
				if ("待付款".equals(state)) {
					this.statusCode = "20";

				}
				if ("付款中".equals(state)) {
					this.statusCode = "22";

				}
				if ("付款异常".equals(state)) {
					this.statusCode = "23";
				}
				if ("已付款".equals(state)) {
					this.statusCode = "21";
				}
				if ("待发货".equals(state)) {
					this.statusCode = "30";
				}
				if ("缺货备货中".equals(state)) {
					this.statusCode = "31";
				}
				if ("配送中".equals(state)) {
					this.statusCode = "40";
				}
				if ("已签收".equals(state)) {
					this.statusCode = "100";
				}
				if ("已取消".equals(state)) {
					this.statusCode = "-1";
				}
				if ("业务拒绝".equals(state)) {
					this.statusCode = "-2";
				}
				if ("区域拒绝".equals(state)) {
					this.statusCode = "-3";
				}
				sign = DigestUtils.md5Hex("pageNum=" + pageNum);
				String key = RequestSigner.getInstance().encrypt(sign);

				String path = String
						.format("https://api.shop.example/order/coundone.html");
				params.put("pageNum", pageNum + "");
				params.put("key", key);

				request = new HttpRequestTask(getActivity(),
						handler);
				request.post(params, path, 201, cookie);
			}else {
				String sign = "";
				sign = DigestUtils.md5Hex("pageNum=" + pageNum);
				String key = RequestSigner.getInstance().encrypt(sign);
				String path = String
						.format("https://api.shop.example/order/coundone.html");
				params.put("pageNum", pageNum + "");
				params.put("key", key);
				request = new HttpRequestTask(getActivity(),
						handler);
				request.post(params, path, 201, cookie);
			}
		}
	}

	/**
	 * Item lists keyed by order id, kept across pages and passed whole to the adapter; an id seen
	 * again replaces its earlier list.
	 */
	private HashMap<String, List<Orderitemlist>> itemsByOrderId = new HashMap<String, List<Orderitemlist>>();

	/**
	 * The literal nologin shows the session-expired dialog and the literal error shows an
	 * input-error alert; anything else is parsed as JSON whose data array holds the orders.
	 */
	private void handleResponse(String response) {
		if ("nologin".equals(response)) {
			ExitApplication.getInstance().registerActivity(getActivity());
			SessionHelper.showExpiredDialog(getActivity());
			
		} else if("error".equals(response)){
			new AlertHelper(getActivity()).setMessage("输入有误，请重新输入！").show();
		} else {
			try {
				JSONObject json = new JSONObject(response);
				JSONArray array = json.getJSONArray("data");
				// Each order's item array is read by hand into Orderitemlist objects; a missing
				// img, id or qty field throws JSONException and abandons the whole page.
				for (int i = 0; i < array.length(); i++) {
					JSONObject orderJson = array.getJSONObject(i);
					String orderId = orderJson.getString("id");
					OrderAllList order = new OrderAllList();
					order.setId(orderId);
					JSONArray itemArray = orderJson.getJSONArray("item");
					List<Orderitemlist> items = new ArrayList<Orderitemlist>();
					for (int j = 0; j < itemArray.length(); j++) {
						JSONObject itemJson = itemArray.getJSONObject(j);
						String img = itemJson.getString("img");
						String id = itemJson.getString("id");
						String qty = itemJson.getString("qty");
						Orderitemlist item = new Orderitemlist();
						item.setId(id);
						item.setImg(img);
						item.setQty(qty);
						items.add(item);
					}
					itemsByOrderId.put(order.getId(), items);
				}

				// The same data array is then bound to OrderAllList by fastjson, so the orders
				// list and the item map both come from one response.
				orders = JSON.parseArray(array.toString(),
						OrderAllList.class);
			} catch (JSONException e) {
				e.printStackTrace();
				// The list keeps the rows it had; only the pull indicator is stopped.
				pullListView.onRefreshComplete();
				return;
			}
			// Reached only after parsing succeeds; nologin and error replies return without
			// touching the list or the pull indicator.
			refreshList();
		}
	}

	/**
	 * The first successful page creates the adapter and orderList and attaches them; later pages
	 * append to orderList and notify the adapter, so rows accumulate in page order. Either way the
	 * pull indicator is stopped.
	 */
	private void refreshList() {
		if (adapter == null) {
			adapter = new OrderListAdapter();
			orderList = new ArrayList<OrderAllList>();
			orderList.addAll(orders);
			adapter.updateData(orderList, itemsByOrderId,
					getActivity());
			pullListView.setAdapter(adapter);
		} else {
			orderList.addAll(orders);
			adapter.updateData(orderList, itemsByOrderId,
					getActivity());
			adapter.notifyDataSetChanged();
		}
		pullListView.onRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the list view's header occupies position 0
		if ("canal_WW".equals(orderType)) {
			// A row maps to orderList index position - 1; the first order row, at position 1, is
			// orderList.get(0).
			String coid = orderList.get(position - 1).getId();
			String status = orderList.get(position - 1).getStatus();
			String isOnline = orderList.get(position - 1).getIsOnline();
			// The detail request key is the encrypted md5 of co.id=<id>; if encrypt throws, the
			// exception is printed and no screen opens.
			String sign = DigestUtils.md5Hex("co.id=" + coid);
			String key;
			try {
				key = RequestSigner.getInstance().encrypt(sign);
				String path = String
						.format("https://api.shop.example/order/coshow.html");
				Log.i("TAG", "format===" + path);
				Intent intent = new Intent(getActivity(),
						OrderInfo1Activity.class);
				intent.putExtra("url", path);
				intent.putExtra("co.id", coid);
				intent.putExtra("allid", coIdKey);
				intent.putExtra("isOnline", isOnline);
				intent.putExtra("status", status);
				intent.putExtra("key", key);
				intent.putExtra("cookie", cookie);
				intent.putExtra("ordertype", "canal_WW");
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Every orderType other than canal_WW, straight_WW included, opens the to-order detail
			// with to.id and toIdKey.
			String toid = orderList.get(position - 1).getId();
			String status = orderList.get(position - 1).getStatus();
			String isOnline = orderList.get(position - 1).getIsOnline();
			String sign = DigestUtils.md5Hex("to.id=" + toid);
			String key;
			try {
				key = RequestSigner.getInstance().encrypt(sign);
				String path = String
						.format("https://api.shop.example/order/toshow.html");
				Log.i("TAG", "format===" + path);
				Intent intent = new Intent(getActivity(),
						OrderInfo1Activity.class);
				intent.putExtra("url", path);
				intent.putExtra("to.id", toid);
				intent.putExtra("allid", toIdKey);
				intent.putExtra("isOnline", isOnline);
				intent.putExtra("status", status);
				intent.putExtra("key", key);
				intent.putExtra("cookie", cookie);
				intent.putExtra("ordertype", "straight_WW");
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
