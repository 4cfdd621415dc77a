/*
 * Runs the home screen. After the layout is set, initViews binds eight image buttons, gives them
 * their starting icons, makes this activity their click listener, and then calls readIntentExtras
 * to take the session id from the "funcs" JSON extra. Each navigation tap starts another screen
 * with the session id under "index" and swaps icons, so the tapped button shows its drawable
 * ending in 01 and the others show their plain ones. Back and logoff both go through
 * showConfirmDialog. A confirmed logoff posts a signed request whose reply comes back to
 * resultHandler with what 201, and a reply of "success" opens the login screen.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.bean.OrderAllList;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.RequestSigner;
import ai.garravex.seedtech.util.RequestSigner2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;

import org.apache.commons.codec.digest.DigestUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ImageView logoffBtn;
	private ImageView channelBtn;
	private ImageView commodityBtn;
	private ImageView customerBtn;
	private ImageView orderBtn;
	private ImageView logoffUser;
	private ImageView statisticsBtn;
	private ImageView promotionBtn;
	/**
	 * Form fields for the logoff post. Both keys are written on every logoff, so a repeated post
	 * replaces the earlier values instead of adding entries.
	 */
	private Map<String, String> tempParams = new HashMap<String, String>();
	/**
	 * onItemClick indexes this list by the tapped row position, so it must hold an entry for every
	 * row the list shows.
	 */
	private List<OrderAllList> orders;
	private String sessionKey = "";
	private String pendingUrl = "";
	private String lastError = "";
	private String cachedToken = "";
	private String cachedName = "";
	private String pageIndex = "1";
	private Boolean isOnline = true;
	/**
	 * Set to true each time a confirmation dialog opens, and never cleared on cancel.
	 * resultHandler opens the login screen only while it is true.
	 */
	private boolean exitPending;
	/**
	 * Read from the JSESSIONID key of the "funcs" JSON. If parsing fails it stays null, the next
	 * screens receive null, and "JSESSIONID=null" is sent as the cookie.
	 */
	private String sessionId;
	/**
	 * Taken from the "username" extra and passed on to SystemActivity under the key "userName",
	 * which has a different case.
	 */
	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, otherwise it
		// throws at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// Must run after setContentView, because findViewById only finds views in the inflated
		// layout.
		initViews();
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		// Registration happens before the JSON parse, so it still takes place when funcs is
		// malformed.
		ExitApplication.getInstance().registerActivity(this);
		String funcs = intent.getStringExtra("funcs");
		this.userName =intent.getStringExtra("username");
		// funcs carries the session id, so its content is not logged
		Log.i("TAG", "funcs received");
		try {
			// A missing JSESSIONID key, or text that is not a JSON object, throws JSONException.
			// The exception is only printed, which leaves sessionId unset.
			JSONObject object = new JSONObject(funcs);
			sessionId = object.getString("JSESSIONID");

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void initViews() {
		logoffBtn = (ImageView) findViewById(R.id.main_logoff_btn);
		channelBtn = (ImageView) findViewById(R.id.main_channel_btn);
		commodityBtn = (ImageView) findViewById(R.id.main_commodity_btn);
		customerBtn = (ImageView) findViewById(R.id.main_customer_btn);
		orderBtn = (ImageView) findViewById(R.id.main_order_btn);
		logoffUser = (ImageView) findViewById(R.id.main_logoff_user);
		promotionBtn = (ImageView) findViewById(R.id.main_promotion_btn);
		statisticsBtn = (ImageView) findViewById(R.id.main_statistics_btn);
		// The starting icons match the state after a commodity tap: commodity shows spcx01 and
		// every other button shows its plain drawable.
		commodityBtn.setImageDrawable(MainActivity.this.getResources()
				.getDrawable(R.drawable.spcx01));
		orderBtn.setImageDrawable(MainActivity.this.getResources().getDrawable(
				R.drawable.ddgl));
		customerBtn.setImageDrawable(MainActivity.this.getResources()
				.getDrawable(R.drawable.khg));
		channelBtn.setImageDrawable(MainActivity.this.getResources()
				.getDrawable(R.drawable.qdgl));
		statisticsBtn.setImageDrawable(MainActivity.this.getResources()
				.getDrawable(R.drawable.tjfx));
		promotionBtn.setImageDrawable(MainActivity.this.getResources()
				.getDrawable(R.drawable.cxhd));
		channelBtn.setOnClickListener(this);
		commodityBtn.setOnClickListener(this);
		customerBtn.setOnClickListener(this);
		orderBtn.setOnClickListener(this);
		logoffBtn.setOnClickListener(this);
		logoffUser.setOnClickListener(this);
		statisticsBtn.setOnClickListener(this);
		promotionBtn.setOnClickListener(this);
		readIntentExtras();
	}

	@Override
	public void onClick(View v) {
		// Each navigation case starts its screen first and then resets all six icons, so exactly
		// one icon carries the 01 form afterwards.
		switch (v.getId()) {
		case R.id.main_commodity_btn:
			Intent commodityIntent = new Intent(MainActivity.this,
					Commdity1Activity.class);
			// Every screen opened from here gets the session id under the key "index" and not
			// under a session-named key.
			commodityIntent.putExtra("index", sessionId);
			MainActivity.this.startActivity(commodityIntent);
			commodityBtn.setImageDrawable(MainActivity.this.getResources()
					.getDrawable(R.drawable.spcx01));
			orderBtn.setImageDrawable(MainActivity.this.getResources()
					.getDrawable(R.drawable.ddgl));
			customerBtn.setImageDrawable(MainActivity.this.getResources()
					.getDrawable(R.drawable.khg));
			channelBtn.setImageDrawable(MainActivity.this.getResources()
					.getDrawable(R.drawable.qdgl));
			statisticsBtn.setImageDrawable(MainActivity.this.getResources()
					.getDrawable(R.drawable.tjfx));
			promotionBtn.setImageDrawable(MainActivity.this.getResources()
					.getDrawable(R.drawable.cxhd));
			break;
		case R.id.main_customer_btn:
			Intent customerIntent = new Intent(MainActivity.this,
					CustomerActivity.class);
			customerIntent.putExtra("index", sessionId);
			MainActivity.this.startActivity(customerIntent);
			commodityBtn.setImageDrawable(MainActivity.this.getResources()
					.getDrawable(R.drawable.spcx));
			orderBtn.setImageDrawable(MainActivity.this.getResources()
					.getDrawable(R.drawable.ddgl));
			customerBtn.setImageDrawable(MainActivity.this.getResources()
					.getDrawable(R.drawable.khgl01));
			channelBtn.setImageDrawable(MainActivity.this.getResources()
					.getDrawable(R.drawable.qdgl));
			statisticsBtn.setImageDrawable(MainActivity.this.getResources()
					.getDrawable(R.drawable.tjfx));
			promotionBtn.setImageDrawable(MainActivity.this.getResources()
					.getDrawable(R.drawable.cxhd));
			break;
		case R.id.main_order_btn:
			Intent orderIntent = new Intent(MainActivity.this,
					OrderActivity.class);
			orderIntent.putExtra("index", sessionId);
			// Only OrderActivity receives the extra "count", fixed at 3.
			orderIntent.putExtra("count", 3);
			MainActivity.this.startActivity(orderIntent);
			commodityBtn.setImageDrawable(MainActivity.this.getResources()
					.getDrawable(R.drawable.spcx));
			orderBtn.setImageDrawable(MainActivity.this.getResources()
					.getDrawable(R.drawable.ddgl01));
			customerBtn.setImageDrawable(MainActivity.this.getResources()
					.getDrawable(R.drawable.khg));
			channelBtn.setImageDrawable(MainActivity.this.getResources()
					.getDrawable(R.drawable.qdgl));
			statisticsBtn.setImageDrawable(MainActivity.this.getResources()
					.getDrawable(R.drawable.tjfx));
			promotionBtn.setImageDrawable(MainActivity.this.getResources()
					.getDrawable(R.drawable.cxhd));
			break;
		case R.id.main_channel_btn:
			Intent channelIntent = new Intent(MainActivity.this,
					ChannelActivity.class);
			channelIntent.putExtra("index", sessionId);
			MainActivity.this.startActivity(channelIntent);
			commodityBtn.setImageDrawable(MainActivity.this.getResources()
					.getDrawable(R.drawable.spcx));
			orderBtn.setImageDrawable(MainActivity.this.getResources()
					.getDrawable(R.drawable.ddgl));
			customerBtn.setImageDrawable(MainActivity.this.getResources()
					.getDrawable(R.drawable.khg));
			channelBtn.setImageDrawable(MainActivity.this.getResources()
					.getDrawable(R.drawable.qdgl01));
			statisticsBtn.setImageDrawable(MainActivity.this.getResources()
					.getDrawable(R.drawable.tjfx));
			promotionBtn.setImageDrawable(MainActivity.this.getResources()
					.getDrawable(R.drawable.cxhd));
			break;
		case R.id.main_logoff_btn:
			// The prompt text also chooses the action. showConfirmDialog compares it to the exit
			// prompt, so any other text is handled as a logoff.
			showConfirmDialog("确定要注销吗？");
			break;
		case R.id.main_promotion_btn:
			// Promotion and statistics only move the icon selection and show a notice through
			// AlertHelper. No screen is started for them.
			commodityBtn.setImageDrawable(MainActivity.this.getResources()
					.getDrawable(R.drawable.spcx));
			orderBtn.setImageDrawable(MainActivity.this.getResources()
					.getDrawable(R.drawable.ddgl));
			customerBtn.setImageDrawable(MainActivity.this.getResources()
					.getDrawable(R.drawable.khg));
			channelBtn.setImageDrawable(MainActivity.this.getResources()
					.getDrawable(R.drawable.qdgl));
			statisticsBtn.setImageDrawable(MainActivity.this.getResources()
					.getDrawable(R.drawable.tjfx));
			promotionBtn.setImageDrawable(MainActivity.this.getResources()
					.getDrawable(R.drawable.cxhd01));
			new AlertHelper(MainActivity.this).setMessage("暂未开通").show();
			break;

		case R.id.main_statistics_btn:
			commodityBtn.setImageDrawable(MainActivity.this.getResources()
					.getDrawable(R.drawable.spcx));
			orderBtn.setImageDrawable(MainActivity.this.getResources()
					.getDrawable(R.drawable.ddgl));
			customerBtn.setImageDrawable(MainActivity.this.getResources()
					.getDrawable(R.drawable.khg));
			channelBtn.setImageDrawable(MainActivity.this.getResources()
					.getDrawable(R.drawable.qdgl));
			statisticsBtn.setImageDrawable(MainActivity.this.getResources()
					.getDrawable(R.drawable.tjfx01));
			promotionBtn.setImageDrawable(MainActivity.this.getResources()
					.getDrawable(R.drawable.cxhd));
			new AlertHelper(MainActivity.this).setMessage("暂未开通").show();
			break;
		// Opens SystemActivity with the session id and user name and leaves the icons unchanged.
		case R.id.main_logoff_user:			
			Intent systemIntent = new Intent(MainActivity.this,
					SystemActivity.class);
			systemIntent.putExtra("index", sessionId);	
			systemIntent.putExtra("userName", userName);	
			MainActivity.this.startActivity(systemIntent);
			
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the exit prompt and is consumed, so the default handling does not finish the
		// screen before the prompt is answered. Other keys go on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back shows the exit prompt and is consumed, so the default handling does not close
			// the screen before the prompt is answered. Other keys fall through to the default
			// handling.
			showConfirmDialog("确定要退出吗？");
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * The positive button finishes the activity when the message is the exit prompt; for any other
	 * message it dismisses the dialog and posts the logoff request. The negative button only
	 * dismisses. The logoff result is handled asynchronously by resultHandler.
	 */
	private void showConfirmDialog(final String message) {
		exitPending = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setMessage(message);
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if ("确定要退出吗？".equals(message)) {
					MainActivity.this.finish();

				} else {
					dialog.dismiss();

					// The key sent is the MD5 hex of "Exit", encrypted by the RequestSigner
					// singleton. It travels next to the plain "tempkey" value that it was made
					// from.
					String digest = DigestUtils.md5Hex("Exit");

					try {
						String key = RequestSigner.getInstance().encrypt(digest);
						final String url = String.format("https://shop.example/system/userout.html");
						tempParams.put("tempkey", "Exit");
						tempParams.put("key", key);
						HttpRequestTask request = new HttpRequestTask(MainActivity.this,
								resultHandler);
						// The code 201 comes back as msg.what in resultHandler, and the last
						// argument is sent as the cookie that ties the request to this session.
						request.post(tempParams, url, 201, "JSESSIONID="
								+ sessionId);
					} catch (Exception e) {
						// A failure while signing or posting is only printed. No message reaches
						// resultHandler, so the user stays on this screen.
						e.printStackTrace();
					}

				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * The field initializer runs on the main thread while the activity is built, so the
	 * no-argument Handler is bound to the main looper and handleMessage runs on the UI thread.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 201:
				String reply = (String) msg.obj;
				// Only the exact reply "success" has any effect. Any other reply, including null,
				// is ignored without a message to the user.
				if ("success".equals(reply)) {
					if (exitPending) {
						Intent intent = new Intent(MainActivity.this,
								LoginActivity.class);
						MainActivity.this.startActivity(intent);
					}
				}
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long arg3) {
		// The position from the list is used directly as the index into orders.
		String id = orders.get(position).getId();
		String strUrl = String.format("https://shop.example/order/coshow.html", id,
				RequestSigner2.convert(id, "YOUR_SIGN_SECRET"));
		// The detail screen receives the URL, the session cookie string and the fixed order type
		// "canal_WW".
		Intent intent = new Intent(this, OrderInfoActivity.class);
		intent.putExtra("url", strUrl);
		intent.putExtra("cookie", "JSESSIONID=" + sessionId);
		intent.putExtra("ordertype", "canal_WW");
		this.startActivity(intent);

	}
}
