/*
 * Shows the full details of one order. initViews binds the fields, then loadDetails sends a GET to
 * the URL from the intent, using the intent's cookie. The reply comes back on this activity's
 * handler as message 201. handleResult then fills the header fields, the item list and the status
 * history from a single JSON object.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.adapter.AuditListAdapter;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.bean.AuditAllList;
import ai.garravex.seedtech.bean.StatusOfOrderInfo;
import ai.garravex.seedtech.fragment.OrderInfo3Fragment;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.SessionHelper;
import ai.garravex.seedtech.view.NonScrollListView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderAllDetailsActivity extends Activity {

	private EditText idEt , nameEt , orderEt , orderNameEt , payEt , orderTimeEt;
	private EditText consigneeEt,mobEt,addressEt,logisticsNameEt,logisticsNoEt,remarkEt;
	private NonScrollListView itemListView,statusListView;
	private String url,cookie; 
	/**
	 * Built with the no-argument constructor, so it uses the looper of the thread that creates the
	 * activity. Only what 201 is acted on.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
			case 201:
				handleResult((String) msg.obj);
			}
		}
		
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_details);
		initViews();
	}
	
	/**
	 * Any body other than "nologin" and "error" is the order detail that OrderInfo1/2/3Fragment
	 * read: it fills the fields, the item list (rows as in the audit detail) and the status list
	 * (OrderInfo3Fragment's rows).
	 */
	protected void handleResult(String result) {
		if ("nologin".equals(result)) {
			//为掉线框注册本活动
			ExitApplication.getInstance().registerActivity(this);
			//弹出掉线对话框
			SessionHelper.showExpiredDialog(this);
		} else if ("error".equals(result)) {
			AlertHelper alertHelper = new AlertHelper(this);
			alertHelper.setTitle("输入有误，请重新输入").show();
		} else {
			try {
				// Fields are set in order, so a key missing for getString throws, leaving the
				// later fields and both lists unset. Only logisticsName and logisticsNo use
				// optString, which gives an empty string when absent. A keyword reply such as
				// "noauthority" fails the parse and is only printed.
				JSONObject detail = new JSONObject(result);
				idEt.setText(detail.getString("id"));
				nameEt.setText(detail.getString("buyerName"));
				// isOnline "0" shows 否 and any other value shows 是. payMode "1" shows 线上支付 and any
				// other value shows 线下支付.
				orderEt.setText("0".equals(detail.getString("isOnline")) ? "否" : "是");
				orderNameEt.setText(detail.getString("addedPerson"));
				payEt.setText("1".equals(detail.getString("payMode")) ? "线上支付" : "线下支付");
				orderTimeEt.setText(detail.getString("addedTime"));
				consigneeEt.setText(detail.getString("consignee"));
				mobEt.setText(detail.getString("mob"));
				// Region name and street address are joined without a separator.
				addressEt.setText(detail.getString("regionName") + detail.getString("address"));
				logisticsNameEt.setText(detail.optString("logisticsName"));
				logisticsNoEt.setText(detail.optString("logisticsNo"));
				remarkEt.setText(detail.getString("remark"));

				List<AuditAllList> items = new ArrayList<AuditAllList>();
				JSONArray itemArray = detail.getJSONArray("item");
				for (int i = 0; i < itemArray.length(); i++) {
					JSONObject obj = itemArray.getJSONObject(i);
					AuditAllList item = new AuditAllList();
					// Each item's "id" is itself an object that carries "itemId". Status rows use
					// the same nesting for "status".
					item.setItemId(obj.getJSONObject("id").getString("itemId"));
					item.setItemName(obj.getString("itemName"));
					item.setPrice(obj.getString("price"));
					item.setQty(obj.getString("qty"));
					item.setUnits(obj.getString("units"));
					items.add(item);
				}
				AuditListAdapter itemAdapter = new AuditListAdapter();
				// The adapter is given an empty map along with the items.
				itemAdapter.setData(new HashMap<String, String>(), items);
				itemListView.setAdapter(itemAdapter);

				List<StatusOfOrderInfo> states = new ArrayList<StatusOfOrderInfo>();
				JSONArray statusArray = detail.getJSONArray("statusList");
				for (int i = 0; i < statusArray.length(); i++) {
					JSONObject obj = statusArray.getJSONObject(i);
					StatusOfOrderInfo state = new StatusOfOrderInfo();
					state.setStatus(obj.getJSONObject("id").getString("status"));
					state.setMaker(obj.getString("operator"));
					state.setTime(obj.getString("times"));
					states.add(state);
				}
				// Status rows reuse OrderInfo3Fragment's static StatusAdapter. The JSON keys
				// operator and times become maker and time.
				statusListView.setAdapter(new OrderInfo3Fragment.StatusAdapter(states));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}

	private void initViews() {
		idEt = (EditText) findViewById(R.id.all_details_id);
		nameEt = (EditText) findViewById(R.id.all_details_name);
		orderEt = (EditText) findViewById(R.id.all_details_order);
		orderNameEt = (EditText) findViewById(R.id.all_details_ordername);
		payEt = (EditText) findViewById(R.id.all_details_pay);
		orderTimeEt = (EditText) findViewById(R.id.all_details_ordertime);
		consigneeEt = (EditText) findViewById(R.id.all_details_receivingName);
		mobEt = (EditText) findViewById(R.id.all_details_mob);
		addressEt = (EditText) findViewById(R.id.all_details_addre);
		logisticsNameEt = (EditText) findViewById(R.id.all_details_company);
		logisticsNoEt = (EditText) findViewById(R.id.all_details_logisticsId);
		remarkEt = (EditText) findViewById(R.id.all_details_remark);
		itemListView = (NonScrollListView) findViewById(R.id.all_details_item_lv);
		statusListView = (NonScrollListView) findViewById(R.id.all_details_state_lv);
		
		Intent intent = getIntent();
		cookie = intent.getStringExtra("cookie");
		url = intent.getStringExtra("url");
		// The details are requested once, from onCreate, after every view is bound, so
		// handleResult always has its fields to fill.
		loadDetails();
	}

	/**
	 * 请求订单详情数据
	 */
	private void loadDetails() {
		HttpRequestTask httpRequestTask = new HttpRequestTask(this,handler);
		// The reply is posted to handler with what 201, which hands the body to handleResult.
		httpRequestTask.get(url, 201, cookie);
	}

}
