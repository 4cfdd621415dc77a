/*
 * Shows contracts from one endpoint, page by page, in a pull-to-refresh list and opens a detail
 * screen for a tapped row. onCreate reads the cookie, buyer id, type and address from the
 * arguments. onCreateView requests page 1, and each pull from the bottom requests the next page.
 * loadPage posts through HttpRequestTask, whose reply returns to handler as message 201. handler
 * parses the JSON into the page list and a per-contract image map, and updateList appends that
 * page to allContracts, which onItemClick indexes by row position.
 */
package ai.garravex.seedtech.fragment;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.activity.ExitApplication;
import ai.garravex.seedtech.activity.PurchaesActivity;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.bean.Sccredit;
import ai.garravex.seedtech.bean.SccreditSkuimgs;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.RequestSigner;
import ai.garravex.seedtech.util.SessionHelper;
import ai.garravex.seedtech.adapter.SccreditListAdapter;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import org.apache.commons.codec.digest.DigestUtils;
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

public class PurchaseRecordFragment extends Fragment implements OnItemClickListener {
	private PullToRefreshListView listView;
	/**
	 * Page last requested; starts at 1 and rises by one on each pull, and onCreateView sets it
	 * back to 1.
	 */
	private int pageNum=1;
	/**
	 * Every row shown so far, in arrival order; created by the first updateList call and indexed
	 * by onItemClick.
	 */
	private List<Sccredit>allContracts;
	/**
	 * Rows parsed from the latest reply only; replaced on each reply before updateList appends
	 * them.
	 */
	private List<Sccredit>pageContracts;
	private SccreditListAdapter listAdapter;
	/**
	 * POST body fields, reused by every call, so each request overwrites the keys its branch put
	 * before.
	 */
	private Map<String, String>params =  new HashMap<String, String>();
	private String cookie;
	private String phone;
	private String address;
	private String buyerId;
	private String id;
	/**
	 * Images of the contract being parsed; a fresh list per contract, stored in skuImagesById.
	 */
	private ArrayList<SccreditSkuimgs>skuimgs;
	/**
	 * Image lists keyed by contract id, kept across pages; a repeated id keeps the images from the
	 * later reply.
	 */
	private Map<String, List<SccreditSkuimgs>> skuImagesById= new HashMap<String, List<SccreditSkuimgs>>();
	private String type;
	private HttpRequestTask httpRequestTask;
	private List<SccreditSkuimgs>mapList = new ArrayList<>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without arguments every value is an empty string; a missing key gives null, and
		// TextUtils.isEmpty in loadPage treats both as unset.
		Bundle arguments = getArguments();
		cookie = arguments != null ? arguments.getString("cookie") : "";
		phone = arguments != null ? arguments.getString("phone") : "";
		address = arguments != null ? arguments.getString("address") : "";
		buyerId = arguments != null ? arguments.getString("idss") : "";
		type = arguments!= null ? arguments.getString("type") : "";
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.authorization_fragment, null);
		listView = (PullToRefreshListView) view.findViewById(R.id.customer_lv);
		Log.i("TAG", "mphone="+phone);
		// Only a pull up from the bottom fires onRefresh, so the gesture loads more rows rather
		// than reloading.
		listView.setMode(Mode.PULL_FROM_END);
		pageNum = 1;
		loadPage(pageNum);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// pageNum is raised before the request and not lowered if it fails, so the next
				// pull asks for the page after it.
				pageNum++;					
				loadPage(pageNum);
			}
		});
		listView.setOnItemClickListener(this);
		return view;
	}
	
	/**
	 * Chooses the request shape by which of type and buyerId are set. Each shape signs its query
	 * string and sends it as "key" along with the same values in the POST body. Code 201 routes
	 * the reply to handler.
	 */
	private void loadPage(final int pageNum) {
		// type and buyerId are fixed in onCreate, so every call on one fragment takes the same
		// branch.
		if (TextUtils.isEmpty(type)&&	TextUtils.isEmpty(buyerId)) {
			try {
				// With neither filter set only the page number is signed: the hex MD5 of, for
				// example, "pageNum=3" is passed to encrypt.
				String queryParam = "pageNum=" + pageNum;
				String key = RequestSigner.getInstance().encrypt(
						DigestUtils.md5Hex(queryParam));	
				String url = String.format("https://api.seedmarket.example/channel/listcontract.html");
				Log.i("TAG", "url="+url);
				params.put("pageNum", ""+pageNum);
				params.put("key", key);
				new HttpRequestTask(getActivity(), handler).post(params, url,201, cookie);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(TextUtils.isEmpty(type)&& !TextUtils.isEmpty(buyerId)){
			try {
				// Example: buyerId "b7" on page 2 signs "contract.buyer=b7&pageNum=2", and the
				// body carries contract.buyer, pageNum and key.
				String queryParam = "contract.buyer=" + buyerId+"&"+"pageNum="+pageNum;
				String key = RequestSigner.getInstance().encrypt(
						DigestUtils.md5Hex(queryParam));	
				String url = String.format("https://api.seedmarket.example/channel/listcontract.html");
				Log.i("TAG", "url="+url);
				params.put("contract.buyer", buyerId);
				params.put("pageNum", ""+pageNum);
				params.put("key", key);
				httpRequestTask = new HttpRequestTask(getActivity(), handler);
				httpRequestTask.post(params, url,201, cookie);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(!TextUtils.isEmpty(type)&&TextUtils.isEmpty(buyerId)){
			try {
				// parseInt throws NumberFormatException for a non-integer type; the catch below
				// absorbs it and no request is sent.
				int statusType = Integer.parseInt(type);
				String queryParam = "status=" + statusType+"&"+"pageNum="+pageNum;
				// The status branches pass the query string to sign instead of hashing it with MD5
				// before encrypt.
				String sign = RequestSigner.getInstance().sign(queryParam );
				String key = RequestSigner.getInstance().encrypt(sign);	
				String url = String.format("https://api.seedmarket.example/channel/listcontract.html");
				Log.i("TAG", "url="+url);
				params.put("status", statusType+"");
				params.put("pageNum", ""+pageNum);
				params.put("key", key);
				httpRequestTask = new HttpRequestTask(getActivity(), handler);
				httpRequestTask.post(params, url,201, cookie);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}else if(!TextUtils.isEmpty(type)&&!TextUtils.isEmpty(type)){
			int statusType = Integer.parseInt(type);
			try {
				// This shape also sends address as company.region, in both the signed string and
				// the body, even when address is empty.
				String queryParam = "contract.buyer=" + buyerId+"&"+"status="+statusType+"&"+"pageNum="+pageNum
						+"&"+"company.region="+address;
				String sign = RequestSigner.getInstance().sign(queryParam );
				String key = RequestSigner.getInstance().encrypt(sign);	
				String url = String.format("https://api.seedmarket.example/channel/listcontract.html");
				Log.i("TAG", "url="+url);
				params.put("contract.buyer", buyerId);
				params.put("status",statusType+"");
				params.put("pageNum", ""+pageNum);
				params.put("company.region", address);
				params.put("key", key);
				httpRequestTask = new HttpRequestTask(getActivity(), handler);
				httpRequestTask.post(params, url,201, cookie);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
		
	}
	
	

	@SuppressLint("HandlerLeak") private Handler handler =new Handler(){
		public void handleMessage(Message msg) {
			// The first three checks match fixed marker strings; any other reply is parsed as
			// JSON.
			if(msg.what ==201){
			String response = (String) msg.obj;
			if("nologin".equals(response)){
				ExitApplication.getInstance().registerActivity(getActivity());
				SessionHelper.showExpiredDialog(getActivity());
			}else if("403".equals(response)){
				new AlertHelper(getActivity()).setMessage("对不起，您没有权限！").show();
			}else if("error".equals(response)){
				new AlertHelper(getActivity()).setMessage("输入有误，请重新输入！").show();
			}else{
				JSONObject responseJson;
				try {
					responseJson = new JSONObject(response);
					// Throws if "data" is absent, and the loop throws if a contract lacks id or
					// skuimgs; either case goes to the catch.
					JSONArray listData = responseJson.getJSONArray("data");
					for (int j = 0; j < listData.length(); j++) {
						JSONObject contractJson = listData.getJSONObject(j);
						Sccredit sccredit = new Sccredit();
						sccredit.setId(contractJson.getString("id"));
						JSONArray imgArray = contractJson.getJSONArray("skuimgs");
						skuimgs = new ArrayList<SccreditSkuimgs>();
						for (int i = 0; i < imgArray.length(); i++) {
							JSONObject jsonObject = imgArray.getJSONObject(i);
							String img = jsonObject.getString("img");
							SccreditSkuimgs skuImg = new SccreditSkuimgs();
							skuImg.setImg(img);
							skuimgs.add(skuImg);
						}
						// The Sccredit made in this loop only supplies the key; the rows come from
						// the fastjson parse below, and the map reaches the adapter in updateList.
						skuImagesById.put(sccredit.getId(), skuimgs);
					}
					// An empty data array gives an empty page, so updateList appends nothing but
					// still stops the pull indicator.
					pageContracts=com.alibaba.fastjson.JSON.parseArray(listData.toString(), Sccredit.class);
				} catch (JSONException e) {
					e.printStackTrace();
					// The list keeps the rows it had; only the pull indicator is stopped.
					listView.onRefreshComplete();
					// Returning skips updateList; images already put for this reply stay in
					// skuImagesById.
					return;
				}
				updateList();
			}
			}
		};
	};
	/**
	 * Row last tapped; set in onItemClick before its id is sent on.
	 */
	private Sccredit selectedContract;

	/**
	 * The first reply creates the adapter. Later replies append to allContracts, so pages build up
	 * in the order their replies arrive.
	 */
	private void updateList() {
		if (listAdapter==null){
			listAdapter = new SccreditListAdapter(getActivity());
			allContracts=new ArrayList<Sccredit>();
			allContracts.addAll(pageContracts);
			// The full accumulated list, the cookie and the image map are passed again on every
			// reply.
			listAdapter.setData(allContracts, cookie, "", mapList, skuImagesById);
			listView.setAdapter(listAdapter);
		}else{
			allContracts.addAll(pageContracts);
			listAdapter.setData(allContracts, cookie, "", mapList, skuImagesById);
			listAdapter.notifyDataSetChanged();
		}
		// Runs after both branches, ending the pull that asked for this page.
		listView.onRefreshComplete();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), PurchaesActivity.class);
		// the pull-to-refresh list counts its header as the first row
		selectedContract = allContracts.get(position-1);
		this.id = selectedContract.getId();
		// Only the contract id and the cookie go to PurchaesActivity; for example, tapping
		// position 1 opens allContracts index 0.
		intent.putExtra("id", this.id);
		intent.putExtra("cookie", cookie);
		startActivity(intent);
	}
	


}
