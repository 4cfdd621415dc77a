/*
 * Shows a paged list of contracts from the channel listcontract endpoint and loads the next page
 * each time the list is pulled from its end. onCreate reads the cookie, a status ("type") and a
 * buyer ("idss") from the intent. loadPage picks one of four request shapes by which of those two
 * are non-empty, and each shape posts to the same URL with a signed "key". Replies reach handler
 * as message 201 and pass through handleResponse for session and error replies. refreshList then
 * appends each page's beans to the shared contracts list behind one adapter, and tapping a row
 * opens PurchaesActivity with that contract's id.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.adapter.SccreditListAdapter2;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.bean.Sccredit;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.RequestSigner;
import ai.garravex.seedtech.util.SessionHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

public class Soho_List_Activity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private PullToRefreshListView listView;
	/**
	 * Every row shown, in load order. It is created on the first parsed page, appended to
	 * afterwards, and indexed by onItemClick.
	 */
	private List<Sccredit> contracts;
	/**
	 * Holds only the beans from the most recent reply; refreshList copies them into contracts.
	 */
	private List<Sccredit> fetchedContracts;
	private SccreditListAdapter2 adapter;
	/**
	 * Last page requested; the pull listener increments it before each further load, so pages go
	 * 1, 2, 3 and so on.
	 */
	private int pageNum = 1;
	private String cookie;
	private String statusType;
	private String selectedId;
	private Sccredit selectedContract;
	private ImageView backButton;
	private TextView titleView;
	private String buyerId ;
	/**
	 * Never reassigned here, so the region that is sent and signed stays empty.
	 */
	private String buyerRegion = "";
	private HttpRequestTask httpTask;
	/**
	 * Reused across requests. Each loadPage call overwrites the keys it sets, and statusType and
	 * buyerId are fixed after onCreate, so every page goes through the same branch with the same
	 * key set.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_soho__list_);
		Intent intent = getIntent();
		cookie = intent.getStringExtra("cookie");
		statusType = intent.getStringExtra("type");
		buyerId = intent.getStringExtra("idss");
		backButton = (ImageView) findViewById(R.id.all_iv);
		titleView = (TextView) findViewById(R.id.all_tv);
		titleView.setText("渠道管理");
		listView = (PullToRefreshListView) findViewById(R.id.socustomer_lv);
		// Only a pull at the bottom triggers a refresh, and it fetches the next page rather than
		// reloading.
		listView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_END);
		pageNum = 1;		
		loadPage(pageNum);		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pre-increment keeps the field and the requested page equal; after page 1 the
				// first pull asks for page 2.
				loadPage(++pageNum);			
			}	
		});	
		listView.setOnItemClickListener(this);
		backButton.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	private void loadPage(int pageNum) {
		// No status and no buyer: the key is the MD5 hex of "pageNum=N", encrypted by
		// RequestSigner.
		if (TextUtils.isEmpty(statusType) && TextUtils.isEmpty(buyerId)) {
			try {
				String sign = DigestUtils.md5Hex("pageNum=" + pageNum);
				String key = RequestSigner.getInstance().encrypt(sign);
				String url = String.format("https://service.example/channel/listcontract.html");
				Log.i("TAG", "url=" + url);
				params.put("pageNum", "" + pageNum);
				params.put("key", key);
				new HttpRequestTask(this, handler).post(params, url, 201, cookie);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (TextUtils.isEmpty(statusType) && !TextUtils.isEmpty(buyerId)) {
			try {
				String sign = DigestUtils.md5Hex("contract.buyer="+buyerId+"&pageNum=" + pageNum);
				String key = RequestSigner.getInstance().encrypt(sign);
				String url = String.format("https://service.example/channel/listcontract.html");
				Log.i("TAG", "url=" + url);
				params.put("contract.buyer", buyerId);
				params.put("pageNum", "" + pageNum);
				params.put("key", key);
				httpTask = new HttpRequestTask(this, handler);
				httpTask.post(params, url, 201, cookie);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (!TextUtils.isEmpty(statusType) && TextUtils.isEmpty(buyerId)) {
			try {
				int status = Integer.parseInt(statusType);
				String sign = "status="+status+"&pageNum="+pageNum;
				sign = RequestSigner.getInstance().sign(sign);
				String key = RequestSigner.getInstance().encrypt(sign);
				String url = String.format("https://service.example/channel/listcontract.html");
				Log.i("TAG", "url=" + url);
				params.put("status", "" + status );
				params.put("pageNum", "" + pageNum);
				params.put("key", key);
				httpTask = new HttpRequestTask(this, handler);
				httpTask.post(params, url, 201, cookie);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (!TextUtils.isEmpty(statusType) && !TextUtils.isEmpty(statusType)) {
			int status = Integer.parseInt(statusType);
			try {
				// Example: buyer "b" with status 1 signs
				// "contract.buyer=b&status=1&pageNum=1&company.region=" (no region is picked).
				// The result is signed and then encrypted into key.
				String sign = "contract.buyer=" + buyerId + "&status=" + status + "&pageNum=" + pageNum
						+ "&company.region=" + buyerRegion;
				String key = RequestSigner.getInstance().encrypt(RequestSigner.getInstance().sign(sign));
				String url = String.format("https://service.example/channel/listcontract.html");
				Log.i("TAG", "url=" + url);
				params.put("contract.buyer", buyerId);
				params.put("status", "" + status);
				params.put("pageNum", "" + pageNum);
				params.put("company.region", buyerRegion);
				params.put("key", key);
				httpTask = new HttpRequestTask(this, handler);
				httpTask.post(params, url, 201, cookie);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		

	}

	/**
	 * Message 201 is the request code given to post, and obj is expected to hold the reply text.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 201:
				String response = (String) msg.obj;
				handleResponse(response);
			default:
				break;
			}
		}
	};
	
	/**
	 * The bare strings nologin, 403 and error are status replies; anything else is read as JSON
	 * with a data array.
	 */
	private void handleResponse(String response) {
		if ("nologin".equals(response)) {
			ExitApplication.getInstance().registerActivity(this);
			SessionHelper.showExpiredDialog(this);
		} else if ("403".equals(response)) {
			new AlertHelper(this).setMessage("对不起，您没有权限！").show();
		} else if ("error".equals(response)) {
			new AlertHelper(this).setMessage("输入有误，请重新输入！").show();
		} else {
			try {
				JSONObject json = new JSONObject(response);
				JSONArray dataArray = json.getJSONArray("data");
			    // The "data" array is mapped by fastjson into Sccredit beans. List order
			    // matches the server's order.
			    fetchedContracts=com.alibaba.fastjson.JSON.parseArray(dataArray.toString(),Sccredit.class);
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that isn't JSON or has no data array ends the pull spinner and leaves
				// the list untouched.
				listView.onRefreshComplete();
				return;
			}
			refreshList();
		}

	}

	/**
	 * Appends rather than replaces, so page 2's rows follow page 1's; for example, 20 rows and
	 * then 15 leaves 35 rows.
	 */
	private void refreshList() {
		if (adapter == null) {
			adapter = new SccreditListAdapter2(this);
			contracts = new ArrayList<Sccredit>();
			contracts.addAll(fetchedContracts);
			adapter.setSccredits(contracts, cookie, "");
			listView.setAdapter(adapter);
		} else {
			// After the first page, the same list grows and is handed to setSccredits again before
			// notifyDataSetChanged redraws it.
			contracts.addAll(fetchedContracts);
			adapter.setSccredits(contracts, cookie, "");
			adapter.notifyDataSetChanged();
		}
		// Runs on both paths, so the pull indicator stops after each page.
		listView.onRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, PurchaesActivity.class);
		// the pull-to-refresh list counts its header as the first row
		selectedContract = contracts.get(position-1);
		selectedId = selectedContract.getId();
		intent.putExtra("id", selectedId);
		intent.putExtra("cookie", cookie);
		startActivity(intent);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// Only backButton registers this listener, so any click here closes the screen.
		finish();
	}



}
