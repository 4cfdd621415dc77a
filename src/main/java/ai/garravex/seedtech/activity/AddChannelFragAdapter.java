/*
 * Collects a new channel dealer's name and level, posts the name with a signed key, and opens the
 * next screen chosen by the server's reply. onCreate reads the cookie and index extras, and
 * initViews wires the level toggles, the close icon and the OK button. The OK handler checks the
 * name and calls submitChannelName. That request's reply comes back to handler as message 201 and
 * goes to handleResponse. The level in channelLv, set by the toggles, is passed on with the cookie
 * and index to whichever screen follows.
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
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.apache.commons.codec.digest.DigestUtils;

import java.util.HashMap;
import java.util.Map;

public class AddChannelFragAdapter extends Activity implements
		OnClickListener {

	private EditText nameEditText;
	private LinearLayout firstChannelLayout;
	private LinearLayout notFirstChannelLayout;
	private ImageView closeImage;
	private ImageView firstChannelImage;
	private ImageView notFirstChannelImage;
	private Button okButton;
	/**
	 * Holds "0" for the first-level choice and "1" for the other; initViews sets "0", so a form
	 * left untouched submits as first level.
	 */
	private String channelLv = "";
	private String cookie;
	private String index;
	/**
	 * One map is reused by every submit, and each call overwrites the same two keys.
	 */
	private Map<String, String> params = new HashMap<String, String>();

	/**
	 * Built on the main thread, so handleMessage runs there and may update views; what 201 matches
	 * the request code passed in submitChannelName.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 201) {
				String reply = (String) msg.obj;
				handleResponse(reply);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, as the platform requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_add_channel_frag_adapter);
		Intent intent=getIntent();
		cookie=intent.getStringExtra("cookie");
		index=intent.getStringExtra("index");
		initViews();
	}

	private void initViews() {
		//注册activity
		ExitApplication.getInstance().registerActivity(this);

		nameEditText = (EditText) findViewById(R.id.aadd_name_etqd);

		firstChannelLayout = (LinearLayout) findViewById(R.id.ais_first_channel);
		notFirstChannelLayout = (LinearLayout) findViewById(R.id.aisnot_first_channel);
		closeImage = (ImageView) findViewById(R.id.all_iv);

		firstChannelLayout.setOnClickListener(this);
		notFirstChannelLayout.setOnClickListener(this);
		firstChannelImage = (ImageView) findViewById(R.id.ais_first_channel_image);
		notFirstChannelImage = (ImageView) findViewById(R.id.aisnot_first_channel_image);
		channelLv = "0";

		closeImage.setOnClickListener(this);

		okButton = (Button) findViewById(R.id.aadd_ok_btnqd);
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String name=nameEditText.getText().toString().trim();
        		// Only a name equal to exactly one backquote or one apostrophe is rejected here,
        		// and the field is then cleared; a name such as a'b still passes.
        		if(name.equals("`")){
        			new AlertHelper(
        					AddChannelFragAdapter.this)
							.setMessage("渠道商名称由字母，汉字或数字组成！")
							.setTitle("添加失败！").show();
        			nameEditText.setText("");
        		}else if(name.equals("'")){
        			new AlertHelper(
        					AddChannelFragAdapter.this)
							.setMessage("渠道商名称由字母，汉字或数字组成！")
							.setTitle("添加失败！").show();
            			nameEditText.setText("");
        		}else{
        			
				// The name is already trimmed, so one made only of spaces counts as empty and
				// nothing is sent.
				if (TextUtils.isEmpty(name)) {
					new AlertHelper(AddChannelFragAdapter.this)
							.setTitle("渠道商名称不能为空！").show();
				} else {

					submitChannelName(name);

				}}
			}
		});
	}

	private void handleResponse(String reply) {
		if ("nologin".equals(reply)) {
			//显示session过期提示
			SessionHelper.showExpiredDialog(AddChannelFragAdapter.this);
		} else if ("403".equals(reply)) {
			new AlertHelper(AddChannelFragAdapter.this)
					.setTitle("对不起，您没有权限！").show();
		} else if ("error".equals(reply)) {
			new AlertHelper(AddChannelFragAdapter.this)
					.setTitle("输入有误，请重新输入！").show();
		} else if ("nochannel".equals(reply)) {
			// Read again from the field without trim, so surrounding spaces reach the next screen
			// even though they were not submitted.
			String name=nameEditText.getText().toString();
			Intent intent = new Intent(AddChannelFragAdapter.this,
					NoChannelActivity.class);
			intent.putExtra("cookie", cookie);
			 intent.putExtra("name", name);
			intent.putExtra("id", "0");

			intent.putExtra("index", index);
			intent.putExtra("channelLv", channelLv);
			
			startActivity(intent);
			finish();
		} else {
			// Any reply not matched above is taken as the channel data and passed on as the json
			// extra.
			Intent intent = new Intent(AddChannelFragAdapter.this,
					ChannelAuthorizationActivity.class);
			intent.putExtra("channelLv", channelLv);
			intent.putExtra("cookie", cookie);
			intent.putExtra("json", reply);
			intent.putExtra("index", index);
			startActivity(intent);
			finish();
		}
	}

	private void submitChannelName(String name) {
		// The key is RequestSigner's result for the MD5 hex of this exact string, e.g.
		// check_name=abc for the name abc.
		String data = "check_name=" + name;
		try {
			String encodeStr = DigestUtils.md5Hex(data);
			String key=RequestSigner.getInstance().encrypt(encodeStr);
			// With no format arguments, String.format returns the text unchanged.
			String url = String
					.format("https://api.shop.example/channel/addchannel.html");
			params.put("check_name", name);
			params.put("key", key);
			new HttpRequestTask(AddChannelFragAdapter.this, handler)
					.post(params, url, 201, cookie);
		} catch (Exception e) {
			// A failure here is only printed; no request goes out and the user sees no alert.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The two level rows act as a radio pair: each sets channelLv and swaps the two drawables
		// so that only the chosen row shows the selected image.
		switch (v.getId()) {
		// 1级
		case R.id.ais_first_channel:
			channelLv = "0";
			firstChannelImage.setImageResource(R.drawable.xz);
			notFirstChannelImage.setImageResource(R.drawable.xz01);
			break;
		// 非1级
		case R.id.aisnot_first_channel:
			channelLv = "1";
			firstChannelImage.setImageResource(R.drawable.xz01);
			notFirstChannelImage.setImageResource(R.drawable.xz);
			break;
		// 关闭当前activity
		case R.id.all_iv:
			finish();
			break;
		default:
			break;
		}
	}
}
