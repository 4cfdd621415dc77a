/*
 * Lets the user find a company, either by name or by a region picked level by level, and returns
 * the pick to the caller or opens ChannelActivity. Launch extras choose the endpoint and where the
 * result goes. Each request posts its parameters with code 201 and a key built by RequestSigner
 * from an MD5 hex of a query string. handleResult uses isSearchMode to tell a company list, shown
 * in listView, from region options, shown in customerGrid. Code 1 messages carrying selIndex write
 * a picked region into the first empty region field.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.adapter.AddressOptionAdapter;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.bean.Contract_Soho_List;
import ai.garravex.seedtech.bean.NoCustomer;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.LoadingDialog;
import ai.garravex.seedtech.util.PunctuationChecker;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contract_sosh_Activity extends Activity implements
		Handler.Callback, View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView provinceText;
	private TextView cityText;
	private TextView areaText;
	private EditText nameEdit;
	private Button searchButton;
	private GridView customerGrid;
	private List<Contract_Soho_List> contractList;

	private PopupWindow popupWindow = null;
	private AddressOptionAdapter noCustomerAdapter = null;
	/**
	 * Region options from the latest regiongetChildren reply. loadOptionWs clears the list before
	 * each request, and handleMessage case 1 reads it by position.
	 */
	private ArrayList<NoCustomer> noCustomers = new ArrayList<NoCustomer>();
	private ListView popupList = null;
	private Handler handler;
	private int popupWidth;
	private boolean initialized = false;
	private boolean isSearchMode = false;// 是否正在搜索名字
	/**
	 * Region id by slot: slot 0 holds the root "0", and slots 1 to 3 receive the province, city
	 * and area ids as they are picked.
	 */
	private HashMap<Integer, String> selectedIds = new HashMap<Integer, String>();
	private int level = 0;
	/**
	 * Slot in selectedIds for the next picked id. The province, city and area taps reset it to 1,
	 * 2 and 3 respectively.
	 */
	private int index = 1;
	private int selIndex = 0;
	/**
	 * Id of the most recently picked region. It stays empty until a pick is made and serves as the
	 * region filter in every search.
	 */
	private String selectedId = "";
	private String order;
	private String cookie;
	private String searchType;
	private String searchChannel;
	private String receiveRight;
	private String companyId;
	/**
	 * Never reassigned in this class. It is posted as tempkey and also written into the signed
	 * strings that include it.
	 */
	private String tempKey = "1";
	private String searchChannelHigher = "";
	private Map<String, String> requestParamsMap = new HashMap<String, String>();
	private String index1;
	private Dialog loadingDialog;
	private String lastId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract_sosh);
		loadingDialog = LoadingDialog.createLoadingDialog(
				Contract_sosh_Activity.this, "正在加载");
		Intent intent = getIntent();
		index1 = intent.getStringExtra("index");
		cookie = intent.getStringExtra("cookie");
		order = intent.getStringExtra("order");
		searchType = intent.getStringExtra("search");
		searchChannel = intent.getStringExtra("searchchannel");
		receiveRight = intent.getStringExtra("weiShouQuan");
		searchChannelHigher = intent.getStringExtra("searchForChannelHigher");
		// Defaulting these three to "" keeps the later .equals calls on them from hitting null.
		// searchChannel and receiveRight are only used as arguments to a literal's equals, so they
		// may stay null.
		if (searchChannelHigher == null) {
			searchChannelHigher = "";
		}
		if (searchType == null) {
			searchType = "";
		}
		if (order == null) {
			order = "";
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The flag makes this loop body run once, on the first focus, so later focus changes
		// neither rebind the views nor reload the data.
		while (!initialized) {
			initViews();
			initialized = true;
		}
	}

	private TextView title;
	private ImageView imageView;
	private ListView listView;
	private ArrayList<Contract_Soho_List> contracts;

	private void initViews() {
		handler = new Handler(this);
		provinceText = (TextView) findViewById(R.id.soho_contract_text);
		cityText = (TextView) findViewById(R.id.soho_contract_text1);
		areaText = (TextView) findViewById(R.id.soho_contract_text2);
		nameEdit = (EditText) findViewById(R.id.soho_contract_name);
		customerGrid = (GridView) findViewById(R.id.nocustomerc);
		searchButton = (Button) findViewById(R.id.soho_contract_btn);
		imageView = (ImageView) findViewById(R.id.all_iv);
		title = (TextView) findViewById(R.id.all_tv);
		listView = (ListView) findViewById(R.id.contract_soho_lv);
		title.setText("查 询");
		contracts = new ArrayList<Contract_Soho_List>();
		searchButton.setOnClickListener(this);
		customerGrid.setOnItemClickListener(this);
		imageView.setOnClickListener(this);
		provinceText.setOnClickListener(this);
		cityText.setOnClickListener(this);
		areaText.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		// searchType is never null after onCreate, so this first load runs only when order is
		// "canal".
		if (searchType == null || order.equals("canal")) {
			loadCompanies();
		}
	}

	private void loadCompanies() {
		// Marks the coming reply as a company list rather than region options.
		isSearchMode = true;
		String enpaStr = "tempkey=" + tempKey;
		// With tempKey "1", the string "tempkey=1" is hashed to MD5 hex and then passed to
		// encrypt. The result is posted as key next to tempkey.
		enpaStr = DigestUtils.md5Hex(enpaStr);
		RequestSigner requestSigner;
		try {
			requestSigner = RequestSigner.getInstance();
			String encryptStr = requestSigner.encrypt(enpaStr);
			String url = String
					.format("https://service.example/order/coselectCompanyforadd.html");

			// The higher-channel extra swaps the company endpoint for the channel endpoint but
			// leaves the parameters unchanged.
			if (searchChannelHigher.equals("searchForChannelHigher")) {
				url = String
						.format("https://service.example/channel/channelgetchannelcompany.html");
			}

			requestParamsMap.put("tempkey", tempKey);
			requestParamsMap.put("key", encryptStr);
			new HttpRequestTask(this, handler).post(requestParamsMap, url, 201,
					cookie);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setupPopup() {
		View v = this.getLayoutInflater().inflate(
				R.layout.options, null);
		// The options adapter is attached to customerGrid, which the region taps make visible.
		// popupWindow only wraps the inflated options layout.
		popupList = (ListView) v.findViewById(R.id.list);
		noCustomerAdapter = new AddressOptionAdapter(this, handler);
		noCustomerAdapter.setAddresses(noCustomers);
		customerGrid.setAdapter(noCustomerAdapter);
		popupWindow = new PopupWindow(v, popupWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	public void dismissPopup() {
		// Requires setupPopup to have run first, because popupWindow starts as null.
		popupWindow.dismiss();
	}

	@Override
	public boolean handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		switch (msg.what) {
		// "selIndex" is a position in noCustomers. The first empty field of provinceText, cityText and
		// areaText, in that order, gets the option's text.
		case 1:
			int selected = bundle.getInt("selIndex");
			// Each region tap clears only its own field. So after tapping cityText, a pick lands
			// in cityText even if areaText is already filled.
			if (TextUtils.isEmpty(provinceText.getText().toString())) {
				provinceText.setText(noCustomers.get(selected).getAddress());
				customerGrid.setVisibility(View.GONE);
				selIndex = 1;
			} else if (TextUtils.isEmpty(cityText.getText().toString())) {
				cityText.setText(noCustomers.get(selected).getAddress());
				customerGrid.setVisibility(View.GONE);
			} else if (TextUtils.isEmpty(areaText.getText().toString())) {
				areaText.setText(noCustomers.get(selected).getAddress());
				customerGrid.setVisibility(View.GONE);
				selIndex = 0;
			}
			selectedId = noCustomers.get(selected).getId();
			// The post-increment writes the id at the current slot and then advances. After
			// tapping provinceText (index 1), a pick fills slot 1 and index becomes 2.
			selectedIds.put(index++, selectedId);
			selIndex++;
			noCustomerAdapter.notifyDataSetChanged();
			dismissPopup();
			break;

		case 201:
			String res = (String) msg.obj;
			handleResult(res);
			break;
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well, and on a plain Handler
		// that method does nothing.
		return false;
	}

	private void handleResult(String res) {
		// Cancelled for every reply, including replies to requests that never showed the dialog.
		loadingDialog.cancel();
		if ("nologin".equals(res)) {
			ExitApplication.getInstance().registerActivity(this);
			SessionHelper.showExpiredDialog(this);
		} else if ("error".equals(res)) {
			new AlertHelper(this).setMessage("输入有误，请重新输入").show();
			contracts.clear();
			refreshList();
		} else if ("[]".equals(res)) {
			new AlertHelper(this).setMessage("无相关数据").show();
			contracts.clear();
			refreshList();
			// An empty result also clears the name box.
			nameEdit.setText("");
		} else if ("请传参数".equals(res)) {
			new AlertHelper(this).setMessage("请输入查询条件！").show();
			// Leaves the current results and options as they are.
			return;
		} else {
			if (isSearchMode) {
				if ("canal".equals(order)) {
					// 对返回的数据进行JSON解析放入集合中
					try {
						contractList = com.alibaba.fastjson.JSON.parseArray(res,
								Contract_Soho_List.class);
					} catch (com.alibaba.fastjson.JSONException e) {
						// A reply that is not JSON (网络问题) leaves the list as it is.
						e.printStackTrace();
						return;
					}
					// The search button clears contracts before sending, and the list is empty on
					// the first load. So after addAll the list holds only this reply's rows.
					contracts.addAll(contractList);
				} else {
					try {
						// Rows are rebuilt from id, name, remark and region alone. A row missing
						// any of these keys throws, and the rows added before it are kept.
						contracts.clear();
						JSONArray rows = new JSONArray(res);
						for (int i = 0; i < rows.length(); i++) {
							JSONObject json = rows.getJSONObject(i);
							String id = json.getString("id");
							String name = json.getString("name");
							String remark = json.getString("remark");
							String region = json.getString("region");
							Contract_Soho_List contract = new Contract_Soho_List();
							contract.setId(id);
							contract.setName(name);
							contract.setRemark(remark);
							contract.setRegion(region);
							contracts.add(contract);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				refreshList();
			} else {
				try {
					JSONArray rows = new JSONArray(res);
					for (int i = 0; i < rows.length(); i++) {
						JSONObject json = rows.getJSONObject(i);
						String id = json.getString("id");
						String name = json.getString("name");

						NoCustomer option = new NoCustomer();
						option.setId(id);
						option.setAddress(name);
						// Appends to noCustomers, which loadOptionWs emptied before sending the
						// request.
						noCustomers.add(option);
					}
					setupPopup();
					if (initialized) {
						onLevelSelected(level);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void refreshList() {
		// A new adapter is built on each refresh. It reads the contracts field on every call, so
		// it also follows the reassignment made in the channel search branch.
		ContractListAdapter adapter = new ContractListAdapter();
		listView.setAdapter(adapter);
	}

	private class ContractListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contracts.size();
		}

		@Override
		public Object getItem(int position) {
			return contracts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View view = null;
			if (convertView == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.contract_soho_itemt_adapter, null);
				holder.nameTextView = (TextView) view
						.findViewById(R.id.contract_soho_item_tv);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			Contract_Soho_List contract = contracts.get(position);

			// Numbering starts at 1, so position 0 with name "A" shows "1. A".
			holder.nameTextView.setText((position + 1) + ". "
					+ contract.getName());

			return view;
		}

		class ViewHolder {
			TextView nameTextView;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_iv:
			// When searchType is "" (its default), the back icon just finishes the screen.
			if (searchType.equals("search")) {
				if ("searchchannel".equals(searchChannel)) {
					finish();
				} else {
					// Opens ChannelActivity with the picked region id passed as address and index1
					// passed back unchanged.
					Intent intent = new Intent(this, ChannelActivity.class);
					intent.putExtra("phone", "");
					intent.putExtra("address", selectedId);
					intent.putExtra("index", index1);
					intent.putExtra("indexs", "0");
					startActivity(intent);
					finish();
				}
			} else {
				finish();
			}
			break;
		case R.id.soho_contract_text:
			isSearchMode = false;
			selIndex = 0;
			customerGrid.setVisibility(View.VISIBLE);
			provinceText.setText("");
			// With selIndex 0, the province options load as the children of the root id "0".
			selectedIds.put(0, 0 + "");
			level = 0;
			index = 1;
			loadOptionWs(selectedIds.get(selIndex));
			break;
		case R.id.soho_contract_text1:
			// City options need a province first. They load as the children of selectedIds[1], the
			// province id, and lastId records that id.
			if (!TextUtils.isEmpty(provinceText.getText().toString())) {
				isSearchMode = false;
				customerGrid.setVisibility(View.VISIBLE);
				cityText.setText("");
				companyId = selectedId;
				level = 1;
				index = 2;
				loadOptionWs(selectedIds.get(level));
				lastId = selectedIds.get(level);
			}
			break;
		case R.id.soho_contract_text2:
			// Area options load as the children of selectedIds[2], the city id, but only after a
			// city is shown and lastId matches an id held in slots 1 to 3.
			if (!TextUtils.isEmpty(cityText.getText().toString())
					&& (lastId == selectedIds.get(1)
							|| lastId == selectedIds.get(2) || lastId == selectedIds
							.get(3))) {
				isSearchMode = false;
				customerGrid.setVisibility(View.VISIBLE);
				areaText.setText("");
				companyId = selectedId;
				level = 2;
				index = 3;
				loadOptionWs(selectedIds.get(level));
				lastId = selectedIds.get(level);
			}
			break;
		case R.id.soho_contract_btn:
			// Results are cleared before the punctuation check, so a rejected input also empties
			// the list. The reply to a search fills the result list.
			isSearchMode = true;
			contracts.clear();
			refreshList();
			String name1 = nameEdit.getText().toString().trim();
			boolean hasChar = PunctuationChecker.hasSpecialChars(name1);
			if (hasChar) {
				new AlertHelper(Contract_sosh_Activity.this).setMessage(
						"不允许输入标点符号").show();
				nameEdit.setText("");
				return;
			}
			if ("weiShouQuan".equals(receiveRight)) {
				// This branch signs buyerName followed by tempkey, posts to the channel endpoint,
				// and returns without showing the loading dialog.
				String encodeStro1 = "co.buyerName=" + name1 + "&" + "tempkey"
						+ "=" + tempKey;
				try {
					RequestSigner sSigner = RequestSigner.getInstance();
					String encryStr = sSigner.encrypt(DigestUtils.md5Hex(encodeStro1));

				String url = String
						.format("https://service.example/channel/channelgetchannelcompany.html");

					requestParamsMap.put("co.buyerName", name1);
					requestParamsMap.put("tempkey", tempKey);
					requestParamsMap.put("key", encryStr);
					new HttpRequestTask(this, handler).post(
							requestParamsMap, url, 201, cookie);

				} catch (Exception e) {
					e.printStackTrace();
				}

				return;
			}
			// 按条件搜索
			if ("canal".equals(order)) {
				loadingDialog.show();
				try {
					// The higher-channel endpoint takes precedence; the name goes with the region.
					if (searchChannelHigher.equals("searchForChannelHigher")) {
					String enpaStr = DigestUtils.md5Hex("co.buyerName=" + name1 + "&company.region=" + selectedId);
					RequestSigner sSigner = RequestSigner.getInstance();
					String encryStr = sSigner.encrypt(enpaStr);

					String url = String
						.format("https://service.example/channel/channelgetchannelcompany.html");
					requestParamsMap.put("co.buyerName", name1);
					requestParamsMap.put("company.region", selectedId);
					requestParamsMap.put("key", encryStr);
					new HttpRequestTask(this, handler).post(requestParamsMap, url, 201, cookie);
					} 
					else if (TextUtils.isEmpty(selectedId)
							&& !TextUtils.isEmpty(name1)) {
						String enpaStr = DigestUtils.md5Hex("co.buyerName=" + name1);
						RequestSigner sSigner = RequestSigner.getInstance();
						String encryStr = sSigner.encrypt(enpaStr);

						String url = String
								.format("https://service.example/order/coselectCompanyforadd.html");

						requestParamsMap.clear();
						requestParamsMap.put("co.buyerName", name1);
						requestParamsMap.put("key", encryStr);
						new HttpRequestTask(this, handler).post(requestParamsMap, url, 201, cookie);
					} else if (!TextUtils.isEmpty(selectedId)
							&& TextUtils.isEmpty(name1)) {
						String enpaStr = DigestUtils.md5Hex("co.region=" + selectedId);
						RequestSigner sSigner = RequestSigner.getInstance();
						String encryStr = sSigner.encrypt(enpaStr);

						String url = String
								.format("https://service.example/order/coselectCompanyforadd.html");
						requestParamsMap.clear();
						requestParamsMap.put("co.region", selectedId);
						requestParamsMap.put("key", encryStr);
						new HttpRequestTask(this, handler).post(requestParamsMap, url, 201, cookie);
					} else if (TextUtils.isEmpty(selectedId)
							&& TextUtils.isEmpty(name1)) {
						// Nothing is sent, so no reply would end the loading dialog.
						loadingDialog.cancel();
						Toast.makeText(getApplicationContext(), "请输入查询条件。。。",
								Toast.LENGTH_LONG).show();
					} else if (!TextUtils.isEmpty(selectedId)
							&& !TextUtils.isEmpty(name1)) {
						String enpaStr = DigestUtils.md5Hex("co.buyerName=" + name1
								+ "&co.region=" + selectedId);
						RequestSigner sSigner = RequestSigner.getInstance();
						String encryStr = sSigner.encrypt(enpaStr);
						String url = String
								.format("https://service.example/order/coselectCompanyforadd.html");

						requestParamsMap.clear();
						requestParamsMap.put("co.buyerName", name1);
						requestParamsMap.put("co.region", selectedId);
						requestParamsMap.put("key", encryStr);
						new HttpRequestTask(this, handler).post(requestParamsMap, url, 201, cookie);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (searchType.equals("search")) {
					if ("searchchannel".equals(searchChannel)) {
						// Hands the name back under "phone" and the region id under "address" to
						// the activity that started this one.
						Intent resultIntent = new Intent();
						resultIntent.putExtra("phone", name1);
						resultIntent.putExtra("address", selectedId);
						setResult(RESULT_OK, resultIntent);
						finish();
					} else {
						Intent intent = new Intent(this, ChannelActivity.class);
						intent.putExtra("name", name1);
						intent.putExtra("id", selectedId);
						intent.putExtra("index", index1);
						intent.putExtra("indexs", "0");
						startActivity(intent);
						finish();
					}
				} else {
					// Replacing the field makes handleResult cancel this new dialog instead of the
					// one created in onCreate.
					loadingDialog = LoadingDialog.createLoadingDialog(
							Contract_sosh_Activity.this, "正在加载数据");
					loadingDialog.show();
					contracts = new ArrayList<Contract_Soho_List>();
					String channelName = nameEdit.getText().toString().trim();

					try {
						// The fields go in the order tempkey, name, region. With no name and no
						// region picked, the signed text is
						// "tempkey=1&co.buyerName=&company.region=".
						String enpaStr = DigestUtils.md5Hex("tempkey" + "=" + tempKey
								+ "&co.buyerName=" + channelName + "&company.region=" + selectedId);
						RequestSigner sSigner = RequestSigner.getInstance();
						String encryStr = sSigner.encrypt(enpaStr);

						String url = String.format("https://service.example/channel/channelgetchannelcompany.html");
						Log.i("TAG", "format" + url);

						requestParamsMap.put("tempkey", tempKey);
						requestParamsMap.put("co.buyerName", channelName);
						requestParamsMap.put("company.region", selectedId);
						requestParamsMap.put("key", encryStr);
						new HttpRequestTask(this, handler).post(
								requestParamsMap, url, 201, cookie);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;

		default:
			break;
		}

	}

	// 加载指定上级区域下的子区域
	private void loadOptionWs(String regionId) {
		// Emptied before the request so that the reply replaces the old options instead of adding
		// to them.
		noCustomers.clear();
		RequestSigner sSigner;
		try {
			requestParamsMap.clear();
			String enpaStr = DigestUtils.md5Hex("sysRegion.parentId=" + regionId);
			sSigner = RequestSigner.getInstance();
			String encryStr = sSigner.encrypt(enpaStr);

			String url = String
					.format("https://service.example/region/regiongetChildren.html");
			requestParamsMap.put("sysRegion.parentId", regionId);
			requestParamsMap.put("key", encryStr);
			new HttpRequestTask(this, handler).post(requestParamsMap, url, 201,
					cookie);
			loadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onLevelSelected(int level) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows from the "canal" load are parsed from the full JSON and carry every field. Other
		// rows are built in handleResult from id, name, remark and region only, so the else branch
		// returns remark under regionName.
		if ("canal".equals(order)) {
			Contract_Soho_List contract = contracts.get(position);
			String name = contract.getName();
			String nameId = contract.getId();
			String address = contract.getAddress();
			String contact = contract.getContact();

			String managerId = contract.getManagerId();
			String mob = contract.getMob();
			String region = contract.getRegion();
			String regionName = contract.getRegionName();
			String salesAreaId = contract.getSalesAreaId();
			String salesId = contract.getSalesId();
			String remark = contract.getRemark();

			Intent intent = new Intent();
			intent.putExtra("name", name);
			intent.putExtra("nameid", nameId);
			intent.putExtra("address", address);
			intent.putExtra("contact", contact);

			intent.putExtra("managerId", managerId);
			intent.putExtra("mob", mob);
			intent.putExtra("region", region);
			intent.putExtra("remark", remark);
			intent.putExtra("regionName", regionName);

			intent.putExtra("salesAreaId", salesAreaId);
			intent.putExtra("salesId", salesId);
			// 操作完成，返回数据
			setResult(RESULT_OK, intent);
			finish();// 销毁当前Activity
		} else {
			Contract_Soho_List contract = contracts.get(position);
			String name = contract.getName();
			String nameId = contract.getId();
			String region = contract.getRegion();
			String regionName = contract.getRemark();

			Intent intent = new Intent();
			intent.putExtra("name", name);
			intent.putExtra("nameid", nameId);
			intent.putExtra("region", region);
			intent.putExtra("regionName", regionName);

			// 操作完成，返回数据
			setResult(RESULT_OK, intent);
			finish();// 销毁当前Activity
		}
	}

}
