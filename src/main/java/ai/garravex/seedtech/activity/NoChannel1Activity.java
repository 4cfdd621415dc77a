/*
 * Screen for adding a channel dealer: it collects company details, lets the user pick second- and
 * third-level regions from lists the server sends, can have the user pick a higher-level channel
 * in another activity, and posts a signed form. Region lookups and the save request both go
 * through HttpRequestTask with message code 201, so every reply reaches handleResponse, which
 * tells known status strings apart from a JSON region array. Views are bound on the first window
 * focus. The level, nextLevel and selectedIds fields carry a region choice from the click, through
 * the server reply, to the item the user picks.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.adapter.AddressOptionAdapter;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.bean.NoCustomer;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.LoadingDialog;
import ai.garravex.seedtech.util.RequestSigner;
import ai.garravex.seedtech.util.SessionHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.apache.commons.codec.digest.DigestUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoChannel1Activity extends Activity implements Handler.Callback, View.OnClickListener {
	
	
	/**
	 * Read from channelParent in initViews and reused as the width of every popup that initPopup
	 * builds.
	 */
	private int popupWidth;// 自定义显示地区名数据信息PopWindown宽度;
	private AddressOptionAdapter regionAdapter = null;
	private PopupWindow popupWindow = null;
	private ArrayList<NoCustomer> regionList = new ArrayList<NoCustomer>();
	private ListView listView = null;
	private Handler handler;
	private boolean initialized = false;// 控件是否已初始化
	private int companyType = 2;// 账户类型
	/**
	 * Selects the anchor in showPopup (0, 1 or 2); onClick sets it before each region request.
	 */
	private int level = 0;// 当前选择的选项
	/**
	 * Key in selectedIds under which the next picked item's id is stored; handleMessage increments
	 * it after each pick.
	 */
	private int nextLevel = 1;// 下一级选项
	private LinearLayout channelParent, channelParent1, channelParent2,higherChannelLayout;// 选择各级地址区域父部件
	private TextView addressView, secondLevelView, thirdLevelView,higherChannelText,higherChannelId,allTitle;// 选择各级地址区域文本框部件
	private String parentId;// 地址
	/**
	 * Starts as the "ids" extra and is replaced by each picked item's id, so the value at submit
	 * time is the last region picked, sent as company.region.
	 */
	private String parentId2;// 当前选择的区域编号
	private Button submitButton;// 提交按钮
	private EditText codeEdit, emailEdit, licenseEdit, mobEdit, nameEdit, contactEdit, phoneEdit,serviceTelEdit; // 各输入框
	private String channelLv = "";// 渠道商级别
	private boolean busy = false;
	/**
	 * Kept across submits; each submit overwrites the same keys before posting.
	 */
	private Map<String, String> requestParams = new HashMap<String, String>();
	private ImageView allIcon;
	int channelId = 0;
	private String companyId,cookie,region,index;
	
	private String name;
	private String remark;
	/**
	 * Maps a level key to a region id; key 2 is written when a second-level item is picked and
	 * read when the third-level area is clicked.
	 */
	private HashMap <Integer, String> selectedIds = new HashMap <Integer, String>();
	private boolean isHigherLevel = false; //标志是否新建上级渠道商
	private Map<String, String> regionParams = new HashMap<String, String>();
	private String selectedRegion; // 选择的区域
	private Dialog loadingDialog;
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_channel1);
	}
	
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The loop body runs once. It waits for window focus because channelParent must be laid
		// out before getWidth returns a non-zero width.
		while (!initialized) {
			initViews();// 控件初始化
			initialized = true;
		}
	}
	
	/**
	 * 控件初始化
	 */
	private void initViews(){
		handler = new Handler(NoChannel1Activity.this);
		channelParent = (LinearLayout) findViewById(R.id.channel_parent);
		channelParent1 = (LinearLayout) findViewById(R.id.channel_parent1);
		channelParent2 = (LinearLayout) findViewById(R.id.channel_parent2);
		higherChannelLayout = (LinearLayout) findViewById(R.id.higher_channel);
		higherChannelLayout.setOnClickListener(this);
		channelParent.setOnClickListener(this);
		channelParent1.setOnClickListener(this);
		channelParent2.setOnClickListener(this);

		higherChannelText = (TextView) findViewById(R.id.higher_channel_text);
		higherChannelId = (TextView) findViewById(R.id.higher_channel_id);
		addressView = (TextView) findViewById(R.id.edit_text);
		secondLevelView = (TextView) findViewById(R.id.edit_text1);
		thirdLevelView = (TextView) findViewById(R.id.edit_text2);
		codeEdit = (EditText) findViewById(R.id.no_channel_code);
		submitButton = (Button) findViewById(R.id.no_channel_btn);
		emailEdit = (EditText) findViewById(R.id.no_channel_email);
		licenseEdit = (EditText) findViewById(R.id.no_channel_license);
		mobEdit = (EditText) findViewById(R.id.no_channel_mob);
		nameEdit = (EditText) findViewById(R.id.no_channel_name);
		contactEdit = (EditText) findViewById(R.id.no_channel_names);
		phoneEdit = (EditText) findViewById(R.id.no_channel_phone);
		serviceTelEdit=(EditText)findViewById(R.id.serviceTel);
		allTitle = (TextView) findViewById(R.id.all_tv);
		allTitle.setText("新增渠道商");
		allIcon=(ImageView)findViewById(R.id.all_iv);
		Intent intent = getIntent();
		cookie = intent.getStringExtra("cookie");
		index = intent.getStringExtra("index");
		companyId = intent.getStringExtra("id");
		parentId = intent.getStringExtra("address");
		name = intent.getStringExtra("name");
		parentId2=intent.getStringExtra("ids"); 
		// Key 0 holds the region id passed in by the caller, or at level 1 the province of the
		// picked higher channel; the second-level click loads its children.
		selectedIds.put(0, parentId2);
		addressView.setText(parentId);
		nameEdit.setText(name);
		
		channelLv = intent.getStringExtra("channelLv");
		
		// A missing extra counts as "0", so the equals check below cannot throw.
		if(channelLv==null){
			channelLv="0";
		}
		// At level "1" the address stays a placeholder until a higher channel is chosen;
		// onActivityResult then replaces it with that channel's remark.
		if(channelLv.equals("1")){
				higherChannelLayout.setVisibility(View.VISIBLE);
				addressView.setText("---请先选择上级渠道商---");
				isHigherLevel = true;
		}
		

		nameEdit.setText(name);
		popupWidth = channelParent.getWidth();// 自定义显示地址信息PopWindown宽度
		allIcon.setOnClickListener(this);
		submitButton.setOnClickListener(this);

	}

	/**
	 * 自定义显示地址信息弹出框
	 */
	private void initPopup() {
		View view = getLayoutInflater().inflate(R.layout.options, null);// 设置弹出框样式
		listView = (ListView) view.findViewById(R.id.list);
		regionAdapter = new AddressOptionAdapter(NoChannel1Activity.this, handler);
		regionAdapter.setAddresses(regionList);// 显示地址
		listView.setAdapter(regionAdapter);// 弹出框地址选项数据信息
		// The popup is built fresh after every region reply, so its list always reflects the
		// latest regionList.
		popupWindow = new PopupWindow(view, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);// 设置弹出框大小
		popupWindow.setOutsideTouchable(true);// 允许点击弹出框外部
		popupWindow.setBackgroundDrawable(new BitmapDrawable());// 为popupWindow设置背景图，重点!很重要!不设置可能没法在窗口外点击取消。
	}
	
	/**
	 * 显示弹出框
	 */
	public void showPopup(int individually) {
		// Only values 0 to 2 show the popup; level is only ever set to these in this class.
		switch (individually) {
		case 0:
			popupWindow.showAsDropDown(channelParent, 0, -3);// 弹出框显示位置
			break;
		case 1:
			popupWindow.showAsDropDown(channelParent1, 0, -3);// 弹出框显示位置
			break;
		case 2:
			popupWindow.showAsDropDown(channelParent2, 0, -3);// 弹出框显示位置
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取相应编号地址区域信息
	 * */
	private void loadRegions(String rid) {
		// Cleared before the request so the reply's items replace the previous level's list
		// instead of being appended to it.
		regionList.clear();
		try {

			String st = "sysRegion.parentId=" + rid;
			// The key is the MD5 hex of the exact text "sysRegion.parentId=<rid>", passed through
			// RequestSigner.encrypt, so it must be rebuilt for every rid.
			String str = RequestSigner.getInstance().encrypt(DigestUtils.md5Hex(st));
			String url = String.format("https://api.app.example/region/regiongetChildren.html", rid, str);
			regionParams.put("sysRegion.parentId", rid);
			regionParams.put("key", str);
			HttpRequestTask httpRequestTask = new HttpRequestTask(NoChannel1Activity.this, handler);
			// The reply comes back to handleMessage as message 201, the same code the save request
			// uses.
			httpRequestTask.post(regionParams, url, 201, cookie);
			loadingDialog = LoadingDialog.createLoadingDialog(NoChannel1Activity.this, "正在读取数据");
			loadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.all_iv:
			Intent intent=new Intent(this,ChannelActivity.class);
			intent.putExtra("index", index);
			startActivity(intent);
			finish();
			break;
		case R.id.higher_channel:// 选择上级渠道商，新的上级让已选的二、三级地址作废
			secondLevelView.setText("");
			thirdLevelView.setText("");
			Intent intent1 = new Intent(this, Contract_sosh_Activity.class);
			intent1.putExtra("cookie", cookie);
			intent1.putExtra("order", "canal");
			intent1.putExtra("searchForChannelHigher", "searchForChannelHigher");
			// Request code 2 is not checked in onActivityResult; any result carrying data is taken
			// as a picked higher channel.
			startActivityForResult(intent1, 2);
			break;
		case R.id.channel_parent1:// 二级地址选择区域，已选的三级随之作废
			secondLevelView.setText("");
			thirdLevelView.setText("");
			level = 1;
			nextLevel = 2;
			// Example: with key 0 holding "44", this loads the children of 44; picking one stores
			// its id under key 2 and moves nextLevel to 3.
			loadRegions(selectedIds.get(0));
			break;
		case R.id.channel_parent2:// 三级地址选择区域
			// Until a second-level region is shown, clicks on the third-level area do nothing.
			if(TextUtils.isEmpty(secondLevelView.getText().toString())){
				
			}else{
				thirdLevelView.setText("");
				selectedRegion = parentId2;
				level = 2;
				nextLevel = 3;
				// Loads children of the second-level pick; the chosen item is then stored under
				// key 3 and becomes parentId2.
				loadRegions(selectedIds.get(2));
			}
			break;
		case R.id.no_channel_btn:// 提交信息
			String channelName = nameEdit.getText().toString().trim();// 渠道商名称
			String contactName = contactEdit.getText().toString().trim();// 联系人
			String chaAddress=thirdLevelView.getText().toString();
			// Rejects both an empty third level and the placeholder text before any other field is
			// checked.
			if(chaAddress.equals("---请选择---") || chaAddress.equals("")){
				new AlertHelper(this).setTitle("请选择地址!").show();
				return;
			}
			String orgaCode = codeEdit.getText().toString().trim();// 组织机构代码
			String channelEmail = emailEdit.getText().toString().trim();// 邮箱
			String channelLicense = licenseEdit.getText().toString().trim();// 工商执照
			String channelMob = mobEdit.getText().toString().trim();// 联系电话
			String channelPhone = phoneEdit.getText().toString().trim();// 手机号码
			
			// Only the length is checked, so any 11 characters pass; a wrong length clears the
			// field.
			if(channelPhone.length()!=11){
				phoneEdit.setText("");
				new AlertHelper(this).setTitle("请正确输入11位手机号！").show();
				return;
			}
			String channelServiceTel=serviceTelEdit.getText().toString().trim();//渠道商服务电话
			// companyId must be a decimal integer string; parseInt runs outside the try block, so
			// a null or non-numeric value throws here.
			channelId=Integer.parseInt(companyId);
			// All eight fields must be non-empty; if any is empty, one generic alert is shown and
			// nothing is sent.
			if (!TextUtils.isEmpty(channelName) && !TextUtils.isEmpty(contactName) && !TextUtils.isEmpty(orgaCode) && !TextUtils.isEmpty(channelEmail) && !TextUtils.isEmpty(channelLicense)
						&& !TextUtils.isEmpty(channelMob) && !TextUtils.isEmpty(channelPhone) && !TextUtils.isEmpty(channelServiceTel)) {
				
				// The signature covers these values in exactly this order and joined with these
				// separators, so any change to a field, its name or its position changes the key.
				String signText ="company.name=" + channelName + "&channelId=" + channelId + "&company.types=" + companyType
						 + "&company.orgaCode=" + orgaCode + "&company.businessLicence=" + channelLicense
						 + "&company.id=" + companyId + "&company.region=" + parentId2 + "&company.contact=" + contactName + "&company.mob=" + channelPhone
						 + "&company.tel=" + channelMob + "&company.serviceTel=" + channelServiceTel + "&company.email=" + channelEmail;
				String signed = RequestSigner.getInstance().sign(signText);
				try {

					Log.i("TAG", "st====" + signText);
					Log.i("TAG", "str====" + signed);
					// The key sent is encrypt(sign(signText)); requestParams carries the same
					// values unsigned.
					String key = RequestSigner.getInstance().encrypt(signed);
					String url = String.format("https://api.app.example/channel/savechannel.html");
					Log.i("TAG", "str====" + signed);
					requestParams.put("company.name", channelName);
					requestParams.put("channelId", channelId + "");
					requestParams.put("company.types", companyType + "");
					requestParams.put("company.orgaCode", orgaCode);
					requestParams.put("company.businessLicence", channelLicense);
					requestParams.put("company.region", parentId2);// 地址编号
					requestParams.put("company.id", companyId);
					requestParams.put("company.contact", contactName);
					requestParams.put("company.mob", channelPhone);
					requestParams.put("company.tel", channelMob);// 联系电话
					requestParams.put("company.serviceTel", channelServiceTel);
					requestParams.put("company.email", channelEmail);
					requestParams.put("key", key);
					submitForm(requestParams, url);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				new AlertHelper(this).setTitle("请把未添加处填充完整！").show();
			}
			
			break;
		}
	}
	
	/**
	 * Shows a blocking dialog that handleMessage cancels when the 201 reply arrives.
	 */
	private void submitForm(Map<String, String> requestParams, String url) {
        Log.i("TAG", "url=" + url);
        loadingDialog = LoadingDialog.createLoadingDialog(NoChannel1Activity.this, "正在提交");
		loadingDialog.show();
		HttpRequestTask httpRequestTask = new HttpRequestTask(this, handler);
		httpRequestTask.post(requestParams, url, 201, cookie);

	}
	
	/**
	 * 弹出框消失
	 * */
	public void dismissPopup() {
		popupWindow.dismiss();
	}
	/**
	 * Any non-null result is used; requestCode and resultCode are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		// region must have at least two characters, or the substring call below throws.
		region = data.getStringExtra("region");
		remark = data.getStringExtra("remark");
		addressView.setText(remark);
		// 二级地址从上级渠道商所在的省份（地区编号前两位）往下选
		selectedIds.put(0, region.substring(0, 2));
		String regionName = data.getStringExtra("name");
		// This local shadows the int field channelId; replacing companyId makes the higher
		// channel's id the value submitted as both channelId and company.id.
		String channelId = data.getStringExtra("nameid");
		higherChannelText.setText(regionName);
		higherChannelId.setText(channelId);
		companyId = channelId;
		
	}

	@Override
	public boolean handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		
		switch (msg.what) {
		case 1:// 选中地址选项
				int selIndex = bundle.getInt("selIndex");
				// Fills the first empty view among the three, in order, so which level receives
				// the pick depends on what the user cleared earlier.
				if (TextUtils.isEmpty(addressView.getText().toString())) {
					addressView.setText(regionList.get(selIndex).getAddress());
				} else if (TextUtils.isEmpty(secondLevelView.getText().toString())) {
					secondLevelView.setText(regionList.get(selIndex).getAddress());
				} else if (TextUtils.isEmpty(thirdLevelView.getText().toString())) {
					thirdLevelView.setText(regionList.get(selIndex).getAddress());
				}
				parentId2 = regionList.get(selIndex).getId();
				// Example: after a second-level click nextLevel is 2; the pick is stored under key
				// 2 and nextLevel becomes 3, ready for the third-level click.
				selectedIds.put(nextLevel++, parentId2);
				regionAdapter.notifyDataSetChanged();// 刷新添加进去的是数据
				dismissPopup();
			break;
		case 201:
			String json = (String) msg.obj;
				Log.i("TAG", "jsonssss=" + json);
				// loadingDialog always holds the most recently created dialog, from either a
				// region load or a submit.
				loadingDialog.cancel();
			handleResponse(json);
			
			AlertHelper alertHelper = new AlertHelper(this);
			// After handling, every 201 reply, region lists included, is also shown verbatim as an
			// alert title.
			alertHelper.setTitle(json.toString()).show();
			break;
		}
		
		// Returning false lets the message continue through normal Handler dispatch.
		return false;
	}
	
	private void handleResponse(String responseString){
			// Status replies are matched against exact strings; any change in the server's text
			// falls through to the JSON branch.
			if ("nologin".equals(responseString)) {
				ExitApplication.getInstance().registerActivity(this);
				SessionHelper.showExpiredDialog(this);
			} else if ("403".equals(responseString)) {
				new AlertHelper(this).setTitle("对不起，您没有权限！").show();
			} else if ("error".equals(responseString)) {
			
				new AlertHelper(this).setTitle("输入有误，请重新输入！").show();
				
			} else if ("添加失败，渠道商手机号已被使用！".equals(responseString)) {
				new AlertHelper(this).setTitle("添加失败").setMessage("渠道商手机号已被使用!").show();
				
			} else if ("添加成功".equals(responseString)) {
				// On success the button is disabled and relabelled, then the activity returns to
				// ChannelActivity with the same index and finishes.
				submitButton.setText("提交成功");
				
				new AlertHelper(this).setTitle("添加成功！").show();
				submitButton.setBackgroundResource(R.drawable.button);
				submitButton.setClickable(false);
				Intent intent=new Intent(this,ChannelActivity.class);
				intent.putExtra("index", index);
				startActivity(intent);
				finish();
			} else if ("添加失败，渠道名称已被使用！".equals(responseString)) {
				
					new AlertHelper(this).setMessage("添加失败，渠道名称已被使用！").setTitle("输入有误").show();
			} else if ("添加失败，该地区没有销售区域！".equals(responseString)) {
				
					new AlertHelper(this).setMessage("添加失败，该地区没有销售区域！").setTitle("输入有误").show();
			} else {
				// Any other reply is treated as a JSON array of objects with "id" and "name", each
				// added to regionList as one option.
				JSONArray jsonArray = null;
				JSONObject object = null;
				try {
					jsonArray = new JSONArray(responseString);
					for (int i = 0; i < jsonArray.length(); i++) {
						object = jsonArray.getJSONObject(i);
						
						String id = object.getString("id");
						String name = object.getString("name");
						NoCustomer customer = new NoCustomer();
						customer.setId(id);
						customer.setAddress(name);
						regionList.add(customer);
						
					}
					// The dialog was already cancelled in handleMessage; cancelling again before
					// the popup opens has no further effect.
					loadingDialog.cancel();
					initPopup();// 自定义地址信息弹出框
					// initialized is already true by the time a reply arrives, since the handler
					// is only created inside initViews.
					if (initialized) {
						showPopup(level);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
	}

}
