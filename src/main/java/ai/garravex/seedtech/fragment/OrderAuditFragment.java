/*
 * Shows audit orders in a pull-up-to-load list. Each page comes from one of four list endpoints
 * and its rows are appended to the rows already shown. Arguments read in onCreate choose the
 * endpoint and the request fields. onCreateView requests page 1, and each pull requests the next
 * page through loadPage. Replies reach handleResponse through handler, which either shows an alert
 * or parses the rows into pageItems. showList then appends them to auditList behind a single
 * adapter, and tapping a row opens AllAuditActivity for that row's id and finishes the host
 * activity.
 */
package ai.garravex.seedtech.fragment;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.activity.AllAuditActivity;
import ai.garravex.seedtech.activity.ExitApplication;
import ai.garravex.seedtech.adapter.OrderAuditAdapter;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.bean.OrderAuditList;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.RequestSigner;
import ai.garravex.seedtech.util.SessionHelper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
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

public class OrderAuditFragment extends Fragment implements AdapterView.OnItemClickListener {
	// 分页所需参数
	private int pageNum = 1;
	/**
	 * Session cookie from the "cookie" argument, sent with every post and passed on to the detail
	 * screen.
	 */
	private String cookie;
	/**
	 * Read from the "canal" argument; only the exact value "canal" selects the co* endpoints and
	 * the canal branch of onItemClick.
	 */
	private String channel;
	private String buyerName = "";
	private String orderId = "";
	/**
	 * Only "region" is tested; any other value, including null, takes the non-region endpoints.
	 */
	private String auditType;
	/**
	 * Chooses which request fields are sent; only 1 and 2 are tested, and any other value sends
	 * the page number alone.
	 */
	private int index;
	private PullToRefreshListView listView;
	// 已加载的全部item
	private List<OrderAuditList> auditList;
	// 当前页加载的item
	private List<OrderAuditList> pageItems;
	private OrderAuditAdapter adapter;
	/**
	 * One map reused by every loadPage call, which overwrites pageNum and key each time.
	 */
	private Map<String, String> params = new HashMap<>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without arguments every field falls back to "" or 0; with arguments, a missing string
		// key yields null, which the literal-first equals tests below tolerate.
		Bundle bundle = getArguments();
		cookie = bundle != null ? bundle.getString("cookie"):"";
		channel=bundle!=null?bundle.getString("canal"):"";
		buyerName=bundle!=null?bundle.getString("name"):"";
		orderId=bundle!=null?bundle.getString("id"):"";
		auditType=bundle!=null?bundle.getString("audit"):"";
		index=bundle!=null?bundle.getInt("index", 0):0;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.order_audit_fragment, null);
		listView = (PullToRefreshListView) v.findViewById(R.id.order_audit_fragment_lv);
		// 设置刷新模式为向上拉加载
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// The first page is requested before the listeners are attached; its rows arrive later
		// through handler.
		loadPage(pageNum);
		// 设置刷新的监听事件
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			// pageNum is advanced before the call, so pulls after the first load request pages 2,
			// 3 and so on.
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 加载下一页
				loadPage(++pageNum);
			}

		});
		// 设置listview点击事件
		listView.setOnItemClickListener(this);
		return v;

	}

	/**
	 * Acts only on messages whose what is 201, the request code every post in loadPage passes;
	 * other codes are ignored.
	 */
	private Handler handler = new Handler() {


		public void handleMessage(Message msg) {// handle message
		switch (msg.what) {
		case 201:
			String json = (String) msg.obj;
			handleResponse(json);
			
			break;
		}
	}
		
	};
	// 按渠道、审核类型和入口选择列表接口并请求指定页
	private void loadPage(int pageNum) {
		// The channel picks the path family (co* for "canal", to* otherwise), auditType picks the
		// smauths path for "region" and spauths otherwise, and index picks whether the order id
		// and buyer name are sent with the page number.
		if("canal".equals(channel)){
			if("region".equals(auditType)){
				// In the region branches index 1 sends the page number alone and index 2 adds the
				// id and buyer filters; the non-region branches swap these, with index 1
				// filtering.
				if(index == 1){
					try {
						String content = "pageNum=" + pageNum;
						// The key is the MD5 hex of the content string passed through
						// RequestSigner, so content must list the same values that are put into
						// params or the two disagree.
						String key = RequestSigner.getInstance().encrypt(DigestUtils.md5Hex(content));
						String url = String.format("https://backend.orders.example/order/cosmauths.html");
						Log.i("TAG","url===="+url);
						params.put("pageNum", pageNum + "");
						params.put("key", key);
						new HttpRequestTask(getActivity(), handler).post(params, url,
								201, cookie);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					if(index == 2) {
						try {
							// With orderId "A1", an empty buyerName and page 3, content is
							// "co.id=A1&co.buyer=&pageNum=3" and that string is what gets hashed.
							String content = "co.id=" + orderId + "&co.buyer=" + buyerName +
									"&pageNum=" + pageNum;
							String key = RequestSigner.getInstance().encrypt(DigestUtils.md5Hex(content));
							String url = String.format("https://backend.orders.example/order/cosmauths.html");
							Log.i("TAG","url===="+url);
							params.put("co.id",orderId);
							params.put("co.buyer",buyerName);
							params.put("pageNum", pageNum + "");
							params.put("key", key);
							new HttpRequestTask(getActivity(), handler).post(params, url,
									201, cookie);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							String content = "pageNum=" + pageNum;
							String key = RequestSigner.getInstance().encrypt(DigestUtils.md5Hex(content));
							String url = String.format("https://backend.orders.example/order/cosmauths.html");
							Log.i("TAG","url===="+url);
							params.put("pageNum", pageNum + "");
							params.put("key", key);
							new HttpRequestTask(getActivity(), handler).post(params, url,
									201, cookie);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}else{
				
				// Non-region canal list: index 1 sends the co.id and co.buyer filters, any other
				// index sends the page alone.
				if(index == 1){
					try {
						String content = "co.id=" + orderId + "&co.buyer=" + buyerName +
								"&pageNum=" + pageNum;
						String key = RequestSigner.getInstance().encrypt(DigestUtils.md5Hex(content));
						String url = String.format("https://backend.orders.example/order/cospauths.html");
						
						Log.i("TAG","url===="+url);
						
						params.put("co.id",orderId);
						params.put("co.buyer",buyerName);
						params.put("pageNum", pageNum + "");
						params.put("key", key);
						new HttpRequestTask(getActivity(), handler).post(params, url,
								201, cookie);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				} else {
					if(index == 2){
						try {
							String content = "pageNum=" + pageNum;
							String key = RequestSigner.getInstance().encrypt(DigestUtils.md5Hex(content));
							String url = String.format("https://backend.orders.example/order/cospauths.html");
							
							Log.i("TAG","url===="+url);
							
							params.put("pageNum", pageNum + "");
							params.put("key", key);
							new HttpRequestTask(getActivity(), handler).post(params, url,
									201, cookie);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					} else {
				try {
					String content = "pageNum=" + pageNum;
					String key = RequestSigner.getInstance().encrypt(DigestUtils.md5Hex(content));
					String url = String.format("https://backend.orders.example/order/cospauths.html");
					
					Log.i("TAG","url===="+url);
					
					params.put("pageNum", pageNum + "");
					params.put("key", key);
					new HttpRequestTask(getActivity(), handler).post(params, url,
							201, cookie);
				} catch (Exception e) {
					e.printStackTrace();
				}
					}		
			}
		}
				
		} else {
			
		
		// Non-canal channels use the to.* field names and the tosmauths/tospauths paths but
		// otherwise mirror the canal branches.
		if("region".equals(auditType)){
			if(index == 1){
				try {
					String content = "pageNum=" + pageNum;
					String key = RequestSigner.getInstance().encrypt(DigestUtils.md5Hex(content));
					String url = String.format("https://backend.orders.example/order/tosmauths.html");
					
					Log.i("TAG","url===="+url);
					
					params.put("pageNum", pageNum + "");
					params.put("key", key);
					new HttpRequestTask(getActivity(), handler).post(params, url,
							201, cookie);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}else {
				if(index == 2) {
					try {
						String content = "to.id=" + orderId + "&to.buyer=" + buyerName +
								"&pageNum=" + pageNum;
						String key = RequestSigner.getInstance().encrypt(DigestUtils.md5Hex(content));
						String url = String.format("https://backend.orders.example/order/tosmauths.html");
						
						Log.i("TAG","url===="+url);
						
						params.put("to.id",orderId);
						params.put("to.buyer",buyerName);
						params.put("pageNum", pageNum + "");
						params.put("key", key);
						new HttpRequestTask(getActivity(), handler).post(params, url,
								201, cookie);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				} else {
					try {
						String content = "pageNum=" + pageNum;
						String key = RequestSigner.getInstance().encrypt(DigestUtils.md5Hex(content));
						String url = String.format("https://backend.orders.example/order/tosmauths.html");
						
						Log.i("TAG","url===="+url);
						
						params.put("pageNum", pageNum + "");
						params.put("key", key);
						new HttpRequestTask(getActivity(), handler).post(params, url,
								201, cookie);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}else {
			if(index == 1){
				try {
					String content = "to.id=" + orderId + "&to.buyer=" + buyerName +
							"&pageNum=" + pageNum;
					String key = RequestSigner.getInstance().encrypt(DigestUtils.md5Hex(content));
					String url = String.format("https://backend.orders.example/order/tospauths.html");
					
					Log.i("TAG","url===="+url);
					
					params.put("to.id",orderId);
					params.put("to.buyer",buyerName);
					params.put("pageNum", pageNum + "");
					params.put("key", key);
					new HttpRequestTask(getActivity(), handler).post(params, url,
							201, cookie);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} else {
				if(index == 2){
					try {
						String content = "pageNum=" + pageNum;
						String key = RequestSigner.getInstance().encrypt(DigestUtils.md5Hex(content));
						String url = String.format("https://backend.orders.example/order/tospauths.html");
						
						Log.i("TAG","url===="+url);
						
						params.put("pageNum", pageNum + "");
						params.put("key", key);
						new HttpRequestTask(getActivity(), handler).post(params, url,
								201, cookie);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				} else {
				try {
					String content = "pageNum=" + pageNum;
					String key = RequestSigner.getInstance().encrypt(DigestUtils.md5Hex(content));
					String url = String.format("https://backend.orders.example/order/tospauths.html");
					
					Log.i("TAG","url===="+url);
					
					params.put("pageNum", pageNum + "");
					params.put("key", key);
					new HttpRequestTask(getActivity(), handler).post(params, url,
							201, cookie);
				} catch (Exception e) {
					e.printStackTrace();
				}
				}
			}
		}
		}
	}
	/**
	 * The three plain-text replies are checked before JSON parsing; any other reply must be an
	 * object with a "list" array.
	 */
	private void handleResponse(String response){
		// Registers the activity with ExitApplication before showing the expired-session dialog
		// from SessionHelper.
		if("nologin".equals(response)){
			ExitApplication.getInstance().registerActivity(getActivity());
			SessionHelper.showExpiredDialog(getActivity());
		} else if("error".equals(response)){
			new AlertHelper(getActivity()).setMessage("非法访问！").show();
		} else if("直采订单获取失败".equals(response)){
			new AlertHelper(getActivity()).setMessage("直采订单获取失败！").show();
		} else {
			try {
				JSONObject jsonObject=new JSONObject(response);
				JSONArray jsonArray=jsonObject.getJSONArray("list");
				// The array is re-serialised and handed to fastjson to bind each element to
				// OrderAuditList; pageItems holds only this page.
				pageItems=JSON.parseArray(jsonArray.toString(), OrderAuditList.class);
			} catch (JSONException e) {
				e.printStackTrace();
				// The list keeps the rows it had; only the pull indicator is stopped.
				listView.onRefreshComplete();
				return;
			}
		
			showList();
		}
		
	}
	/**
	 * Must run after pageItems is set; it appends the page to auditList and stops the pull
	 * indicator.
	 */
	private void showList() {
		// The first parsed page creates the adapter and the accumulated list, so auditList is null
		// until a page has parsed.
		if (adapter == null) {
			adapter = new OrderAuditAdapter(auditType);
			auditList=new ArrayList<>();
			auditList.addAll(pageItems);
			adapter.setOrders(auditList);
			listView.setAdapter(adapter);
			
		} else {
			// Later pages append, so a second page of 10 rows after a first page of 10 leaves 20
			// rows in auditList.
			auditList.addAll(pageItems);
			adapter.setOrders(auditList);
			adapter.notifyDataSetChanged();
		}
		// 在结束刷新前需要调用的方法
		listView.onRefreshComplete();
		
	}
	/**
	 * Opens the detail screen for the tapped row and finishes the hosting activity.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if("canal".equals(channel)){
			Intent intent=new Intent(getActivity(), AllAuditActivity.class);
		intent.putExtra("cookie", cookie);
		intent.putExtra("canal", channel);
		// Position is shifted by one before indexing auditList: a tap reported at position 1 reads
		// the first loaded row.
		intent.putExtra("id", auditList.get(position-1).getId());
		startActivity(intent);
		getActivity().finish();
		} else {
		Intent intent=new Intent(getActivity(), AllAuditActivity.class);
		// Non-canal detail launches carry the audit type only when it is "region"; otherwise no
		// "audit" extra is set.
		if("region".equals(auditType)){
		intent.putExtra("audit", auditType);
		}
		intent.putExtra("cookie", cookie);
		intent.putExtra("id", auditList.get(position-1).getId());
		startActivity(intent);
		getActivity().finish();
	}
	}

}
