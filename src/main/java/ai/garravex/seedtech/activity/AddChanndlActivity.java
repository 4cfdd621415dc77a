/*
 * First step of adding a channel: the user types a name, which is posted with channelId and a
 * signed, encrypted key. Only the number of top-level keys in the JSON reply decides what follows.
 * A count other than 1 or 3 is treated as an existing company, and confirming passes the raw reply
 * to AddChanndl1Activity. A count of 1 or 3 offers to add a new one: NoChannelActivity when the
 * "id" extra is "0", otherwise NoChannel1Activity. The back icon restarts ChannelActivity with the
 * cookie and index.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.RequestSigner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增渠道商
 */
public class AddChanndlActivity extends Activity implements View.OnClickListener {

	private Button addButton;
	private TextView titleView;
	private EditText nameInput;
	private ImageView backView;
	/**
	 * channelId and parentId are both read from the same "id" extra, so they always hold the same
	 * value.
	 */
	private String cookie, channelId, index,address;
	private Map<String, String> params = new HashMap<String, String>();
	private HttpRequestTask request;
	/**
	 * Set in onCreate before any click can reach the handler that reads it.
	 */
	private Boolean isNewChannel;
	/**
	 * channelName is refreshed on every submit tap. regionId is only set by a reply with exactly
	 * three keys, so otherwise it keeps an earlier value or stays null.
	 */
	private String channelName,parentId,regionId;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_channdl);

		Intent intent = getIntent();
		cookie = intent.getStringExtra("cookie");
		index = intent.getStringExtra("index");
		address=intent.getStringExtra("address");
		channelId = intent.getStringExtra("id");
		parentId=intent.getStringExtra("id");
		//判断是否是新渠道商，如果是新渠道商，则传给NoChannel.Java；不是的话，则传给NoChannel1.java
		if ("0".equals(parentId)) {
			isNewChannel = true;
		}else {
			isNewChannel = false;
		}
		findViewById();
	}
	
	/**
	 * Overloads Activity.findViewById(int) by parameter list, so the calls inside with an id still
	 * reach the platform method.
	 */
	private void findViewById(){
		nameInput = (EditText) findViewById(R.id.addC_edittext);
		addButton = (Button) findViewById(R.id.addC_button);
		titleView = (TextView) findViewById(R.id.all_tv);
		backView = (ImageView) findViewById(R.id.all_iv);
		backView.setOnClickListener(this);
		titleView.setText("新增渠道商");
		addButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addC_button:// 查询渠道商信息
			channelName = nameInput.getText().toString();
			// Covers both a null and an empty name.
			if (TextUtils.isEmpty(channelName)) {
				Toast.makeText(AddChanndlActivity.this, "请输入渠道商名称", Toast.LENGTH_LONG).show();
				return;
			} else {
				try {
					String str = "channelId=" + channelId + "&check_name=" + channelName;
					// str is reused: first it holds the plain text, then its signature, then the
					// encrypted signature, which is sent as "key".
					str = RequestSigner.getInstance().sign(str);
					str = RequestSigner.getInstance().encrypt(str);
					final String url = String.format("https://channel-service.example/channel/addchannel.html");
					Log.i("TAG", "url=" + url);

					params.put("channelId", channelId);
					params.put("check_name", channelName);
					params.put("key", str);
					// A new task is created per tap; the field only keeps the latest one.
					request = new HttpRequestTask(AddChanndlActivity.this, handler);
					request.post(params, url, REQUEST_TYPE_TEXT, cookie);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.all_iv:// 返回键
			// Starts ChannelActivity explicitly instead of just finishing, forwarding the cookie
			// and index it was given.
			Intent intent = new Intent(AddChanndlActivity.this, ChannelActivity.class);
			intent.putExtra("cookie", cookie);
			intent.putExtra("index", index);
			startActivity(intent);
			this.finish();
			break;
		default:
			break;
		}
	}

	private static final int REQUEST_TYPE_TEXT = 201;
	 private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REQUEST_TYPE_TEXT:
				// Declared final so the confirm listener can forward this exact reply later.
				final String json = (String) msg.obj;
				try {
					JSONObject jsonObject=new JSONObject(json);
					Log.i("tag", "jsonObject.length()========="+jsonObject.length());
					// Only the key count is tested, never the key names. For example, replies with
					// 1 or 3 keys go to the else branch, while 2 or 5 keys show the
					// existing-company dialog.
					if (jsonObject.length()!=1&&jsonObject.length()!=3) {
						new AlertHelper(AddChanndlActivity.this).setTitle("渠道商已存在,请添加").setCancelText("否").setConfirmText("是").showCancelButton(true).setCancelClickListener(new AlertHelper.DialogClickListener() {
							
							@Override
							public void onClick(AlertHelper alert) {
								alert.dismiss();
								
							}
							
						}).setConfirmClickListener(new AlertHelper.DialogClickListener() {
							
							@Override
							public void onClick(AlertHelper alert) {
								alert.dismiss();
								Intent intent=new Intent(AddChanndlActivity.this,AddChanndl1Activity.class);
								intent.putExtra("cookie", cookie);
								// The whole reply is forwarded; AddChanndl1Activity reads each
								// company field out of it.
								intent.putExtra("json", json);
								intent.putExtra("channelId", channelId);
								startActivity(intent);
								// Finishing here removes this screen from the back stack, so back
								// from the next screen skips it.
								AddChanndlActivity.this.finish();
							}
						}).show();
					} else {
						if (jsonObject.length()==3) {
							// A three-key reply without "regionId" throws here, and no dialog is
							// shown.
							regionId=jsonObject.getString("regionId");
						}	
						new AlertHelper(AddChanndlActivity.this).setTitle("未找到渠道商, 是否添加？")
						.setCancelText("否").setConfirmText("是").showCancelButton(true)
						.setCancelClickListener(new AlertHelper.DialogClickListener() {
							@Override
							public void onClick(AlertHelper alert) {
								alert.dismiss();
							}
						}).setConfirmClickListener(new AlertHelper.DialogClickListener() {

							@Override
							public void onClick(AlertHelper alert) {
								alert.dismiss();
								if (isNewChannel) {//如果是新渠道商
									Intent intent = new Intent(AddChanndlActivity.this, NoChannelActivity.class);
									intent.putExtra("search", "search");
									intent.putExtra("index", index);
									// In this branch parentId is already "0", so the fixed value
									// matches it.
									intent.putExtra("id", "0");
									intent.putExtra("cookie", cookie);
									intent.putExtra("name", channelName);
									intent.putExtra("title1", "名称查询:");
									intent.putExtra("title2", "地域查询:");
									startActivity(intent);
									AddChanndlActivity.this.finish();
								} else {
									Intent intent = new Intent(AddChanndlActivity.this,NoChannel1Activity.class);
									intent.putExtra("search", "search");
									intent.putExtra("index", index);
									intent.putExtra("address", address);
									intent.putExtra("id", parentId);
									// If the reply had a single key, this forwards whatever
									// regionId held before, possibly null.
									intent.putExtra("ids", regionId);
									intent.putExtra("cookie", cookie);
									intent.putExtra("name", channelName);
									intent.putExtra("title1", "名称查询:");
									intent.putExtra("title2", "地域查询:");
									startActivity(intent);
									AddChanndlActivity.this.finish();
								}

							}
						}).show();
					}
				} catch (JSONException e) {
					// A reply that is not a JSON object ends here with no dialog.
					e.printStackTrace();
				}
				
				break;
			default:
				break;
			}
		};
	};
}
