/*
 * Shows a paged customer list that loads more rows when the user pulls up from the end, optionally
 * filtered by the phone and address passed in the fragment arguments. onCreate reads the
 * arguments, and onCreateView builds the list and requests page 1. Each pull from the end
 * increments page and requests the next one. loadPage posts its query values together with a key
 * derived from those same values, and the HttpRequestTask reports back through handler with code
 * 201. handleResponse turns status strings into dialogs and otherwise parses the list array, which
 * updateAdapter appends to the accumulated customers.
 */
package ai.garravex.seedtech.fragment;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.activity.ExitApplication;
import ai.garravex.seedtech.adapter.CustomerChannelAdapter;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.bean.ChannelList;
import ai.garravex.seedtech.bean.CustomerList;
import ai.garravex.seedtech.util.RequestSigner;
import ai.garravex.seedtech.util.SessionHelper;
import ai.garravex.seedtech.util.HttpRequestTask;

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

public class AuthorizationFragment extends Fragment implements AdapterView.OnItemClickListener {

	private String cookie;
	/**
	 * Shared by every request. Phone and address are only set in onCreate, so each page takes the
	 * same branch and its puts overwrite the previous page's values under the same keys.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	private HttpRequestTask requestTask;
	private String phone;
	private PullToRefreshListView customerListView;
	private CustomerChannelAdapter adapter;
	private List<CustomerList> customers;
	private List<ChannelList> channels;
	private List<CustomerList> newCustomers;
	/**
	 * One-based page number. It is reset to 1 on each onCreateView and advanced only by the
	 * pull-from-end listener.
	 */
	private int page = 1;
	private String address;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = this.getArguments();
		// A missing bundle gives empty strings, and a missing key gives null; loadPage's
		// TextUtils.isEmpty checks treat both as empty.
		cookie = bundle != null ? bundle.getString("cookie") : "";
		phone = bundle != null ? bundle.getString("phone") : "";
		Log.i("TAG", "mphone="+phone);
		address =bundle != null ? bundle.getString("address") : "";
		Log.i("TAG", "address="+address);
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.authorization_fragment, null);
		customerListView = (PullToRefreshListView) view
				.findViewById(R.id.customer_lv);
		Log.i("TAG", "mphone="+phone);

		// Only a pull up from the bottom fires onRefresh, so this list loads further pages but has
		// no pull-down reload.
		customerListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// customers collects rows across pages. channels is created here but is only handed to the
		// adapter alongside customers.
		customers = new ArrayList<CustomerList>();
		channels = new ArrayList<ChannelList>();
		page = 1;
		loadPage(page);
		customerListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// page advances before the request is built, so each pull asks for the next page
				// number whatever happened to the previous request.
				page++;
				loadPage(page);
			}
		});
		customerListView.setOnItemClickListener(this);
		return view;
	}

	/**
	 * Picks one of four branches by which of phone and address are non-empty. Each branch signs
	 * exactly the fields it posts, in the order regionId, account, pageNum. For address "r", phone
	 * "p" and page 2, the signed text is
	 * companyClientUtilModel.regionId=r&companyClientUtilModel.account=p&pageNum=2.
	 */
	private void loadPage(int page) {
		if(!TextUtils.isEmpty(phone)&&!TextUtils.isEmpty(address)){
			try {
				StringBuilder query = new StringBuilder();
				query.append("companyClientUtilModel.regionId=").append(address)
						.append("&companyClientUtilModel.account=").append(phone)
						.append("&pageNum=").append(page);
				// The signed text is encrypted, and the result travels as the key parameter next
				// to the plain values.
				String plainText = RequestSigner.getInstance().sign(query.toString());

				String key = RequestSigner.getInstance().encrypt(plainText);
				String url = "https://portal.example/client/companyclientlist.html";
				Log.i("TAG", "url====="+url);
				params.put("companyClientUtilModel.regionId", address);
				params.put("companyClientUtilModel.account", phone);
				params.put("pageNum", "" + page);
				params.put("key", key);
				requestTask = new HttpRequestTask(getActivity(), handler);
				// 201 is the message code handler checks for, and the cookie from the arguments
				// goes with the request.
				requestTask.post(params, url,
						201, cookie);
			} catch (Exception e) {
				// Any exception from signing or building the request is only printed, and no
				// request goes out for this page.
				e.printStackTrace();
			}
		}else if(TextUtils.isEmpty(phone)&&TextUtils.isEmpty(address)){
			try {
				// With no filters, the key is built from the MD5 hex of the page query instead of
				// a RequestSigner.sign result; for the first page that is md5Hex("pageNum=1").
				String sign = DigestUtils.md5Hex("pageNum=" + page);
				String key = RequestSigner.getInstance().encrypt(sign);
				String url = "https://portal.example/client/companyclientlist.html";
				Log.i("TAG", "url====="+url);
				params.put("pageNum", "" + page);
				params.put("key", key);
				requestTask = new HttpRequestTask(getActivity(), handler);
				requestTask.post(params, url,
						201, cookie);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(TextUtils.isEmpty(phone)&&!TextUtils.isEmpty(address)){
			try {
				StringBuilder query = new StringBuilder();
				query.append("companyClientUtilModel.regionId=").append(address)
						.append("&pageNum=").append(page);
				// Address only: the signed text is regionId followed by pageNum.
				String plainText = RequestSigner.getInstance().sign(query.toString());

				String key = RequestSigner.getInstance().encrypt(plainText);
				String url = "https://portal.example/client/companyclientlist.html";
				params.put("companyClientUtilModel.regionId", address);
				params.put("pageNum", "" + page);
				Log.i("TAG", "url====="+url);
				params.put("key", key);
				requestTask = new HttpRequestTask(getActivity(), handler);
				requestTask.post(params, url,
						201, cookie);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}else if(!TextUtils.isEmpty(phone)&&TextUtils.isEmpty(address)){
			try {
				StringBuilder query = new StringBuilder();
				query.append("companyClientUtilModel.account=").append(phone)
						.append("&pageNum=").append(page);
				// Phone only: the signed text is account followed by pageNum.
				String plainText = RequestSigner.getInstance().sign(query.toString());

				String key = RequestSigner.getInstance().encrypt(plainText);
				String url = "https://portal.example/client/companyclientlist.html";
				Log.i("TAG", "url====="+url);
				params.put("companyClientUtilModel.account", phone);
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
	 * A no-argument Handler is bound to the looper of the thread that creates the fragment, so
	 * handleMessage runs there. Only messages whose what is 201, the code every post uses, are
	 * handled.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 201) {
				String response = (String) msg.obj;
				handleResponse(response);
			}
		}

	};

	/**
	 * The response is one of three status strings or a JSON object whose list array holds customer
	 * rows. For nologin, the activity is registered with ExitApplication before the expired dialog
	 * is shown. For 403 and error, a no-permission or an input-error message is shown.
	 */
	protected void handleResponse(String response) {
		if ("nologin".equals(response)) {
			ExitApplication.getInstance().registerActivity(getActivity());
			SessionHelper.showExpiredDialog(getActivity());
		} else if ("403".equals(response)) {
			new AlertHelper(getActivity()).setMessage("对不起，您没有权限！").show();
		} else if ("error".equals(response)) {
			new AlertHelper(getActivity()).setMessage("输入有误，请重新输入！").show();
		}else{
			try {
				String listJson = new JSONObject(response).getJSONArray("list")
						.toString();
				// fastjson maps each array element onto a CustomerList bean.
				newCustomers = JSON.parseArray(listJson, CustomerList.class);
			} catch (JSONException e) {
				e.printStackTrace();
				// The list keeps the rows it had; only the pull indicator is stopped.
				customerListView.onRefreshComplete();
				return;
			}
			updateAdapter();
		}
	}

	/**
	 * Appends the newly parsed page to customers and hands the whole list back to the adapter. The
	 * first call creates the adapter and attaches it; later calls notify the existing adapter. In
	 * both cases the pull indicator is stopped last.
	 */
	private void updateAdapter() {
		if (adapter == null) {

			
			// The adapter receives the most recent requestTask and the session cookie.
			adapter = new CustomerChannelAdapter(requestTask, cookie);
			customers.addAll(newCustomers);
			adapter.setCustomersAndChannels(customers, channels);
			customerListView.setAdapter(adapter);
		} else {
			
			customers.addAll(newCustomers);
			adapter.setCustomersAndChannels(customers, channels);
			adapter.notifyDataSetChanged();
		}
		customerListView.onRefreshComplete();
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {		
	}

}
