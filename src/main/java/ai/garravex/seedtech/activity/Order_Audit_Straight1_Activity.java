/*
 * Shows a paged list of orders for audit and opens an order's detail screen when a row is tapped.
 * onCreate requests page 1, and each pull from the bottom of the list requests the next page.
 * loadPage posts a signed request whose reply arrives on responseHandler as message 201.
 * handleResponse screens out the fixed error replies, parses the JSON list and passes it to
 * refreshList, which appends it to orders behind a single adapter.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.adapter.OrderAuditAdapter;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.bean.OrderAuditList;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直采订单审核列表
 */
public class Order_Audit_Straight1_Activity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private PullToRefreshListView listView;
	private TextView titleView;
	private ImageView backButton;
	private String cookie;
	/**
	 * Holds only the items parsed from the most recent page; refreshList copies them into orders.
	 */
	private List<OrderAuditList> pageItems;
	private OrderAuditAdapter adapter;
	private String emptyText = "";
	private String emptyType = "";
	private int pageNum = 1;
	/**
	 * Every page loaded so far, in arrival order; it is created on the first successful page and
	 * only appended to after that.
	 */
	private List<OrderAuditList> orders;
	/**
	 * Reused across requests: each loadPage overwrites pageNum and key, so the map holds just the
	 * latest page's values.
	 */
	private Map<String, String> requestParams = new HashMap<String, String>();

	private String audit = "region";
	private String canal;

	private Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 201 is the request code passed to HttpRequestTask.post in loadPage; other message
			// codes are ignored.
			if (msg.what == 201) {
				String response = (String) msg.obj;
				handleResponse(response);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order__audit__straight1);
		cookie = this.getIntent().getStringExtra("cookie");

		titleView = (TextView) findViewById(R.id.all_tv);
		titleView.setText("直采订单审核");
		backButton = (ImageView) findViewById(R.id.all_iv);
		backButton.setOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.order_audit_fragment_lv);
		// Only a pull up at the bottom triggers a refresh, and here that loads the next page
		// rather than reloading.
		listView.setMode(Mode.PULL_FROM_END);
		loadPage(pageNum);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pre-increment, so the first pull asks for page 2 after onCreate loaded page 1.
				loadPage(++pageNum);
			}
		});
		listView.setOnItemClickListener(this);
	}

	/**
	 * 加载第pageNum页
	 */
	private void loadPage(int pageNum) {
		try {
			// The signature covers only the page number: for page 3 the MD5 hex of pageNum=3 is
			// encrypted by RequestSigner and sent as key.
			String signText = "pageNum=" + pageNum;
			String encrypt = RequestSigner.getInstance().encrypt(DigestUtils.md5Hex(signText));
			String url = String.format("https://app.example/order/tosmauths.html");
			Log.i("TAG", "url====" + url);
			requestParams.put("pageNum", "" + pageNum);
			requestParams.put("key", encrypt);
			// The reply comes back through responseHandler with what set to 201, and the cookie
			// carries the session.
			new HttpRequestTask(this, responseHandler).post(requestParams, url,
					201, cookie);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleResponse(String response) {
		// Plain-text replies are checked before any JSON parsing; nologin registers this activity
		// with ExitApplication and shows the session-expired dialog.
		if ("nologin".equals(response)) {
			ExitApplication.getInstance().registerActivity(this);
			SessionHelper.showExpiredDialog(this);
		} else if ("error".equals(response)) {
			new AlertHelper(this).setMessage("非法访问！").show();
		} else if ("直采订单获取失败".equals(response)) {
			new AlertHelper(this).setMessage("直采订单获取失败！").show();
		} else {
			try {
				JSONObject object = new JSONObject(response);
				pageItems = com.alibaba.fastjson.JSON
						.parseArray(object.getJSONArray("list").toString(),
								OrderAuditList.class);
			} catch (JSONException e) {
				e.printStackTrace();
				// Stops the pull indicator so the list can be pulled again, and leaves the rows
				// already shown unchanged.
				listView.onRefreshComplete();
				return;
			}
			refreshList();
		}
	}

	private void refreshList() {
		// The first page builds the adapter and its backing list, and later pages append to that
		// same list, so after two pages of 10 rows orders holds 20.
		if (adapter == null) {
			adapter = new OrderAuditAdapter(audit);
			orders = new ArrayList<OrderAuditList>();
			orders.addAll(pageItems);
			adapter.setOrders(orders);
			listView.setAdapter(adapter);
		} else {
			orders.addAll(pageItems);
			adapter.setOrders(orders);
			adapter.notifyDataSetChanged();
		}
		listView.onRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if ("canal".equals(canal)) {
			Intent intent = new Intent(this, AllAuditActivity.class);
			intent.putExtra("cookie", cookie);
			intent.putExtra("canal", canal);
			intent.putExtra("id", orders.get(position-1).getId());
			startActivity(intent);
			finish();
		} else {
			Intent intent;
			intent = new Intent(this, OrderInfo1Activity.class);
			if ("region".equals(audit)) {
				intent.putExtra("audit", audit);
			}
			intent.putExtra("cookie", cookie);
			intent.putExtra("url", "https://app.example/order/toshow.html");
			// allid gives the name of the extra key, to.id, under which the next line stores the
			// order id.
			intent.putExtra("allid", "to.id");
			// Subtracting one maps the click position onto orders, so tapping position 1 opens
			// orders.get(0).
			intent.putExtra("to.id", orders.get(position-1).getId());
			intent.putExtra("ordertype", "straight_WW");
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.all_iv) {
			finish();
		}
	}
}
