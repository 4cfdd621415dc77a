/*
 * Shows the details of one company, fetched once when the screen is created. onCreate reads
 * cookie, url, company id and key from the launching intent. initViews then binds the views,
 * stores the cookie for url in the WebView cookie store, and posts the id and key to url with
 * request code 201. The reply comes back through handler. Handler passes code 201 to showDetails,
 * which fills the text fields or shows a session or error dialog.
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
import android.os.Message;
import android.util.Log;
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

public class ContractDetailsActivity extends Activity implements View.OnClickListener{

	private ImageView backIcon;
	private TextView titleTextView;
	private WebView webView;
	private String cookie;
	private String url;
	private TextView nameView;
	private TextView typeView;
	private TextView areaView;
	private TextView timeView;
	private TextView idView;
	private TextView okView;
	private TextView peopleView;
	private TextView phoneView;
	private TextView phone1View;
	private TextView serPhoneView;
	private TextView addressView;
	private TextView emailView;
	private String companyId;
	private LinearLayout contractLinear;
	private String key;
	/**
	 * Filled in initViews with exactly two entries, company.id and key, both copied from the
	 * launching intent.
	 */
	private Map<String, String> requestParams=new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_contract_details1);
		Intent intent=getIntent();
		cookie=intent.getStringExtra("cookie");
		url=intent.getStringExtra("url");
		companyId=intent.getStringExtra("company.id");
		key=intent.getStringExtra("key");
		initViews();
	}

	private void initViews() {
		titleTextView=(TextView) findViewById(R.id.all_tv);
		titleTextView.setText("详细信息");
		backIcon=(ImageView) findViewById(R.id.all_iv);
		webView=(WebView) findViewById(R.id.web_cc);
		contractLinear=(LinearLayout) findViewById(R.id.contract_first_Linear);
		nameView=(TextView) findViewById(R.id.deetails_name);
		typeView=(TextView) findViewById(R.id.deetails_type);
		areaView=(TextView) findViewById(R.id.deetails_area);
		timeView=(TextView) findViewById(R.id.deetails_time);
		idView=(TextView) findViewById(R.id.deetails_id);
		okView=(TextView) findViewById(R.id.deetails_ok);
		peopleView=(TextView) findViewById(R.id.deetails_people);
		phoneView=(TextView) findViewById(R.id.deetails_phone);
		phone1View=(TextView) findViewById(R.id.deetails_phone1);
		serPhoneView=(TextView) findViewById(R.id.deetails_serphone);
		addressView=(TextView) findViewById(R.id.deetails_adress);
		emailView=(TextView) findViewById(R.id.deetails_emale);
		backIcon.setOnClickListener(this);
		// createInstance has to come before getInstance, which throws otherwise. The cookie is
		// then stored for url so that the WebView sends it for that address too.
		CookieSyncManager.createInstance(ContractDetailsActivity.this);
		CookieSyncManager.getInstance().sync();
		CookieManager.getInstance().setCookie(url,cookie);
		requestParams.put("company.id", companyId);
		requestParams.put("key", key);
		// 201 is the code handleMessage matches. The reply string comes back later as msg.obj.
		new HttpRequestTask(getApplication(), handler).post(requestParams,url, 201, cookie);
		
	}
	
	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs on that thread and may update the views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 201:
				String reply = (String) msg.obj;
				showDetails(reply);
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * reply is either a marker string ("nologin", "403", "error") or JSON with a "data" object.
	 * getString throws on any absent key. Views set before that key keep their new text and the
	 * rest keep their old text.
	 */
	private void showDetails(String reply) {
		if("nologin".equals(reply)){
			ExitApplication.getInstance().registerActivity(this);
			SessionHelper.showExpiredDialog(this);
			}else if("403".equals(reply)){
				new AlertHelper(ContractDetailsActivity.this).setMessage("对不起，您没有权限！").show();
			}else if ("error".equals(reply)) {
				new AlertHelper(ContractDetailsActivity.this).setMessage("输入有误，请重新输入！").show();
			}else{
		try {
			JSONObject json=new JSONObject(reply);
			JSONObject data=json.getJSONObject("data");
			Log.i("TAG", "name===="+data.getString("name"));
			nameView.setText(data.getString("name"));
		// Only the codes 1, 2 and 3 have labels. For example, types "2" shows 经销商, while any other
		// value leaves typeView with whatever text it already had.
		if ("1".equals(data.getString("types"))) {
			typeView.setText("厂商");
		}else if("2".equals(data.getString("types"))){
			typeView.setText("经销商");
		}else if("3".equals(data.getString("types"))){
			typeView.setText("服务商");
		}
		areaView.setText(data.getString("regionName"));
		timeView.setText(data.getString("enableTime"));
		idView.setText(data.getString("businessLicence"));
		okView.setText(data.getString("businessLicence"));
		peopleView.setText(data.getString("contact"));
		phoneView.setText(data.getString("mob"));
		phone1View.setText(data.getString("tel"));
		serPhoneView.setText(data.getString("serviceTel"));
		addressView.setText(data.getString("address"));
		emailView.setText(data.getString("email"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
			}
	}

	@Override
	public void onClick(View v) {
		// backIcon is the only view registered with this listener, so any click closes the
		// screen.
		finish();		
	}

}
