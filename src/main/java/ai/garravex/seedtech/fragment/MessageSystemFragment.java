/*
 * Loads and edits the user's profile: account number, name, email and office phone. onCreateView
 * finds the views, and loadInfo posts a signed request whose JSON reply handleResponse writes into
 * the fields. Tapping OK checks the email with EmailValidator, then posts the id, email and phone
 * with a key. A save-success reply calls loadInfo again so the screen shows the stored values.
 * Both requests share one handler and report as message 201, so handleResponse tells the replies
 * apart by their text.
 */
package ai.garravex.seedtech.fragment;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.activity.ExitApplication;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.util.EmailValidator;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.RequestSigner;
import ai.garravex.seedtech.util.SessionHelper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.commons.codec.digest.DigestUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSystemFragment extends Fragment implements View.OnClickListener {

	private String cookie;
	private View rootView;
	private TextView accountText;
	private TextView nameText;
	private Button okButton;
	private EditText emailEdit;
	private EditText officePhoneEdit;
	private String userId;
	private String email;
	private String officePhone;
	private String accountNo;
	private String userName;
	/**
	 * Shared by both requests, and put only adds or overwrites. After a load, the save request
	 * therefore also carries tempkey=System, with key replaced by the save's value.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		cookie = bundle != null ? bundle.getString("cookie") : "";
		super.onCreate(savedInstanceState);
	}
	
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 201) {
				String result = (String) msg.obj;
				handleResponse(result);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.activity_changeinfo, null);
		initViews();
		return rootView;
	}
	private void initViews() {
	 accountText=(TextView) rootView.findViewById(R.id.System_info_phone);
		 nameText=(TextView) rootView.findViewById(R.id.System_info_name);
		 emailEdit=(EditText) rootView.findViewById(R.id.System_info_email);
		 officePhoneEdit=(EditText) rootView.findViewById(R.id.System_info_mob);
		 okButton=(Button) rootView.findViewById(R.id.System_info_ok);
		 okButton.setOnClickListener(this);
		 loadInfo();
	}
	private void loadInfo() {
		String key;
		try {
			// The key is the encrypted MD5 hex of the exact pair posted below, "tempkey=System".
			key = RequestSigner.getInstance().encrypt( DigestUtils.md5Hex("tempkey=System") );
			String url = String.format
					("https://api.service.example/myprofile/modifymy.html");
			params.put("tempkey", "System");
			params.put("key", key);
			new HttpRequestTask(getActivity(), handler).post(params, url, 201,
					cookie);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
	}
	
	private void handleResponse(String result) {
		if("nologin".equals(result)){
			ExitApplication.getInstance().registerActivity(getActivity());
			SessionHelper.showExpiredDialog(getActivity());
		}else if("error".equals(result)){
			AlertHelper ah=new AlertHelper(getActivity());
			ah.setTitle("输入有误，请重新输入！").show();
		}else{
		// The plain-text save replies are matched before JSON parsing. They also reach showInfo,
		// which rewrites the fields from the values already held until the reload reply arrives.
		if("个人信息保存成功".equals(result)){
			AlertHelper ah=new AlertHelper(getActivity());
			ah.setTitle("个人信息保存成功！").show();
			loadInfo();
		}else if("个人信息保存失败".equals(result)){
			AlertHelper ah=new AlertHelper(getActivity());
			ah.setTitle("个人信息保存失败！").show();
			
		}else{
		
				
		try {
			JSONObject json=new JSONObject(result);
			// getString throws on a missing key. Fields read before the missing one are updated,
			// and the rest keep their previous values.
			accountNo=json.getString("accountNo");
			email=json.getString("email");
			userId=json.getString("id");
			userName=json.getString("name");
			officePhone=json.getString("officePhone");
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		}
		showInfo();
		}
	}

	/**
	 * Before the first successful load, the held values are still null.
	 */
	private void showInfo() {
			accountText.setText(accountNo);
			nameText.setText(userName);
			emailEdit.setText(email);
			officePhoneEdit.setText(officePhone);
		
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.System_info_ok){
			String email=emailEdit.getText().toString().trim();
			String officePhone=officePhoneEdit.getText().toString().trim();
			// Only a valid email leads to a request; the office phone is not checked.
			if(EmailValidator.isValidEmail(email)){//验证邮箱正确性
			String from = "user.id=" + userId + "&user.email="+email+
					"&user.officePhone="+officePhone;
			String encrypt="";
			try {
				from=DigestUtils.md5Hex(from);
				encrypt = RequestSigner.getInstance().encrypt(from);
				String url = String.format
						("https://api.service.example/myprofile/savemy.html", userId,
								email, officePhone, encrypt);
				params.put("user.id", userId);
				params.put("user.email", email);
				params.put("user.officePhone", officePhone);
				params.put("key", encrypt);

				new HttpRequestTask(getActivity(), handler).post(params, url,
						201, cookie);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			AlertHelper ah=new AlertHelper(getActivity());
			ah.setTitle("邮箱格式不正确！").show();
		}
		}
	}
}
