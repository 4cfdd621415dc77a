package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.alertUtil.AlertHelper;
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

/**
 * Shows one order's details, loaded by GET from the "url" extra with the "cookie" extra.
 */
public class OrderAllDetailsActivity extends Activity {

	private EditText idEt , nameEt , orderEt , orderNameEt , payEt , orderTimeEt;
	private EditText receive,mob,addre,company,logisticsId,remark;
	private NonScrollListView lvID,lvState;
	private String url,cookie; 
	/**
	 * Only message 201, the reply to loadDetails, is handled.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			String result;
			switch (msg.what){
			case 201:
				result = (String) msg.obj;
				handleResult(result);
			}
		}
		
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_details);
		initViews();
	}
	
	/**
	 * Only "nologin" and "error" are acted on; any other body leaves the screen unchanged.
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
		}
		
	}

	private void initViews() {
		idEt = (EditText) findViewById(R.id.all_details_id);
		nameEt = (EditText) findViewById(R.id.all_details_name);
		orderEt = (EditText) findViewById(R.id.all_details_order);
		orderNameEt = (EditText) findViewById(R.id.all_details_ordername);
		payEt = (EditText) findViewById(R.id.all_details_pay);
		orderTimeEt = (EditText) findViewById(R.id.all_details_ordertime);
		receive = (EditText) findViewById(R.id.all_details_receivingName);
		mob = (EditText) findViewById(R.id.all_details_mob);
		addre = (EditText) findViewById(R.id.all_details_addre);
		company = (EditText) findViewById(R.id.all_details_company);
		logisticsId = (EditText) findViewById(R.id.all_details_logisticsId);
		remark = (EditText) findViewById(R.id.all_details_remark);
		lvID = (NonScrollListView) findViewById(R.id.all_details_item_lv);
		lvState = (NonScrollListView) findViewById(R.id.all_details_state_lv);
		
		Intent intent = getIntent();
		cookie = intent.getStringExtra("cookie");
		url = intent.getStringExtra("url");
		loadDetails();
	}

	/**
	 * 请求订单详情数据
	 */
	private void loadDetails() {
		HttpRequestTask httpRequestTask = new HttpRequestTask(this,handler);
		httpRequestTask.get(url, 201, cookie);
	}

}
