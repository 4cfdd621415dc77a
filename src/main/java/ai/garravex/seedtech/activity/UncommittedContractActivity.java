/*
 * Lists contracts page by page, loading more on a pull from the bottom, with an optional buyer
 * filter and a tap-through to a contract's details. initView reads the cookie, sets up the list
 * and requests page 1, and each pull increments pageNum and requests the next page. Replies come
 * through handler under code 201: handleJson parses the "list" array into fetchedContracts, and
 * refreshList appends those rows to contracts, which backs the adapter. Returning from the search
 * screen sets buyerId, clears the rows and reloads from page 1.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.adapter.ContractListAdapter;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.bean.ContractList;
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

import com.alibaba.fastjson.JSON;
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

public class UncommittedContractActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private TextView titleView;
	private ImageView backImage;
	private ImageView searchImageView;
	private PullToRefreshListView contractLv;
	/**
	 * Created together with the adapter on the first reply and null until then; onItemClick
	 * indexes into it.
	 */
	private List<ContractList> contracts = null;
	/**
	 * Rows from the latest reply only; refreshList copies them into contracts.
	 */
	private List<ContractList> fetchedContracts;
	private ContractListAdapter adapter;
	private String urls;
	/**
	 * Page number for the next request; reset to 1 on open and whenever a filter is picked.
	 */
	private int pageNum = 1;
	private String cookie ;
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 201){
				String json = (String) msg.obj;
				handleJson(json);
			}

		};
	};
	/**
	 * "0" is sent when no buyer is chosen; onActivityResult replaces it with the returned
	 * "nameid".
	 */
	private String buyerId = "0";
	private Map<String, String> params = new HashMap<>();

	private void handleJson(String json) {
		JSONObject obj = null;
		if("nologin".equals(json)){
			ExitApplication.getInstance().registerActivity(this);
			SessionHelper.showExpiredDialog(this);
		}else if("error".equals(json)){
			// An "error" reply shows an alert and adds no rows.
			new AlertHelper(this).setMessage("输入有误，请重新输入").show();
		}else{
			try {
				obj = new JSONObject(json);
				fetchedContracts = JSON.parseArray(obj.getJSONArray("list").toString(), ContractList.class);
			} catch (JSONException e) {
				e.printStackTrace();
				// Stops the pull indicator when the reply cannot be parsed, because refreshList,
				// which normally stops it, is skipped.
				contractLv.onRefreshComplete();
				return;
			}
			refreshList();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_contract);
		initView();

	}
	private void initView() {
		Intent intent = getIntent();
		cookie = intent.getStringExtra("cookie");
		urls = intent.getStringExtra("urls");
		titleView = (TextView) findViewById(R.id.all_tv);
		titleView.setText("授权管理");
		backImage = (ImageView) findViewById(R.id.all_iv);
		searchImageView = (ImageView) findViewById(R.id.all_ivss);
		searchImageView.setVisibility(View.VISIBLE);
		searchImageView.setOnClickListener(this);
		backImage.setOnClickListener(this);
		contractLv = (PullToRefreshListView) findViewById(R.id.contract_lv);
		// Only pulling past the end of the list fires onRefresh, which requests the next page.
		contractLv.setMode(Mode.PULL_FROM_END);
		pageNum = 1;
		loadPage(pageNum);
		contractLv.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: after page 1 loads, the first pull requests page 2, and its rows are
				// appended after page 1's.
				pageNum++;
				loadPage(pageNum);
			}


		});

		contractLv.setOnItemClickListener(this);


	}
	/**
	 * The first reply builds the adapter and contracts; later replies append to that same list and
	 * notify the adapter, so pages accumulate in the order their replies arrive.
	 */
	private void refreshList() {
		if(adapter == null){
			adapter = new ContractListAdapter();
			contracts = new ArrayList<>();
			contracts.addAll(fetchedContracts);
			adapter.setContracts(contracts);
			contractLv.setAdapter(adapter);
		}else{
			contracts.addAll(fetchedContracts);
			adapter.setContracts(contracts);
			adapter.notifyDataSetChanged();
		}
		contractLv.onRefreshComplete();
	}

	private void loadPage(int page) {
		String url = String.format("https://api.example/channel/ncommitcontract.html");

		// For the first page with no filter this is "contract.buyer=0&pageNum=1". The key is
		// derived from this string, so the params below must carry the same values.
		String data = "contract.buyer="+buyerId+"&"+"pageNum="+page;

		try {
			String code = DigestUtils.md5Hex(data);

			String key = RequestSigner.getInstance().encrypt(code);



			params.put("contract.buyer", buyerId);
			params.put("pageNum", page+"");
			// params is a field reused for every page, so these puts replace the previous page's
			// values.
			params.put("key", key);
			Log.i("TAG", "sdasdasdasd"+url);
			
			HttpRequestTask task = new HttpRequestTask(UncommittedContractActivity.this, handler);
			task.post(params, url, 201,cookie);
		} catch (Exception e) {
			// A signing failure is only logged; no request goes out for that page.
			e.printStackTrace();
		}


	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_iv:
			finish();
			break;
		case R.id.all_ivss:
			Intent intent = new Intent(UncommittedContractActivity.this, Contract_sosh_Activity.class);
			intent.putExtra("cookie", cookie);
			intent.putExtra("weiShouQuan", "weiShouQuan");
			// Request code 1 is what onActivityResult checks for; the "weiShouQuan" extra goes to
			// the search screen unchanged.
			startActivityForResult(intent,1);
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions run one ahead of contracts (position 1 is the first contract),
		// hence position-1.
		String contractId = contracts.get(position-1).getId();
		// The detail key is signed from this string, and the id also travels in the intent, so
		// ContractDetails1Activity receives both the key and the id.
		String data = "contract.id="+contractId;
		try {
			String code = DigestUtils.md5Hex(data);
			String key = RequestSigner.getInstance().encrypt(code);

			String contractUrl = String.format("https://api.example/channel/contractshow.html");
			Intent intent = new Intent(UncommittedContractActivity.this, ContractDetails1Activity.class);
			intent.putExtra("cookie", cookie);
			intent.putExtra("url", contractUrl);
			intent.putExtra("key", key);
			intent.putExtra("contract.id", contractId);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}


	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1 && resultCode == RESULT_OK){
			data.getStringExtra("name");
			// Filters by the id the search screen returns as "nameid"; if it is absent, buyerId
			// becomes null and the signed string reads "contract.buyer=null&pageNum=1".
			buyerId = data.getStringExtra("nameid");
			pageNum = 1;
			// Clearing before the request makes the filtered first page replace the old rows
			// instead of being appended to them. The list exists once the first reply has shown.
			if (adapter != null) {
				contracts.clear();
				adapter.notifyDataSetChanged();
			}
			loadPage(pageNum);

		}
	}
}
