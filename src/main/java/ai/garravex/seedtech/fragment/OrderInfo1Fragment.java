/*
 * Shows the first tab of an order's details by posting one request when its view is built and
 * filling a fixed set of text views from the JSON reply. onCreate copies the arguments, bindViews
 * looks up the views and chooses the endpoint, and handler writes the reply into those views. The
 * views must be bound before a reply arrives, which holds because the request is sent after the
 * lookups.
 */
package ai.garravex.seedtech.fragment;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.activity.ExitApplication;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.SessionHelper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo1Fragment extends Fragment  {

	private String status;
	private String orderType;
	private TextView logisticsNameView;
	private TextView logisticsNoView;
	private String isOnline;
	private TextView orderNumView;
	private TextView nameView;
	private TextView paymentView;
	private TextView onlineView;
	private TextView peopleView;
	private TextView timeView;
	private TextView consigneeView;
	private TextView phoneView;
	private TextView addressView;
	private TextView remarkView;
	private String cookie;
	private String url;
	private String orderId;
	private String requestKey;
	private String idParamName;
	private Map<String, String> params = new HashMap<>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Each value falls back to "" without arguments; a missing key inside a present bundle
		// yields null.
		Bundle bundle = getArguments();
		status = bundle != null ? bundle.getString("status"):"";
		orderType=bundle!=null?bundle.getString("ordertype"):"";
		isOnline = bundle != null ? bundle.getString("isOnline"):"";
		cookie =bundle != null ? bundle.getString("cookie"):"";
		url =bundle != null ? bundle.getString("url"):"";
		orderId =bundle != null ? bundle.getString("id"):"";
		requestKey =bundle != null ? bundle.getString("key"):"";
		// Names the form field that carries the order id when the request goes to the "url"
		// argument.
		idParamName = bundle != null ? bundle.getString("allid"):"";
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//提取所有的信息，并赋值一级tab框内的内容
		View view=LayoutInflater.from(getActivity()).inflate(R.layout.oderinfo1fragment, null);
		bindViews(view);
		return view;
	}
	private void bindViews(View v){
		orderNumView=(TextView)v.findViewById(R.id.order1_num_text);
		nameView=(TextView)v.findViewById(R.id.order1_name_text);
		paymentView=(TextView)v.findViewById(R.id.order1_payment_text);
		onlineView=(TextView)v.findViewById(R.id.order1_top_text);
		peopleView=(TextView)v.findViewById(R.id.order1_people_text);
		timeView=(TextView)v.findViewById(R.id.order1_time_text);
		consigneeView=(TextView)v.findViewById(R.id.order1_shoupeople_text);
		phoneView=(TextView)v.findViewById(R.id.order1_phone_text);
		addressView=(TextView)v.findViewById(R.id.order1_add_text);
		logisticsNameView=(TextView)v.findViewById(R.id.order1_wuliugs_text);
		logisticsNoView=(TextView)v.findViewById(R.id.order1_wuliunum_text);
		remarkView=(TextView)v.findViewById(R.id.order1_comment_text);
		try {
			// Only straight_WW orders whose status is "20" or "22", or that are marked online with
			// "1", go to the fixed tospauth path keyed by to.id; every other order posts to the
			// supplied url with the supplied field name.
			if("straight_WW".equals(orderType) && 
					 ("20".equals(status) || "22".equals(status) || "1".equals(isOnline))){
				String authUrl = String.format("https://backend.orders.example/order/tospauth.html");
				params.put("to.id", orderId);
				// The key comes from the arguments as given and is not computed here.
				params.put("key", requestKey);
				new HttpRequestTask(getActivity(), handler).post(params, authUrl, 201, cookie);
			} else {
				params.put(idParamName, orderId);
				params.put("key", requestKey);
				new HttpRequestTask(getActivity(), handler).post(params, url, 201, cookie);
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles only what 201; "nologin" and "error" replies show dialogs instead of filling the
	 * views.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {// handle message
		switch (msg.what) {
		case 201:
			String json = (String) msg.obj;
			if("nologin".equals(json)){
				ExitApplication.getInstance().registerActivity(getActivity());
				SessionHelper.showExpiredDialog(getActivity());
			} else if("error".equals(json)){
				new AlertHelper(getActivity()).setMessage("输入有误，请重新输入").show();
			} else { //拆分后提取数据
				try {
					// getString throws on a missing field, which skips every later setText; fields
					// already set keep their values.
					JSONObject jsonObject=new JSONObject(json);
				orderNumView.setText(jsonObject.getString("id"));
				nameView.setText(jsonObject.getString("buyerName"));
				String payMode=jsonObject.getString("payMode");
				// payMode "1" shows online payment and any other value offline; likewise isOnline
				// "0" shows 否 and anything else 是.
				if("1".equals(payMode)){
					paymentView.setText("线上支付");
				}else{
					paymentView.setText("线下支付");
				}
				String onlineFlag=jsonObject.getString("isOnline");
				if("0".equals(onlineFlag)){
					onlineView.setText("否");
				}else{
					onlineView.setText("是");
				}
				peopleView.setText(jsonObject.getString("addedPerson"));
				timeView.setText(jsonObject.getString("addedTime"));
				consigneeView.setText(jsonObject.getString("consignee"));
				phoneView.setText(jsonObject.getString("mob"));
				// The shown address is regionName followed directly by address, with no separator.
				addressView.setText(jsonObject.getString("regionName")+jsonObject.getString("address"));
				//物流
				Log.i("------>>",jsonObject.optString("logisticsName"));
				// optString gives "" for an absent field, so the logistics views stay untouched
				// unless a name is present.
				if(!jsonObject.optString("logisticsName").isEmpty()){					
				logisticsNameView.setText(jsonObject.optString("logisticsName"));
				logisticsNoView.setText(jsonObject.optString("logisticsNo"));
				}
					String remark=jsonObject.getString("remark");
					// An empty remark shows a placeholder text instead of a blank line.
					if("".equals(remark)){
						remarkView.setText("暂无备注信息");
						}else{
						remarkView.setText(jsonObject.getString("remark"));	
				}
				
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
			break;
		}
	}
		
	};

}
