/*
 * Shows a paged channel list, optionally filtered by the name and id arguments, and opens a detail
 * screen for a tapped row. onCreate reads cookie, name, id and index, onCreateView requests page
 * 1, and each pull from the end requests the next page. loadPage posts its values together with a
 * key derived from them, and handler passes code-201 responses to handleResponse. updateAdapter
 * appends each parsed page to channels, which onItemClick indexes to build the detail request.
 */
package ai.garravex.seedtech.fragment;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.activity.ContractDetailsActivity;
import ai.garravex.seedtech.activity.ExitApplication;
import ai.garravex.seedtech.adapter.ChannelListAdapter2;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.bean.ChannelList;
import ai.garravex.seedtech.util.SessionHelper;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.RequestSigner;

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

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import org.apache.commons.codec.digest.DigestUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelListFragment extends Fragment implements AdapterView.OnItemClickListener{

	private String cookie;
	/**
	 * Reused for every request. name and id are fixed after onCreate, so each page puts the same
	 * keys again.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	private HttpRequestTask requestTask;
	private PullToRefreshListView listView;
	private int page=1;
	private ChannelListAdapter2 adapter;
	private List<ChannelList> channels;
	private List<ChannelList> newChannels;
	private String name;
	private String id;
	/**
	 * Read from the arguments and only forwarded to the adapter with every setChannels call.
	 */
	private String index;
	@Override
	public void onCreate(Bundle savedInstanceState){
		Bundle bundle = this.getArguments();
		cookie = bundle != null ? bundle.getString("cookie") : "";
		name = bundle != null ? bundle.getString("name") : "";
		id = bundle != null ? bundle.getString("id") : "";
		// A missing bundle gives empty strings, and a missing key gives null; loadPage treats both
		// as empty through TextUtils.isEmpty.
		index = bundle != null ? bundle.getString("index") : "";
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.authorization_fragment, null);
		// Uses the same layout and list view id as the customer list.
		listView = (PullToRefreshListView) view.findViewById(R.id.customer_lv);
		Log.i("TAG", "mphone="+name);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		page = 1;
		loadPage(page);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// page advances before the request, so each pull asks for the next page number.
				page++;
				loadPage(page);
			}
		});
		return view;
	}
	
	/**
	 * Four branches by which of name and id are set. When both are set, the signed order is name,
	 * region, pageNum: for name "n", id "7" and page 3 the text is
	 * company.name=n&company.region=7&pageNum=3.
	 */
	private void loadPage(final int page) {
		if(TextUtils.isEmpty(name)&&TextUtils.isEmpty(id)){
			try {
				/*签名*/
				String sign = DigestUtils.md5Hex("pageNum=" + page);
				String key = RequestSigner.getInstance().encrypt(sign);
				String url = "https://portal.example/channel/channellist.html";
				Log.i("TAG", "url="+url);
				params.put("pageNum", "" + page);
				params.put("key", key);
				new HttpRequestTask(getActivity(), handler).post(params, url,
						201, cookie);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(TextUtils.isEmpty(name)&&!TextUtils.isEmpty(id)){
			try {
				StringBuilder query = new StringBuilder();
				// Region only: region followed by pageNum.
				query.append("company.region=").append(id).append("&pageNum=").append(page);
				String plainText = RequestSigner.getInstance().sign(query.toString());
				String key = RequestSigner.getInstance().encrypt(plainText);
				String url = "https://portal.example/channel/channellist.html";
				Log.i("TAG", "url="+url);
				params.put("company.region", id);
				params.put("pageNum", "" + page);
				params.put("key",key);
				requestTask = new HttpRequestTask(getActivity(), handler);
				requestTask.post(params, url,
						201, cookie);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(!TextUtils.isEmpty(name)&&TextUtils.isEmpty(id)){
			try {
				StringBuilder query = new StringBuilder();

				// Name only: name followed by pageNum.
				query.append("company.name=").append(name).append("&pageNum=").append(page);
				String plainText = RequestSigner.getInstance().sign(query.toString());

				String key = RequestSigner.getInstance().encrypt(plainText);
				String url = "https://portal.example/channel/channellist.html";
				Log.i("TAG", "url="+url);
				params.put("company.name", name);
				params.put("pageNum", "" + page);
				params.put("key",key);
				requestTask = new HttpRequestTask(getActivity(), handler);
				requestTask.post(params, url,
						201, cookie);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(id)){
			try {
				StringBuilder query = new StringBuilder();
				query.append("company.name=").append(name)
				.append("&company.region=").append(id).append("&pageNum=").append(page);
				String plainText = RequestSigner.getInstance().sign(query.toString());

				String key = RequestSigner.getInstance().encrypt(plainText);
				String url = "https://portal.example/channel/channellist.html";
				Log.i("TAG", "url="+url);
				// Put order does not matter in the HashMap; only the signed string fixes an order.
				params.put("company.region", id);
				params.put("company.name", name);
				params.put("pageNum", "" + page);
				params.put("key", key);
				requestTask = new HttpRequestTask(getActivity(), handler);
				requestTask.post(params, url,
						201, cookie);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Bound to the creating thread's looper, and handles only what 201, the code every post in
	 * loadPage uses.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			if(msg.what == 201){
				String response = (String) msg.obj;

				handleResponse(response);
			}
		}
	};
	
	protected void handleResponse(String response) {

		// nologin registers the activity with ExitApplication and shows the expired dialog. 403
		// and error show a no-permission or an input-error message.
		if ("nologin".equals(response)) {
			ExitApplication.getInstance().registerActivity(getActivity());
			SessionHelper.showExpiredDialog(getActivity());
		} else if ("403".equals(response)) {
			new AlertHelper(getActivity()).setMessage("对不起，您没有权限！").show();
		} else if ("error".equals(response)) {
			new AlertHelper(getActivity()).setMessage("输入有误，请重新输入！").show();

		} else {
			try {
				String listJson = new JSONObject(response).getJSONArray("list")
						.toString();
				// fastjson maps each element of the list array onto a ChannelList bean.
				newChannels = JSON.parseArray(listJson, ChannelList.class);
			} catch (JSONException e) {
				e.printStackTrace();
				// The list keeps the rows it had; only the pull indicator is stopped.
				listView.onRefreshComplete();
				return;
			}
			updateAdapter();
		}
	}

	/**
	 * The first parsed page creates both the adapter and channels. Later pages append to the same
	 * list, so earlier positions keep their rows. Every call passes the full list with cookie, an
	 * empty string, "0" and index.
	 */
	private void updateAdapter() {
		if (adapter == null) {
			adapter = new ChannelListAdapter2();
			channels = new ArrayList<ChannelList>();
			channels.addAll(newChannels);
			adapter.setChannels(channels, cookie, "", "0",
					index);
			listView.setAdapter(adapter);

		} else {
			channels.addAll(newChannels);
			adapter.setChannels(channels, cookie, "", "0",
					index);
			adapter.notifyDataSetChanged();
		}
		// Stops the pull indicator after the first page and after each appended page.
		listView.onRefreshComplete();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Subtracts one from the list position to index channels, so position 1 maps to
		// channels.get(0).
		String companyId = channels.get(position-1).getId();
		String url = "https://portal.example/channel/showchannel.html";
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("company.id=").append(companyId);
			// The detail key is the MD5 hex of company.id=<id>, then encrypted; for id 42 the
			// hashed text is company.id=42. The detail activity receives the id, key, url and
			// cookie and makes no request here.
			String encode = DigestUtils.md5Hex(sb.toString());
			String encrypt = RequestSigner.getInstance().encrypt(encode);
			Intent intent = new Intent(getActivity(),
					ContractDetailsActivity.class);
			intent.putExtra("company.id", companyId);
			intent.putExtra("key", encrypt);
			intent.putExtra("url", url);
			intent.putExtra("cookie", cookie);
			startActivity(intent);
		} catch (Exception e) {
			// If hashing or encryption throws, the exception is printed and no detail screen
			// opens.
			e.printStackTrace();
		}
	
	}


}
