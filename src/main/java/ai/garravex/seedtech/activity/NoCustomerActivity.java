/*
 * Collects a new customer's name, ID number, phone and planting area, plus a five-level region,
 * and posts them as a signed request. A tap on the province field resets the picks and loads the
 * root list. Each grid tap is routed through the handler as message 1, fills the next empty level,
 * and requests the children of the region just picked. Because region lists and the submit result
 * both return as 201, handleMessage tells them apart by the reply text alone. The click handlers
 * and handleMessage share id, listInfo, level, pickIndex and regionList.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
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

/**
 * Screen for adding a customer. The region is picked level by level in a grid, from province down
 * to community. Each pick loads the next level's children. The region lists and the submit reply both
 * arrive as message 201.
 */
public class NoCustomerActivity extends Activity implements Handler.Callback,
		View.OnClickListener, AdapterView.OnItemClickListener {
	private PopupWindow pop = null;
	private AddressOptionAdapter adapter = null;
	private TextView province,city,district,town,community;
	/**
	 * Only the key "name" is ever written, once per parsed region, so after a region reply it
	 * holds the last name in the list.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Shared by region loads and the submit. loadRegions puts only its two keys into it, while the
	 * submit click clears it before adding the client fields and key.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	private ArrayList<NoCustomer> regionList = new ArrayList<NoCustomer>();
	private LinearLayout parent;
	private ListView listView = null;
	private Handler handler;
	private String cookie;
	private GridView gridView;
	private Button confirmButton;
	/**
	 * Set inside onWindowFocusChanged after the first init, so later focus changes do not bind the
	 * views and listeners again.
	 */
	private boolean flag = false;
	private int parentWidth;
	private EditText nameInput, papersInput,
			plantAreaInput, phoneInput;
	private Dialog  loadingDialog;
	private TextView title;
	private ImageView imageIv;
	private int level = 0;//判断是第几次选地区
	private HashMap<Integer, String> listInfo = new HashMap<Integer, String>();
	int pickIndex = 1;
	int kg = 0;
	private String indexCall;
	/**
	 * Stays null until all five levels have been picked. It is not cleared when the province field
	 * restarts the picks.
	 */
	private String fullAddress;
	private String id;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_customer);
		
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// 如果设置setView()中的View还没有完成测量和布局的话，
		// 则得到的view.getWidth()，view.getHeight
		
		super.onWindowFocusChanged(hasFocus);
		// The body runs at most once, because flag becomes true inside it.
		while (!flag) {
			init();
			flag = true;
		}
	}

	private void init() {
		// Both onItemClick and every HttpRequestTask get this handler, so grid taps and replies
		// all arrive in this activity's handleMessage.
		handler = new Handler(this);
		parent = (LinearLayout) findViewById(R.id.parent);
		province = (TextView) findViewById(R.id.NoCustomer_shengfen);
		city = (TextView) findViewById(R.id.NoCustomer_chengshi);
		district = (TextView) findViewById(R.id.NoCustomer_quxian);
		town = (TextView) findViewById(R.id.NoCustomer_xiangzhen);
		community = (TextView) findViewById(R.id.NoCustomer_shequ);
		gridView = (GridView) findViewById(R.id.nocustomer_gridview);
		phoneInput = (EditText) findViewById(R.id.no_customer_phone);
		nameInput = (EditText) findViewById(R.id.no_customer_name);
		papersInput = (EditText) findViewById(R.id.no_customer_papers);
		plantAreaInput = (EditText) findViewById(R.id.plantArea);
		confirmButton = (Button) findViewById(R.id.no_customer_btn);
		loadingDialog = LoadingDialog.createLoadingDialog(this,"加载中");
		
		title = (TextView) findViewById(R.id.all_tv);
		title.setText("客户授权");
		imageIv = (ImageView) findViewById(R.id.all_iv);

		Intent intent = getIntent();
		// The cookie goes with every region and submit request. indexCall is only passed back to
		// CustomerActivity when this screen is left.
		cookie = intent.getStringExtra("cookie");
		indexCall = intent.getStringExtra("index");
		String phone = intent.getStringExtra("phone");
		phoneInput.setText(phone);
		
		//父布局宽度
		parentWidth = parent.getWidth();
		

		province.setOnClickListener(this);
		city.setOnClickListener(this);
		district.setOnClickListener(this);
		town.setOnClickListener(this);
		community.setOnClickListener(this);
		imageIv.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		gridView.setOnItemClickListener(this);

	}

	/**
	 * A new adapter is built after each region reply, over regionList as just parsed.
	 */
	private void initAdapter() {
		adapter = new AddressOptionAdapter(this,handler);
		adapter.setAddresses(regionList);
		gridView.setAdapter(adapter);
	}
	
	/**
	 * Requests the child regions of parentId. The reply comes back as 201 and is parsed into
	 * regionList. regionList is emptied first so the new level replaces the old one.
	 */
	private void loadRegions(String parentId) {
		//先清空集合
		regionList.clear();
			// The key is the md5 hex of the same "sysRegion.parentId=" plus id text that is
			// posted, passed through RequestSigner's encrypt. No loading dialog is shown for
			// region requests.
			String encode;
			try {
				encode = RequestSigner.getInstance().encrypt(DigestUtils.md5Hex("sysRegion.parentId="+parentId));
				//请求地址
				String url = String.format("https://app.example/region/regiongetChildren.html");
				
				params.put("sysRegion.parentId", parentId);
				params.put("key", encode);
				HttpRequestTask httpRequestTask = new HttpRequestTask(this, handler);
				// The reply comes back as what 201. If signing or posting throws, the error is
				// only printed and regionList stays empty.
				httpRequestTask.post(params, url, 201, cookie);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	@Override
	public boolean handleMessage(Message msg) {
		Bundle data = msg.getData();
		switch (msg.what) {
		case 1:
			int selIndex = data.getInt("selIndex");//选中的position
			// 下一级还没到时 regionList 已清空，格子里还是上一级：这一下不算数
			if (selIndex >= regionList.size()) {
				break;
			}
			// The pick goes into the first empty field in province-to-community order, so the
			// levels always fill in sequence.
			if (TextUtils.isEmpty(province.getText().toString())) {
				province.setText(regionList.get(selIndex).getAddress());
				// The province click left level at 0 and pickIndex at 1. Setting 1 here makes the
				// load below read listInfo.get(1), the province id about to be stored, instead of
				// reloading the root "0".
				level = 1;
			} else if (TextUtils.isEmpty(city.getText().toString())) {
				city.setText(regionList.get(selIndex).getAddress());
			} else if (TextUtils.isEmpty(district.getText().toString())) {
				district.setText(regionList.get(selIndex).getAddress());
			} else if (TextUtils.isEmpty(town.getText().toString())) {
				town.setText(regionList.get(selIndex).getAddress());
			} else if (TextUtils.isEmpty(community.getText().toString())) {
				community.setText(regionList.get(selIndex).getAddress());
				//选择到最后，就隐藏grid
				gridView.setVisibility(View.GONE);
				// After the community pick, level is reset, so the request below fetches the root list
				// "0" behind the hidden grid, and level ends at 1.
				level = 0;
			}
			// id keeps the last picked region. Once all five levels are set, it is the community id
			// sent as client.region.
			id = regionList.get(selIndex).getId();
			// listInfo maps pick order to region id: key 0 is the root "0", and keys 1 to 5 hold
			// the chosen province through community. pickIndex and level each advance by one per pick. After
			// the city pick, level is 2 and listInfo.get(2) is the city id, so its children load
			// next.
			listInfo.put(pickIndex++, id);
			adapter.notifyDataSetChanged();
			
			// The names are joined without a separator, in province-to-community order.
			if (!TextUtils.isEmpty(province.getText().toString())&&
				!TextUtils.isEmpty(city.getText().toString())&&
				!TextUtils.isEmpty(district.getText().toString())&&
				!TextUtils.isEmpty(town.getText().toString())&&
				!TextUtils.isEmpty(community.getText().toString())) {
				
				 fullAddress = province.getText().toString() + city.getText().toString()+
						 		district.getText().toString() + town.getText().toString() +
						 		community.getText().toString();
			}
			
			
			loadRegions(listInfo.get(level));
			
			level++;
			
			
			break;
		case 201:

			// Both kinds of reply share what 201, so only the body decides the branch. Any text
			// that is not one of the keywords is parsed as a region list.
			String reply = (String) msg.obj;
			//加载完成
			loadingDialog.cancel();
			//解析返回的数据
			if ("nologin".equals(reply)) {
				//为掉线框注册本活动
				ExitApplication.getInstance().registerActivity(this);
				//弹出掉线对话框
				SessionHelper.showExpiredDialog(NoCustomerActivity.this);
			}else if ("error".equals(reply)) {
				AlertHelper alertHelper = new AlertHelper(this);
				alertHelper.setTitle("输入有误，请重新输入").show();
				
			}else if ("success".equals(reply)) {
				//修改button前的文字
				confirmButton.setText("提交成功");
				//点击完成，并设置按钮颜色
				confirmButton.setBackgroundResource(R.drawable.button);
				// The button now ignores further taps while the screen switches back to
				// CustomerActivity.
				confirmButton.setClickable(false);
				
				Intent intent = new Intent(this, CustomerActivity.class);
				intent.putExtra("index", indexCall);
				startActivity(intent);
				loadingDialog.cancel();
				finish();
			}else if ("noauthority".equals(reply)) {
				AlertHelper alertHelper = new AlertHelper(this);
				alertHelper.setTitle("添加失败，您的权限不够") .show();
				// The method ends with the same false, so these early returns only skip the break.
				return false;
			}else if ("noarea".equals(reply)){
				AlertHelper alertHelper = new AlertHelper(this);
				alertHelper.setTitle("添加失败").setMessage("该客户所在行政区没有所属销售区域") .show();
				return false;
			}else {
				try {
					// Expects an array of objects, each with string "id" and "name". A non-array
					// body or a missing key throws JSONException. Rows parsed before the failure
					// stay in regionList, and no adapter is built.
					JSONArray jsonArray = new JSONArray(reply);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						String fId = object.getString("id");
						String fName = object.getString("name");
						map.put("name", fName);
						NoCustomer noCustomer = new NoCustomer();
						noCustomer.setId(fId);
						noCustomer.setAddress(fName);
						regionList.add(noCustomer);
					}
					initAdapter();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.NoCustomer_shengfen:
			// Only the province field has a case here. Taps on city, district, town or community
			// do nothing, so a wrong pick is undone by starting again from province.
			level = 0;
			gridView.setVisibility(View.VISIBLE);
			province.setText("");
			city.setText("");
			district.setText("");
			town.setText("");
			community.setText("");
			listInfo.put(0, "0");
			pickIndex = 1;
			kg = 0;
			
			loadRegions(listInfo.get(level));
			break;
		case R.id.all_iv:
			Intent intent = new Intent(this,CustomerActivity.class);
			intent.putExtra("index", indexCall);
			startActivity(intent);
			finish();
			break;
		case R.id.no_customer_btn:
			String communityName = community.getText().toString().trim();
			// 判断地址是否填完
			if ("".equals(communityName)||"" == communityName) {
				AlertHelper alertHelper = new AlertHelper(this);
				alertHelper.setTitle("请将地域位置填写完整").show();
				return;
			}

			String papers = papersInput.getText().toString().trim();
			String phone = phoneInput.getText().toString().trim();
			String name = nameInput.getText().toString().trim();
			String area = plantAreaInput.getText().toString().trim();
			
			try {
				// This runs before the empty-field test, so an empty planting area gets the number
				// alert: parseDouble("") throws, while "12.5" passes and is sent exactly as typed.
				Double.parseDouble(area);
			} catch (NumberFormatException e2) {
				AlertHelper alertHelper = new AlertHelper(this);
				alertHelper.setTitle("种植面积应为数字！").show();
				return;
			}
			// 判断其他空格是否填完
			if (TextUtils.isEmpty(papers)
					|| TextUtils.isEmpty(phone) || TextUtils.isEmpty(name)
					|| TextUtils.isEmpty(fullAddress)) {
				AlertHelper alertHelper = new AlertHelper(this);
				alertHelper.setTitle("请把未添加处填充完整！").show();
				return;
			}
			try {
				// Removes the parentId and key left by region loads, so only the five client
				// fields and the new key are posted.
				params.clear();
				// The signed text joins the same five values that are posted below, in this fixed
				// order. The region is id, which is the community picked last.
				String signText = "client.account="+phone+"&client.idNumber="+papers+"&client.name="+name+"&client.plantArea="+area+"&client.region="+id;
				String signed = RequestSigner.getInstance().sign(signText);
				Log.i("TAG", "encode1ss====="+signed);
				// key is the signature passed through encrypt, the same step loadRegions applies
				// to its md5 hash.
				String key = RequestSigner.getInstance().encrypt(signed);
				Log.i("TAG", "encode====="+signed);
				Log.i("TAG", "encode====="+key);
					
				// 请求地址
				String noCustomerRequest = String.format("https://app.example/client/companyclientaddandauth.html");
				
				params.put("client.account", phone);
				params.put("client.idNumber", papers);
				params.put("client.name", name);
				params.put("client.plantArea", area);
				params.put("client.region", id);
				params.put("key", key);

				submit(params, noCustomerRequest);

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			break;
		}
	}

	/**
	 * 提交客户
	 */
	private void submit(Map<String, String> params2, String noCustomerRequest) {
		// Posts the params field, which is the map callers pass as params2. The loading dialog
		// shown here is closed by the 201 branch of handleMessage.
		HttpRequestTask httpRequestTask = new HttpRequestTask(this, handler);
		httpRequestTask.post(params, noCustomerRequest, 201, cookie);
		loadingDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tap is posted to the handler as message 1 rather than handled here, so it is
		// processed in handleMessage, where regionList is also refilled.
		Message message = new Message();
		Bundle data = new Bundle();
		data.putInt("selIndex", position);
		message.setData(data);
		message.what = 1;
		handler.sendMessage(message);
	}

}
