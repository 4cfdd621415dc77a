/*
 * Login screen that checks the entered account and password, sends a signed login request, and
 * opens MainActivity on success, plus an in-app update flow. onClick builds the request parameters
 * and posts them through HttpRequestTask, and the reply reaches handler as message 201 for
 * handleLoginResult. Message 206 carries version data to handleVersionInfo, which shows the update
 * dialog when the server version differs from the installed versionCode. Accepting the update
 * enqueues a DownloadManager download, feeds its progress to a dialog through a content observer,
 * and starts the package installer when the completion broadcast for that same download id
 * arrives.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.LoadingDialog;
import ai.garravex.seedtech.util.PreferenceUtil;
import ai.garravex.seedtech.util.RequestSigner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆界面 监听控件，弹出界面，
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	/**
	 * Backed by the private "users" file; the editor below writes the remembered account name into
	 * it.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;
	private CheckBox rememberCheckBox;
	private EditText nameInput;
	private EditText passwordInput;
	private LinearLayout loginButton;
	/**
	 * Captured on each click and read later by handleLoginResult, so it always reflects the most
	 * recent login attempt.
	 */
	private String account;
	private String password;
	private HttpRequestTask httpTask;
	private final String className = getClass().getName();
	private final int stateIdle = 0;
	private final int stateLoading = 1;
	private final int stateSuccess = 2;
	private final int stateFailed = 3;
	private final int stateCancelled = 4;
	private ProgressDialog progressDialog;
	/**
	 * Reused across clicks; each click overwrites the same three keys before posting.
	 */
	private Map<String, String> requestParams = new HashMap<String, String>();
	private Dialog loadingDialog;
	private DownloadManager downloadManager;
	/**
	 * These four fields are filled by handleVersionInfo; apkPackageName becomes the final path
	 * segment of the download address.
	 */
	private String apkPackageName = "";
	private String updateContent = "";
	private String updateTime = "";
	private String latestVersion = "";
	/**
	 * Set by enqueue and read by the observer to pick out this download's row.
	 */
	private long downloadId;

	protected void onUpdateRequired() {
		showUpdateDialog();
	}

	protected void showUpdateDialog() {
		new AlertDialog.Builder(this)
				.setTitle("版本更新")
				.setMessage("发现新的app版本，请及时更新")
				.setNegativeButton("暂不更新",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton("立即更新",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
								Log.e("--下载地址--->>>",
										"https://www.appvendor.example/app/" + apkPackageName);
								// apkPackageName is URI-encoded before being appended, so spaces
								// or reserved characters stay inside one path segment.
								DownloadManager.Request request = new DownloadManager.Request(
										Uri.parse("https://www.appvendor.example/app/"
												+ Uri.encode(apkPackageName)));
								request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
								request.setTitle("下载");
								request.setDescription("apk正在下载");
								// The APK is saved under a fixed name in the app-specific external
								// Downloads directory; the completion receiver rebuilds this exact
								// path.
								request.setDestinationInExternalFilesDir(
										LoginActivity.this,
										Environment.DIRECTORY_DOWNLOADS,
										"jiaogeyi.apk");
								downloadId = downloadManager.enqueue(request);
								DownloadProgressObserver dpo = new DownloadProgressObserver(
										null);
								// Registered on the downloads URI with descendants included, so it
								// is notified on any download change and filters by downloadId
								// itself.
								getContentResolver().registerContentObserver(
										Uri.parse("content://downloads/my_downloads"),
										true, dpo);
								registerDownloadReceiver(downloadId);
								dialog.dismiss();
								// A horizontal dialog defaults to a maximum of 100, so the
								// observer's whole-percent values can be set on it directly.
								progressDialog = new ProgressDialog(
										LoginActivity.this);
								progressDialog
										.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								progressDialog.setMessage("正在下载更新");
								progressDialog.show();
							}
						}).create().show();
	}

	class DownloadProgressObserver extends ContentObserver {

		public DownloadProgressObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadId);
			DownloadManager dm = (DownloadManager) LoginActivity.this
					.getSystemService(Context.DOWNLOAD_SERVICE);
			Cursor cursor = dm.query(query);
			if (cursor != null && cursor.moveToFirst()) {
				// 当前的下载进度
				final int columnTotalSizeBytes = cursor
						.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);

				final int columnBytesDownloadedSoFar = cursor
						.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

				float currentTotalSize = cursor.getInt(columnTotalSizeBytes);
				float soFarDownloadBytes = cursor
						.getInt(columnBytesDownloadedSoFar);

				// Example: 2,621,440 bytes received of 5,242,880 gives 0.5, floor(50.0) is 50 and
				// setProgress(50) is called; the dialog is dismissed once the value reaches 100.
				float downloadPercent = soFarDownloadBytes / currentTotalSize;

				float down = (float) Math.floor(downloadPercent * 100);

				progressDialog.setProgress((int) down);

				if (down == 100) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * The final downloadId is captured by the receiver, so completions of other downloads are
	 * ignored; a broadcast without the extra yields -1.
	 */
	private void registerDownloadReceiver(final long downloadId) {
		IntentFilter filter = new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				long downloadCompletedId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				if (downloadId == downloadCompletedId) {
					Intent installIntent = new Intent(Intent.ACTION_VIEW);

					// 与下载时 setDestinationInExternalFilesDir 的位置相同
					File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "jiaogeyi.apk");
					// From API 24 the installer is given a content URI from FileProvider, using
					// the authority packageName + ".fileprovider", together with a read grant
					// instead of a file URI.
					if (Build.VERSION.SDK_INT >= 24) {
						installIntent
								.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						Uri apkUri = FileProvider
								.getUriForFile(
										getApplication(),
										getApplication().getPackageName()
												+ ".fileprovider", file);
						installIntent.setDataAndType(apkUri,
								"application/vnd.android.package-archive");
					} else {
						installIntent.setDataAndType(Uri.fromFile(file),
								"application/vnd.android.package-archive");
					}
					// Needed because the activity is started from a broadcast receiver callback.
					installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(installIntent);
					Toast.makeText(LoginActivity.this, "ZZZZ", Toast.LENGTH_SHORT).show();
				}

			}
		}, filter);
	}

	/**
	 * Bound to the looper of the thread that constructs the activity; it dispatches 201 to the
	 * login handler, 206 to the version handler, shows a toast for 4, and ignores any other code.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String json;
			switch (msg.what) {
			case 201:

				json = (String) msg.obj;
				handleLoginResult(json);
				break;
			case 206:
				json = (String) msg.obj;
				Log.i("TAG", "json==" + json);
				handleVersionInfo(json);
				break;
			case 4:
				Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}

		}
	};

	private void handleVersionInfo(String json) {
		System.out.println();
		String dataString = "";
		JSONObject jsonObject;
		JSONObject dataObject;
		try {
			// The "data" field is itself a JSON string and is parsed a second time; if parsing
			// fails partway, the fields read so far keep their new values and the rest keep their
			// old ones.
			jsonObject = new JSONObject(json);
			dataString = jsonObject.getString("data");
			dataObject = new JSONObject(dataString);
			apkPackageName = dataObject.getString("packageName");
			updateContent = dataObject.getString("updateContent");
			updateTime = dataObject.getString("updateTime");
			latestVersion = dataObject.getString("version");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		PackageInfo pi = null;
		try {
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String currentVersion = pi.versionCode + "";
		try {
			// Compared as strings, so any difference triggers the dialog, whether higher or lower:
			// server "12" against installed 11 gives "12" versus "11".
			if (!latestVersion.equals(currentVersion)) {
				onUpdateRequired();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void handleLoginResult(String json) {
		// The loading dialog is closed first on every reply; an empty reply does nothing further.
		loadingDialog.cancel();
		AlertHelper alertHelper = null;
		if (!TextUtils.isEmpty(json)) {

			// These fixed strings mean failure; any other non-empty reply is treated as a
			// successful login.
			if ("passwordisfalse".equals(json)) {
				alertHelper = new AlertHelper(this);
				alertHelper.setMessage("密码错误").show();
			} else if ("error".equals(json)) {
				alertHelper = new AlertHelper(this);
				alertHelper.setMessage("输入有误，请重新输入").show();
			} else if ("noaccount".equals(json)) {
				alertHelper = new AlertHelper(this);
				alertHelper.setMessage("没有当前账号").show();
			} else if ("网络问题".equals(json)) {
				alertHelper = new AlertHelper(this);
				alertHelper.setMessage("网络问题").show();
			} else {
				// Storing an empty name makes restoreUsername skip prefilling on the next launch.
				if (rememberCheckBox.isChecked()) {
					preferencesEditor.putString("name", account);
					preferencesEditor.commit();
				} else {
					preferencesEditor.putString("name", "");
					preferencesEditor.commit();
				}

				String sessionId = "";
				try {
					JSONObject jsonObject = new JSONObject(json);
					// If the reply is not a JSON object, the exception is only logged and
					// navigation still proceeds.
					sessionId = jsonObject.optString("JSESSIONID");
					PreferenceUtil.writeValue(getApplicationContext(),
							"JSESSIONID", sessionId);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Intent intent = new Intent(this, MainActivity.class);

				// The whole reply is passed on as "funcs".
				intent.putExtra("funcs", json);
				intent.putExtra("username", account);
				startActivity(intent);
				// Finishing here removes the login screen from the back stack.
				this.finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		bindViews();

		// Must be set before restoreUsername, which reads from it.
		preferences = getSharedPreferences("users", MODE_PRIVATE);
		preferencesEditor = preferences.edit();

		restoreUsername();
	}

	private void restoreUsername() {
		String name = preferences.getString("name", "");
		// A saved name prefills the field and ticks the remember box, which keeps remembering
		// unless the user unticks it.
		if (!"".equals(name)) {
			nameInput.setText(name);
			rememberCheckBox.setChecked(true);
		}
	}

	private void bindViews() {
		loginButton = (LinearLayout) findViewById(R.id.name_btn);
		nameInput = (EditText) findViewById(R.id.name_et);
		passwordInput = (EditText) findViewById(R.id.pass_et);
		rememberCheckBox = (CheckBox) findViewById(R.id.login_cb);
		loginButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		account = nameInput.getText().toString();
		password = passwordInput.getText().toString();
		AlertHelper alertHelper;
		// Either empty field shows an alert and returns before any dialog or request is created.
		if (account == null || account.equals("")) {

			alertHelper = new AlertHelper(this);
			alertHelper.setMessage("请输入用户名").show();
			return;
		} else if (password == null || password.equals("")) {

			alertHelper = new AlertHelper(this);
			alertHelper.setMessage("请输入用户密码").show();
			return;
		}
		loadingDialog = LoadingDialog.createLoadingDialog(this, "正在登录");
		loadingDialog.show();

		try {

			// The key is built in three steps: encrypt the password, take the hex MD5 of
			// "account=<account>&password=<encrypted>", then encrypt that digest. The same
			// encrypted value must go into both the digest and the password parameter.
			String encryptedPassword = RequestSigner.getInstance().encrypt(password);
			String str = "account=" + account + "&password=" + encryptedPassword;
			String key1 = DigestUtils.md5Hex(str);

			String key = RequestSigner.getInstance().encrypt(key1);

			// With no format arguments, String.format returns the text unchanged.
			String url = String.format("https://portal.appvendor.example/system/usercheck.html");
			requestParams.put("account", account);
			requestParams.put("password", encryptedPassword);
			requestParams.put("key", key);
			Log.i("TAG", "format======" + url);
			httpTask = new HttpRequestTask(this, handler);
			// Request code 201 is the message code the handler routes to handleLoginResult.
			httpTask.post(requestParams, url, 201, "");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
