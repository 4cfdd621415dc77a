/*
 * Shows the second-level channels under one company and loads a further page each time the list is
 * pulled from its end. loadPage posts the company id, a name filter, a region and the page number
 * to channellistById, with a key that encrypts the MD5 hex of those fields. Replies reach handler
 * as message 201, handleResponse filters session and error replies, and refreshList appends the
 * parsed rows. A search result resets paging under a new name and region, the add button hands
 * over to AddChanndlActivity, and a row tap opens ContractDetailsActivity.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.adapter.ChannelListAdapter2;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.bean.ChannelList;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.RequestSigner;
import ai.garravex.seedtech.util.SessionHelper;

import android.annotation.SuppressLint;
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

public class SubordinateChannelActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private PullToRefreshListView listView;
	private String cookie;
	private String companyId;
	/**
	 * Name filter. It stays empty until a search result sets it, so the first request and its
	 * signature carry an empty name.
	 */
	private String companyName = "";
	private String channelName;
	private String index;
	/**
	 * Set to 1 in onCreate, raised by one per pull, and reset to 1 after a search.
	 */
	private int pageNum;
	private ImageView backButton, searchButton;
	private ImageView addButton;
	/**
	 * onCreate replaces this with the "address" extra; if that extra is absent the value is null,
	 * and string concatenation then signs the text null.
	 */
	private String region = "";
	/**
	 * Holds every loaded row; onItemClick indexes it with the header offset.
	 */
	private List<ChannelList> channels = new ArrayList<ChannelList>();
	private List<ChannelList> fetchedChannels;
	private ChannelListAdapter2 adapter;

	private Map<String, String> params = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.authorization_fragment);
		Intent intent = getIntent();
		companyId = intent.getStringExtra("id");
		cookie = intent.getStringExtra("cookie");
		index = intent.getStringExtra("index");
		region = intent.getStringExtra("address");
		channelName = intent.getStringExtra("name");
		backButton = (ImageView) findViewById(R.id.all_iv);
		searchButton = (ImageView) findViewById(R.id.all_ivss);
		searchButton.setVisibility(View.VISIBLE);
		addButton = (ImageView) findViewById(R.id.all_ivtj);
		addButton.setVisibility(View.VISIBLE);
		addButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		listView = (PullToRefreshListView) findViewById(R.id.customer_lv);
		View includeView = findViewById(R.id.all_include);
		TextView parentChannelText = (TextView) findViewById(R.id.all_includetv);
		TextView titleText = (TextView) findViewById(R.id.all_tv);
		parentChannelText.setText("一级渠道：" + channelName);
		parentChannelText.setVisibility(View.VISIBLE);
		titleText.setText("二级渠道");
		includeView.setVisibility(View.VISIBLE);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pageNum = 1;
		loadPage(pageNum);

		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadPage(++pageNum);

			}
		});
		backButton.setOnClickListener(this);
	}

	private void loadPage(int pageNum) {
		try {
			// The hashed text joins id, name, region and page in that order, such as
			// "company.id=7&company.name=&company.region=&pageNum=1" for a first unfiltered page.
			// The same four values are then sent as params.
			String sign = DigestUtils.md5Hex("company.id=" + companyId
					+ "&company.name=" + companyName + "&company.region="
					+ region + "&pageNum=" + pageNum);
			String key = RequestSigner.getInstance().encrypt(sign);
			String url = String.format("https://service.example/channel/channellistById.html");
			Log.i("TAG", "asdsad" + url);
			params.put("company.id", companyId);
			params.put("company.name", companyName);
			params.put("company.region", region);
			params.put("pageNum", "" + pageNum);
			params.put("key", key);
			new HttpRequestTask(this, handler).post(params, url,
					201, cookie);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Message 201 is the request code given to post, and obj is expected to hold the reply text.
	 */
	@SuppressLint("HandlerLeak")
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
				JSONObject obj = new JSONObject(response);
				// Rows are read from a "list" array here.
				JSONArray channelArray = obj.getJSONArray("list");
				fetchedChannels = com.alibaba.fastjson.JSON.parseArray(channelArray.toString(),
						ChannelList.class);
			} catch (JSONException e) {
				e.printStackTrace();
				// Nothing is added, so the rows shown stay as they are and the spinner still ends.
				fetchedChannels = new ArrayList<ChannelList>();
			}
			refreshList();
		}
	}

	/**
	 * The first call builds the adapter and a fresh list, and later calls append. After a search
	 * has cleared the list, the new page 1 rows start it again.
	 */
	private void refreshList() {
		if (adapter == null) {
			adapter = new ChannelListAdapter2();
			channels = new ArrayList<ChannelList>();
			channels.addAll(fetchedChannels);
			// Besides the rows, the adapter gets the cookie, a fixed tag, the parent company id
			// and the index.
			adapter.setChannels(channels, cookie, "FoxBASE", companyId, index);
			listView.setAdapter(adapter);
		} else {
			channels.addAll(fetchedChannels);
			adapter.setChannels(channels, cookie, "FoxBASE", companyId, index);
			adapter.notifyDataSetChanged();
		}
		listView.onRefreshComplete();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.all_iv:
			finish();
			break;
		case R.id.all_ivss:
			intent = new Intent(SubordinateChannelActivity.this,
					Contract_sosh_Activity.class);
			intent.putExtra("search", "search");
			intent.putExtra("searchchannel", "searchchannel");
			intent.putExtra("cookie", cookie);
			intent.putExtra("title1", "名称查询:");
			intent.putExtra("title2", "地域查询:");
			// Request code 1 is the value onActivityResult checks before it applies the returned
			// filter.
			startActivityForResult(intent, 1);
			break;
		case R.id.all_ivtj:
			intent = new Intent(SubordinateChannelActivity.this,
					AddChanndlActivity.class);
			intent.putExtra("search", "search");
			intent.putExtra("id", companyId);
			intent.putExtra("index", index);
			// Reads the address from the launch intent rather than region, so a region chosen by
			// search doesn't carry over to the add screen.
			intent.putExtra("address", getIntent().getStringExtra("address"));
			intent.putExtra("cookie", cookie);
			intent.putExtra("title1", "名称查询:");
			intent.putExtra("title2", "地域查询:");
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Clearing the list and resetting to page 1 restarts paging under the new filter. The
		// name arrives in the "phone" extra.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			channels.clear();
			pageNum = 1;
			companyName = data.getStringExtra("phone");
			region = data.getStringExtra("address");
			loadPage(pageNum);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position - 1 skips the pull-to-refresh header row, so the first data row, at position 1,
		// maps to index 0.
		String id1 = channels.get(position - 1).getId();
		try {
			// The key is the encrypted MD5 hex of "company.id=" plus the row id. It is handed to
			// ContractDetailsActivity with the id, URL and cookie rather than posted here.
			String sign = DigestUtils.md5Hex("company.id=" + id1);
			String key = RequestSigner.getInstance().encrypt(sign);
			String url = String.format("https://service.example/channel/showchannel.html");
			Intent intent = new Intent(SubordinateChannelActivity.this,
					ContractDetailsActivity.class);
			intent.putExtra("company.id", id1);
			intent.putExtra("key", key);
			intent.putExtra("url", url);
			intent.putExtra("cookie", cookie);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
