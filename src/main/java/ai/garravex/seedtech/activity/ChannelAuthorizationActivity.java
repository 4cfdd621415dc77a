/*
 * Shows a company record passed in as JSON and, on confirmation, posts a signed request that
 * registers it as a channel, possibly under a higher-level channel. initViews reads the cookie,
 * index, JSON and channel level from the launching intent, fills the text views through parseJson
 * and showInfo, and wires the buttons. At level "1" a higher channel must first be picked in
 * Contract_sosh_Activity, and onActivityResult stores its id and region. The server's reply comes
 * back through handler with code 201 into handleResponse, which either alerts or returns to
 * ChannelActivity with the original index.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.RequestSigner;
import ai.garravex.seedtech.util.SessionHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.codec.digest.DigestUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelAuthorizationActivity extends Activity implements OnClickListener{
	
 private TextView nameText,typeText,regionText,timeText,orgaCodeText,licenseText,contactText,phoneText,telText,addressText,emailText;
 private LinearLayout higherChannelLayout;
 private String cookie;
 private String json;
 /**
  * Not used here except to be passed back to ChannelActivity, both on back and after a successful
  * save.
  */
 private String index;
 
 private String address, businessLicence, contact, email, enableTime, companyId, mob, companyName, orgaCode, registerTime, tel,types, regionId,regionFullName;
 private Button okButton;
 private ImageView backButton;
 private TextView higherChannelText;
 private TextView higherChannelIdText;
 private TextView titleText;
 /**
  * Reused across confirm clicks; each click overwrites the same four keys.
  */
 private Map<String,String> params=new HashMap<String,String>();
 /**
  * Stays empty until a higher channel is picked, so the region check in the confirm handler is
  * skipped until then.
  */
 private String higherRegion="";
 /**
  * Created with the activity, so replies are handled on the main thread; only code 201, the one
  * given to HttpRequestTask.post, is acted on.
  */
 private Handler handler=new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what== 201) {
				String val = (String) msg.obj;
				handleResponse(val);
			}
		}

	};
 @Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.activity_channel_authorization);
	initViews();
}
/**
 * Level "1" makes the higher-channel row visible and requires a selection before saving; a missing
 * extra falls back to "0".
 */
private String channelLevel = "";


/**
 * "0" marks that no higher channel is chosen; confirm is refused at level 1 while it stays "0".
 */
private String higherChannelId = "0";

private void initViews() {
	higherChannelLayout = (LinearLayout) findViewById(R.id.channel_higher_channl);
	higherChannelLayout.setOnClickListener(this);
	higherChannelText = (TextView) findViewById(R.id.channel_higher_channler);
	higherChannelIdText = (TextView) findViewById(R.id.channel_higher_channler_id);
	nameText = (TextView)findViewById(R.id.channel_a_audit_name);
	typeText = (TextView)findViewById(R.id.channel_a_audit_tay);
	regionText = (TextView)findViewById(R.id.channel_a_audit_address);
	timeText = (TextView)findViewById(R.id.channel_a_audit_time);
	orgaCodeText = (TextView)findViewById(R.id.channel_a_audit_demo);
	licenseText = (TextView)findViewById(R.id.channel_a_audit_license);
	contactText = (TextView)findViewById(R.id.channel_a_audit_username);
	phoneText= (TextView)findViewById(R.id.channel_a_audit_phone);
	telText = (TextView)findViewById(R.id.channel_a_audit_mob);
	addressText = (TextView)findViewById(R.id.channel_a_audit_addre);
	emailText = (TextView)findViewById(R.id.channel_a_audit_email);
	okButton = (Button)findViewById(R.id.channel_a_audit_ok);
	backButton = (ImageView)findViewById(R.id.all_iv);
	
	Intent intent = getIntent();
	cookie = intent.getStringExtra("cookie");
	index = intent.getStringExtra("index");
	json= intent.getStringExtra("json");
	channelLevel = intent.getStringExtra("channelLv");
	if (channelLevel==null)
	{
		channelLevel = "0";
	}
	if (channelLevel.equals("1"))
	{
		higherChannelLayout.setVisibility(View.VISIBLE);
	}
	
	
	titleText = (TextView)findViewById(R.id.all_tv);
	titleText.setText("添加渠道商");
	// Must run after all findViewById calls, because showInfo writes straight into those views.
	parseJson();
	
	
	
	backButton.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Starts ChannelActivity anew with the stored index rather than only finishing this
			// screen.
			Intent intent = new Intent(ChannelAuthorizationActivity.this,ChannelActivity.class);
			intent.putExtra("index", index);
			startActivity(intent);
			finish();
		}
	});
	okButton.setOnClickListener(new OnClickListener() {
		private String regionPrefix = "";
		@Override
		public void onClick(View v) {
			if (channelLevel.equals("1") && higherChannelId.equals("0"))
			{
				new AlertHelper(ChannelAuthorizationActivity.this).setTitle("请选择一级渠道商").show();
				return;
			}
			
			
			// the channel must lie in the region of the selected higher-level channel
			if (higherRegion.length()>1)
			{
				// Compares the first two characters of the higher channel's region and this
				// company's region: "330100" and "330106" share "33" and pass, while "320100"
				// against "330106" fails and the shown higher-channel name is reset.
				regionPrefix = higherRegion.substring(0,2);
				String regionIdPrefix = regionId.substring(0,2);
				
				if (!regionPrefix.equals(regionIdPrefix))
				{
					new AlertHelper(ChannelAuthorizationActivity.this).setTitle("添加失败").setMessage("该渠道商不在上级渠道商的所属区域内").show();
					higherChannelText.setText("---请选择---");
					higherChannelIdText.setText("");
					return;
				}
			}
			
			
			
			try {
				
				
				
				// The same three values are posted as parameters; this joined text is hashed to
				// MD5 hex and then passed through RequestSigner.encrypt to make "key". Example: id
				// 15, region 330106, no higher channel gives
				// "company.id=15&company.region=330106&channelId=0".
				String signText="company.id="+companyId+"&company.region="+regionId+"&channelId="+higherChannelId;
				
				
					
				String signed=RequestSigner.getInstance().encrypt(DigestUtils.md5Hex(signText));
				
                
				String url = String.format("https://orders.example/channel/savechannel.html");
			    params.put("company.id", companyId);
				params.put("company.region",regionId);
				params.put("channelId", higherChannelId);
			    params.put("key", signed);
			    
				
				// Asynchronous; the reply reaches handler as a message with what 201, and the
				// cookie carries the session.
				new HttpRequestTask(
						ChannelAuthorizationActivity.this, handler).post(params, url,
						201, cookie);
			} catch (Exception e) {
				// Any failure while signing or posting is only printed, so the user sees no
				// message and nothing is sent.
				e.printStackTrace();
			}
		}
	});
}

private void parseJson() {
	try {
		// A JSONException on any key stops parsing there, leaving the later fields null; showInfo
		// still runs.
		JSONObject obj = new JSONObject(json);
		address=obj.getString("address");
		businessLicence=obj.getString("businessLicence");
		contact=obj.getString("contact");
		email=obj.getString("email");
		enableTime=obj.getString("enableTime");
		companyId=obj.getString("id");
		mob=obj.getString("mob");
		companyName=obj.getString("name");
		orgaCode=obj.getString("orgaCode");
		registerTime=obj.getString("registerTime");
		tel=obj.getString("tel");
		types=obj.getString("types");
		regionId=obj.getString("regionId");
		regionFullName=obj.getString("regionfullname");
		
	} catch (JSONException e) {
		e.printStackTrace();
	}
	
	

	showInfo();
}
private void showInfo() {
	nameText.setText(companyName);
	// "2" shows the channel label; any other value, null included, shows the retailer label.
	if ("2".equals(types)) {
		typeText.setText("渠道商");
	}else {
		typeText.setText("零售商");
	}
	regionText.setText(regionFullName);
	timeText.setText(registerTime);
	orgaCodeText.setText(orgaCode);
	
	licenseText.setText(businessLicence);
	contactText.setText(contact);
	phoneText.setText(mob);
	telText.setText(tel);
	addressText.setText(address);
	emailText.setText(email);
}
@Override
public void onClick(View v) {
	// Only the higher-channel row uses this listener; request code 2 is not checked when the
	// result comes back.
	if (v.getId()==R.id.channel_higher_channl)
	{	Intent intent = new Intent(this, Contract_sosh_Activity.class);
	intent.putExtra("cookie", cookie);
	intent.putExtra("order", "canal");
	intent.putExtra("searchForChannelHigher", "searchForChannelHigher");
	startActivityForResult(intent, 2);
	}

}
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// No data means the picker closed without a choice, so the earlier selection is kept;
	// resultCode is not checked, so any returned intent replaces name, id and region.
	if (data == null) {
		return;
	}
	String name= data.getStringExtra("name");
	String nameid= data.getStringExtra("nameid");
	higherRegion = data.getStringExtra("region");
	higherChannelText.setText(name);
	higherChannelId = nameid;
}

private void handleResponse(String val) {
	// The server replies with plain strings. Any reply not matched here counts as success and
	// returns to ChannelActivity with the same index; a failed request (网络问题) is not one.
	if ("nologin".equals(val)) {
		ExitApplication.getInstance().registerActivity(this);
		SessionHelper.showExpiredDialog(this);
	}
	else if("error".equals(val)){
		Toast.makeText(this, "输入有误，请重新输入", Toast.LENGTH_SHORT).show();
	}
	else if("网络问题".equals(val)){
		Toast.makeText(this, val, Toast.LENGTH_SHORT).show();
	}
	else if("您已经添加该渠道信息，不能重复添加。".equals(val)){
		new AlertHelper(this).setMessage("您已经添加该渠道信息，不能重复添加。").setTitle("添加失败").show();
	}
	else if("添加失败，该地区没有销售区域！".equals(val)){
		new AlertHelper(this).setTitle("添加失败，该地区没有销售区域！").show();
	}
	else if("添加失败，渠道名称已被使用！".equals(val)){
		new AlertHelper(this).setTitle("添加失败，渠道名称已被使用！").show();
	}
	
	else {
		Intent intent = new Intent(this, ChannelActivity.class);
		intent.putExtra("index",index);
		startActivity(intent);
		finish();
	}
}
}
