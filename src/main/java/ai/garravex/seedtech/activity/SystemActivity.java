/*
 * Shows the signed-in user's profile and function list, and handles logout and the link to the
 * change-password screen. onCreate reads the session index and user name from the launching
 * intent, builds the JSESSIONID cookie, binds the views and posts a signed profile request. The
 * reply comes back through handler under code 201, and handleJson routes it either to updateUI or
 * to a session or logout outcome. The map field holds request parameters that the profile and
 * logout requests share, and logoutFlag decides whether a sentinel reply leaves the screen.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.adapter.CustomerFragmentPagerAdapter;
import ai.garravex.seedtech.adapter.SystemAdapter;
import ai.garravex.seedtech.bean.SystemBean;
import ai.garravex.seedtech.fragment.HideFragment;
import ai.garravex.seedtech.fragment.LogSystemFragment;
import ai.garravex.seedtech.fragment.MessageSystemFragment;
import ai.garravex.seedtech.fragment.PersonSystemFragment;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.RequestSigner;
import ai.garravex.seedtech.util.SessionHelper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import org.apache.commons.codec.digest.DigestUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemActivity extends FragmentActivity implements View.OnClickListener{

	
	private ImageView backImageView;
	/**
	 * Raw session id from the "index" extra; it is only used to build cookie.
	 */
	private String sessionIndex;
	private Button logoutButton;
	private Button changePasswordButton;
	/**
	 * Set when the logout dialog opens; handleJson reads it to tell a logout reply from a failed
	 * profile load.
	 */
	private boolean logoutFlag;
	private TextView accountTextView;

	private ListView functionListView;

	private LinearLayout tabLinearLayout;

	private TextView nameTextView;
	private TextView emailTextView;
	private TextView officePhoneTextView;
	private ImageView iconImageView;
	/**
	 * Sent with every request and handed to the fragments and the password screen. If the "index"
	 * extra is absent, string concatenation makes it "JSESSIONID=null".
	 */
	private String cookie;
	private String userName;
	private List<SystemBean> functions;
	private List<SystemBean> functionsCopy;
	/**
	 * Parameters for both the profile and the logout posts; each writes "tempkey" and "key", so
	 * the logout values replace the profile values in this same map.
	 */
	private Map<String, String> map = new HashMap<>();


	private String account;

	private String email;


	private String officePhone;

	private String name;
	/**
	 * Receives replies from HttpRequestTask; only code 201, which both posts use, is handled, and
	 * its obj is taken as the reply string.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 201){
				String json = (String) msg.obj;
				handleJson(json);
			}
		};
	};



	/**
	 * "error" and the logout's "success" are reply sentinels. They lead to the login screen only
	 * once logoutFlag is set, so a failed profile load leaves the user on this screen. "nologin"
	 * shows the expiry dialog.
	 */
	private void handleJson(String json) {
		JSONObject object = null ;
		if("nologin".equals(json)){
			ExitApplication.getInstance().registerActivity(this);
			SessionHelper.showExpiredDialog(this);
		}else if("error".equals(json) || "success".equals(json)){
			if(!logoutFlag){
				return;
			}
			startActivity(new Intent(SystemActivity.this, LoginActivity.class));
		}else{
			try {
				// A missing field, or a reply that is not JSON, drops the reply: updateUI does not
				// run and the screen keeps what it showed.
				object = new JSONObject(json);
				account = object.getString("account");
				
				email = object.getString("email");
				functions = JSON.parseArray(object.getJSONArray("funcs").toString(),SystemBean.class);
				name = object.getString("name");
				officePhone = object.getString("officePhone");
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			updateUI();

		}

	}
	/**
	 * Relies on functions having been set from a parsed "funcs" array. functionsCopy is a separate
	 * copy, and the adapter is given functions itself.
	 */
	private void updateUI() {
		accountTextView.setText(account);
		nameTextView.setText(name);
		emailTextView.setText(email);
		officePhoneTextView.setText(officePhone);
		functionsCopy = new ArrayList<>();
		functionsCopy.addAll(functions);
		SystemAdapter functionAdapter = new SystemAdapter(SystemActivity.this, functions);
		functionListView.setAdapter(functionAdapter);
	}




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_system);
		Intent intent = getIntent();
		sessionIndex = intent.getStringExtra("index");
		cookie = "JSESSIONID="+sessionIndex;
		userName = intent.getStringExtra("userName");
		initView();
		// Sent after initView, so the text views and list are bound before any reply reaches
		// updateUI.
		httpRequest();

	}
	private void httpRequest() {
		// The MD5 hex of this exact string is passed through RequestSigner.encrypt to make the
		// key, and the same tempkey value is posted with it, so this string and the tempkey put
		// below must match.
		String data = "tempkey=System";

		String code = DigestUtils.md5Hex(data);

		try {
			String key = RequestSigner.getInstance().encrypt(code);

			Log.i("TAG", "encode====="+data);
			Log.i("TAG", "encode====="+code);
			String url = String.format("https://api.example/myprofile/myprofile.html");
			Log.i("TAG", "encode====="+key);
			map.put("tempkey","System");
			map.put("key", key);

			HttpRequestTask task = new HttpRequestTask(SystemActivity.this, handler);
			task.post(map,url, 201,cookie);
		} catch (Exception e) {
			e.printStackTrace();
		}




	}
	private void initView() {
		tabLinearLayout = (LinearLayout) findViewById(R.id.all_tabs_RadioGroup);
		backImageView = (ImageView) findViewById(R.id.all_iv);
		changePasswordButton = (Button) findViewById(R.id.radio_LogSystem);
		logoutButton = (Button) findViewById(R.id.exit_Message);
		iconImageView = (ImageView) findViewById(R.id.icon_imageView);
		nameTextView = (TextView) findViewById(R.id.name_my_text);
		accountTextView = (TextView) findViewById(R.id.phone_my_text);
		emailTextView = (TextView) findViewById(R.id.email_my_text);
		officePhoneTextView = (TextView) findViewById(R.id.phone1_my_text);
		TextView titleView = (TextView) findViewById(R.id.all_tv);
		functionListView = (ListView) findViewById(R.id.system_listview);
		
		titleView.setText("系统管理");
		backImageView.setOnClickListener(this);
		iconImageView.setOnClickListener(this);
		changePasswordButton.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		// Each fragment gets its own Bundle carrying the cookie, and the log fragment also gets
		// userName.
		List<Fragment> fragments = new ArrayList<Fragment>();
		PersonSystemFragment personSystemFragment = new PersonSystemFragment();
		//个人中心;
		Bundle args = new Bundle();
		args.putString("cookie", cookie);
		personSystemFragment.setArguments(args);
		
		fragments.add(personSystemFragment);
		//中间显示;
		fragments.add(new HideFragment());
		//系统消息
		MessageSystemFragment messageSystemFragment = new MessageSystemFragment();
		Bundle args1 = new Bundle();
		args1.putString("cookie", cookie);
		messageSystemFragment.setArguments(args1);
		
		fragments.add(messageSystemFragment);
		//操作日志;
		LogSystemFragment logFragment = new LogSystemFragment();
		Bundle args2 = new Bundle();
		args2.putString("userName", userName);
		args2.putString("cookie", cookie);
		logFragment.setArguments(args2);
		fragments.add(logFragment);
		new CustomerFragmentPagerAdapter(getSupportFragmentManager(), fragments);


	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_iv:
			finish();
			break;
		case R.id.exit_Message:
			showDialog("确定要注销吗？");	 
			break;
		case R.id.icon_imageView:
			break;
		// The change-password screen receives the full cookie, so it can post with the same
		// session.
		case R.id.radio_LogSystem:
			Intent intent1 = new Intent(SystemActivity.this, ChangePasswordActivity.class);
			intent1.putExtra("cookie", cookie);
			startActivity(intent1);
			break;
		default:
			break;

		}
	}
	private void showDialog(final String message) {
		// Set before the user chooses, so it stays true even if the dialog is cancelled; a later
		// "error" reply would then also open the login screen.
		logoutFlag = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle("提示");
		builder.setPositiveButton("确认",new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only a message equal to this exit text finishes the activity directly; any other
				// message, including the logout prompt passed from onClick, takes the else branch
				// and posts the logout request.
				if("确定要退出吗？".equals(message)){
					finish();
				}else{
					// Signed like the profile request: MD5 hex of "Exit", encrypted, then posted
					// with tempkey "Exit". A "success" or "error" reply then reaches handleJson
					// with logoutFlag set and opens LoginActivity.
					String data = "Exit";
					String code = DigestUtils.md5Hex(data);
					try {
						String key = RequestSigner.getInstance().encrypt(code);
						String url = String.format("https://api.example/system/userout.html");
						
						map.put("tempkey","Exit");
						map.put("key", key);

						HttpRequestTask task = new HttpRequestTask(SystemActivity.this, handler);
						task.post(map,url, 201,cookie);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();


	}


	
}
