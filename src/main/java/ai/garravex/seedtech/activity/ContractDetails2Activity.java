/*
 * Shows one client's details, much like the screen above, but it also handles plain-text replies.
 * It reads a cookie, URL, id and key from the intent, stores the cookie in the WebView cookie
 * store, and posts the id and key to the URL. The handler then fills seven text views from the
 * reply's "data" object. The back icon only finishes.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.SessionHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 合同详情
 */
public class ContractDetails2Activity extends Activity implements
		View.OnClickListener {
	private ImageView backIcon;
	private WebView webView;
	@SuppressWarnings("unused")
	private LinearLayout firstTimeLayout;//第一次消费时间所在布局
	private TextView titleView, nameView, sizeView, phoneView, addressView, moneyView, 
		firstTimeView, lastTimeView;   
	/**
	 * The id extra and the posted parameter both use the name "companyClientUtilModel.id"; the key
	 * is passed through unchanged.
	 */
	private String cookie, contractId,key, url;
	private Map<String, String> params = new HashMap<String, String>(); // 参数
	// 请求结果处理handler
	private Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// "nologin", "403" and "error" are plain-text replies. Anything else fills the fields
			// from the response's "data" object. A missing key throws JSONException at that
			// field, leaving it and every later field unset.
			case 201: // 请求返回
				String jsonString = (String) msg.obj;
				if ("nologin".equals(jsonString)) {
					// This activity is registered with ExitApplication's singleton before the
					// session-expired dialog is shown.
					ExitApplication.getInstance().registerActivity(ContractDetails2Activity.this);
					SessionHelper.showExpiredDialog(ContractDetails2Activity.this);
					// Leaving the switch here skips JSON parsing for this reply.
					break;
				} else if ("403".equals(jsonString)) {
					new AlertHelper(ContractDetails2Activity.this).setMessage("对不起，您没有权限！").show();
					break;
				} else if ("error".equals(jsonString)) {
					new AlertHelper(ContractDetails2Activity.this).setMessage("输入有误，请重新输入").show();
					break;
				}
				try {
					JSONObject jsonObj = new JSONObject(jsonString);
					JSONObject data = jsonObj.getJSONObject("data");
					nameView.setText(data.getString("clientName"));
					phoneView.setText(data.getString("account"));
					addressView.setText(data.getString("address"));
					sizeView.setText(data.getString("plantArea"));
					moneyView.setText(data.getString("amount"));
					firstTimeView.setText(data.getString("buyFirstTimeStr"));
					lastTimeView.setText(data.getString("buyLastTimeStr"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// setContentView must follow requestWindowFeature, or requestFeature throws an
		// AndroidRuntimeException.
		setContentView(R.layout.activity_contract_details2);
		Intent intent = getIntent();
		cookie = intent.getStringExtra("cookie");
		url = intent.getStringExtra("url");
		contractId = intent.getStringExtra("companyClientUtilModel.id");
		key = intent.getStringExtra("key");
		initViews();
	}

	private void initViews() {
		titleView =(TextView) findViewById(R.id.all_tv);
		titleView.setText("详细信息");
		// 标题
		backIcon = (ImageView) findViewById(R.id.all_iv); // 返回
		nameView = (TextView) findViewById(R.id.contract_name); // 客户名称
		phoneView = (TextView) findViewById(R.id.contract_phone); // 电话
		addressView = (TextView) findViewById(R.id.contract_address); // 地址
		sizeView = (TextView) findViewById(R.id.contract_size); // 规模
		moneyView = (TextView) findViewById(R.id.contract_money); // 货款
		firstTimeView = (TextView) findViewById(R.id.contract_first); // 第一次消费时间
		lastTimeView = (TextView) findViewById(R.id.contract_last); // 最后一次消费时间
		webView = (WebView) findViewById(R.id.web_cc);
		firstTimeLayout = (LinearLayout) findViewById(R.id.contract_first_Linear);
		backIcon.setOnClickListener(this);
		
		// 加载数据
		CookieSyncManager.createInstance(this).sync();
		// Writes the cookie for the target URL into the WebView store after CookieSyncManager has
		// been created.
		CookieManager cookieMgr = CookieManager.getInstance();
		cookieMgr.setCookie(url, cookie);
		params.put("companyClientUtilModel.id", contractId);
		params.put("key", key);
		// The request task gets the application context, and the reply arrives as what 201 on
		// responseHandler.
		new HttpRequestTask(this.getApplication(), responseHandler).post(
				params, url, 201, cookie);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.all_iv: // 返回
			// Closes the screen without setting a result.
			finish();
			break;
		}
	}
}
