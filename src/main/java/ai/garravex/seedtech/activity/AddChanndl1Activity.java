/*
 * Shows the details of a company record that arrives as a JSON string in the "json" extra, and
 * lets the user submit it as a channel under the "channelId" extra. onCreate reads the extras,
 * findViews binds the views and click listeners, and setData copies JSON values into fields and
 * views. On submit, submitChannel checks eight fields for emptiness, signs a joined text of the
 * field values, encrypts the signature into "key" and posts everything with the cookie through
 * HttpRequestTask. The handler shows the response text as a toast.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.RequestSigner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddChanndl1Activity extends Activity implements View.OnClickListener{
	
	private TextView nameView, typeView, regionView, contactView, phoneView, phonesView,
	timeView, licenseView, permitView, addressView, emailView,titleView;
	private Button submitButton;
	private ImageView backView;
	/**
	 * cookie, channelId and jsonData come from the launching intent. companyId is read from the
	 * JSON's "id" key.
	 */
	private String cookie, channelId, jsonData, companyId;
	/**
	 * Kept for the life of the activity; each submit overwrites the same keys, so a repeated tap
	 * sends the latest values.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	/**
	 * Filled by setData and read by submitChannel. Any field that setData does not reach stays
	 * null.
	 */
	private String companyName, contactName, orgaCode, businessLicence,
	mobile, tel, serviceTel, types, email,regionId;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_channdl1);
		Intent intent = getIntent();
		cookie = intent.getStringExtra("cookie");
		jsonData = intent.getStringExtra("json");
		channelId = intent.getStringExtra("channelId");
		findViews();
		// setData writes into the views, so it has to run after findViews has bound them.
		setData();
	}
	
	private void findViews(){
		nameView = (TextView) findViewById(R.id.addch_jxs_name);
		typeView = (TextView) findViewById(R.id.addch_jxs_type);
		regionView = (TextView) findViewById(R.id.addch_jxs_address);
		timeView = (TextView) findViewById(R.id.addch_jxs_time);
		licenseView = (TextView) findViewById(R.id.addch_jxs_license);
		permitView = (TextView) findViewById(R.id.addch_jxs_Permit);
		contactView = (TextView) findViewById(R.id.addch_jxs_person);
		phoneView = (TextView) findViewById(R.id.addch_jxs_phone);
		phonesView = (TextView) findViewById(R.id.addch_jxs_phones);
		addressView = (TextView) findViewById(R.id.addch_jxs_adreess);
		emailView = (TextView) findViewById(R.id.addch_jxs_emile);
		submitButton=(Button) findViewById(R.id.addch_button);
		titleView=(TextView) findViewById(R.id.all_tv);
		backView=(ImageView) findViewById(R.id.all_iv);
		
		backView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		
		titleView.setText("新增渠道商");
	}
	
	private void setData(){
		// getString throws on a missing key, which jumps to the catch. Fields assigned before that
		// key keep their values, and everything after it stays null or unset on screen.
		try {
			JSONObject object=new JSONObject(jsonData);
			companyName=object.getString("name");
			contactName=object.getString("contact");
			orgaCode=object.getString("orgaCode");
			email=object.getString("email");
			businessLicence=object.getString("businessLicence");
			mobile=object.getString("mob");
			tel=object.getString("tel");
			serviceTel=object.getString("serviceTel");
			// types and regionId are sent by submitChannel but are not part of its emptiness
			// check.
			types=object.getString("types");
			regionId=object.getString("regionId");
			companyId=object.getString("id");
			
			nameView.setText(object.getString("name"));
			typeView.setText(object.getString("types"));
			// regionfullname, registerTime and address are only displayed here; none of them is
			// submitted.
			regionView.setText(object.getString("regionfullname"));
			timeView.setText(object.getString("registerTime"));
			licenseView.setText(object.getString("businessLicence"));
			permitView.setText(object.getString("orgaCode"));
			contactView.setText(object.getString("contact"));
			phoneView.setText(object.getString("mob"));
			phonesView.setText(object.getString("tel"));
			addressView.setText(object.getString("address"));
			emailView.setText(object.getString("email"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_channdl1, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_iv:
			this.finish();
			break;
		case R.id.addch_button:
			submitChannel();
			break;

		default:
			break;
		}
	}
	
	private void submitChannel(){
		// If any of these eight values is null or empty, the method returns without posting or
		// showing anything.
		if(!TextUtils.isEmpty(companyName)&&!TextUtils.isEmpty(contactName)&&!TextUtils.isEmpty(orgaCode)
				&&!TextUtils.isEmpty(email)&&!TextUtils.isEmpty(businessLicence)&&!TextUtils.isEmpty(mobile)
				&&!TextUtils.isEmpty(tel)&&!TextUtils.isEmpty(serviceTel)){
			
			// The key is derived from this string. A field added to params therefore needs
			// matching text here for the key to cover it. The values are joined raw, with no URL
			// encoding.
			String signText = "company.name="+companyName+"&channelId="+channelId+"&company.types="+types+
					"&company.orgaCode="+orgaCode+"&company.businessLicence="+businessLicence+
					"&company.id="+companyId+"&company.region="+regionId+"&company.contact="+contactName+
					"&company.mob="+mobile+"&company.tel="+tel+
			        "&company.serviceTel="+serviceTel+"&company.email="+email;
			// Signing comes first and encryption is applied to the signed result. The encrypted
			// value is what goes out as "key".
			String signed=RequestSigner.getInstance().sign(signText);
			try{
				Log.i("TAG", "st====" + signText);
				Log.i("TAG", "str====" + signed);
				String key=RequestSigner.getInstance().encrypt(signed);
				final String url=String.format("https://channel-service.example/channel/savechannel.html");
				
				Log.i("TAG", "str====" + signed);
				
			    params.put("company.name",companyName );
			    // Concatenating with "" turns a null channelId into the four-letter string "null"
			    // rather than a null map value.
			    params.put("channelId", channelId+"");
			    params.put("company.types", types+"");
			    params.put("company.orgaCode", orgaCode);
			    params.put("company.businessLicence", businessLicence);
			    params.put("company.region", regionId);
			    params.put("company.id", companyId);
			    params.put("company.contact", contactName);
			    params.put("company.mob", mobile);
			    params.put("company.tel", tel);
			    params.put("company.serviceTel", serviceTel);
			    params.put("company.email", email);
			    params.put("key", key);
				Log.i("TAG", "url=" + url);
				// The handler only acts on messages whose what equals REQUEST_TYPE_TEXT, the same
				// value passed here.
				new HttpRequestTask(this, handler).post(params, url, REQUEST_TYPE_TEXT, cookie);
			}catch(Exception e){
				// Any failure in encrypting or posting is only printed, so the user sees no
				// feedback.
				e.printStackTrace();
			}
			
		}
		
	}
	private static final int REQUEST_TYPE_TEXT = 201;
	/**
	 * Created during construction on the main thread, so handleMessage runs there and can show a
	 * Toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Log.i("","jsonss===="+msg.what);
			Log.i("","REQUEST_TYPE_TEXT====201");
			// msg.obj is dereferenced before what is checked, so every message delivered here must
			// carry a non-null obj.
			Log.i("","jsonss===="+msg.obj.toString());
			switch (msg.what) {
			case REQUEST_TYPE_TEXT:
				// The cast requires the task to deliver the response body as a String.
				String data = (String) msg.obj;
				Toast.makeText(AddChanndl1Activity.this, data, Toast.LENGTH_LONG)
				.show();
				break;

			default:
				break;
			}
		};
	};
}
