/*
 * Final step of placing an order: shows consignee fields filled from the arrays extra and lets the
 * user pick online or offline delivery. For channel orders it also offers a province and city from
 * server region lists, then submits. A canal extra equal to "canal" marks a channel order, whose
 * submit passes the collected values to orderCallback. Otherwise the items in list and counts are
 * joined into a query string, signed with RequestSigner2 and sent as a GET. Replies come through
 * handler: 204 goes to handleRegionResult, which fills the grid chosen by isSelectProvinceList,
 * and 201 goes to handleSubmitResult.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.adapter.NoCustomerAdapter;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.callback.OrderCallback;
import ai.garravex.seedtech.bean.CommodityAdd;
import ai.garravex.seedtech.bean.NoCustomer;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.RequestSigner;
import ai.garravex.seedtech.util.RequestSigner2;
import ai.garravex.seedtech.util.SessionHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddOrderTjActivity extends Activity implements OnClickListener, OnItemClickListener {
	private ImageView closeImage,     //关闭当前界面
			          offlineImage;   //线下收货图标
	private EditText nameEditText, phoneEditText, detailAddressEditText, remarksEditText;
	private TextView titleText,         //标题
					addressText,        //收货地址
					stepText,			//步骤标题
					provinceText,       //选中的省
					cityText;			//选中的市
	private LinearLayout cityTab,       //城市布局
						provinceTab,    //省份布局
						cityLayout,     //城市列表所在布局
						provinceLayout; //省份列表所在布局
	private ImageView provinceSelectImage, //省份下拉小箭头
						citySelectImage;   //城市下拉小箭头
	private Button submitButton;    //提交按钮
	private LinearLayout offlineLayout, //线下收货布局
		onlineLayout;                   //线上收货布局
	private ImageView onlineImage;      //线上收货图标
	private GridView provinceGrid,cityGrid; //省份列表和城市列表

	/**
	 * Selected flag per grid position, handed to the adapter; every region load resets positions 0
	 * to n-1 to false, and only a province pick sets one to true.
	 */
	private HashMap<Integer, Boolean> states = new HashMap<Integer, Boolean>();
	/**
	 * Key 0 holds the parent code the province list is loaded from; picks are stored from key 1 up
	 * in the order they are made, and the city list loads the children of key 1.
	 */
	private HashMap<Integer, String> pickedRegionIds = new HashMap<Integer, String>();
	private ArrayList<NoCustomer> noCustomerBeanList = new ArrayList<NoCustomer>();
	/**
	 * Next key in pickedRegionIds. It starts at 1 so the first pick after opening the province tab lands at
	 * key 1, which the city list reads.
	 */
	private int nextPickKey = 1;

	private int deliveryType = 1; //收货方式：默认线上收货
	/**
	 * Chooses which grid receives the next region reply: true for the province grid, false for the
	 * city grid.
	 */
	private boolean isSelectProvinceList = false;
	/**
	 * Both codes match the request codes this class passes to HttpRequestTask.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 201: //提交
				handleSubmitResult((String) message.obj);
				break;
			case 204: //获取地址
				handleRegionResult((String) message.obj);
				break;
			}
		}
	};
	private String cookie;
	private String skuIds, quantities, prices;
	/**
	 * Positional values from the earlier step; which index holds what differs between channel and
	 * direct orders, as initViews and the submit code show.
	 */
	private String[] orderInfo;
	private String money,canal;
	private String key;
	/**
	 * Parallel to list: counts[i] is the quantity of list.get(i).
	 */
	private int[] counts;
	private ArrayList<CommodityAdd> list;
	private String itemParams;
	private String format,units;
	private Map<String, String> params = new HashMap<String, String>();
	private OrderCallback orderCallback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_order_tj);


		Intent intent = getIntent();
		cookie = intent.getStringExtra("cookie");
		canal=intent.getStringExtra("canal");
		money=intent.getStringExtra("money");
		orderInfo = intent.getStringArrayExtra("arrays");//用户输入的信息
		list=intent.getParcelableArrayListExtra("list");//产品信息集合
		counts=intent.getIntArrayExtra("counts");//产品数量

		closeImage = (ImageView) findViewById(R.id.all_iv);
		closeImage.setOnClickListener(this);
		//标题文字
		titleText = (TextView) findViewById(R.id.all_tv);
		titleText.setText("提交订单");

		nameEditText = (EditText) findViewById(R.id.aadd_order3_name);
		phoneEditText = (EditText) findViewById(R.id.aadd_order3_phone);
		detailAddressEditText = (EditText) findViewById(R.id.aadd_order3_xxaddress);
		remarksEditText = (EditText) findViewById(R.id.aadd_order3_remarks);
		addressText = (TextView) findViewById(R.id.aadd_order3_address);
		stepText = (TextView) findViewById(R.id.aadd_order3_tv1);
		submitButton = (Button) findViewById(R.id.aadd_order3_ok);
		offlineImage = (ImageView) findViewById(R.id.aadd_order3_iv_Offline);
		onlineImage = (ImageView) findViewById(R.id.aadd_order3_iv_Online);
		offlineLayout = (LinearLayout) findViewById(R.id.aadd_order3_Offline);
		onlineLayout = (LinearLayout) findViewById(R.id.aadd_order3_Online);

		provinceTab = (LinearLayout) findViewById(R.id.aadd_order3_parent);
		cityTab = (LinearLayout) findViewById(R.id.aadd_order3_parent1);
		provinceTab.setOnClickListener(this);
		cityTab.setOnClickListener(this);

		provinceLayout = (LinearLayout) findViewById(R.id.aadd_order3_LL1);
		cityLayout = (LinearLayout) findViewById(R.id.aadd_order3_LL2);
		provinceGrid = (GridView) findViewById(R.id.aadd_order3_gv);
		cityGrid = (GridView) findViewById(R.id.aadd_order3_gv1);

		provinceText = (TextView) findViewById(R.id.aadd_order3_text);
		cityText = (TextView) findViewById(R.id.aadd_order3_text1);
		provinceSelectImage = (ImageView) findViewById(R.id.aadd_order3_select);
		citySelectImage = (ImageView) findViewById(R.id.aadd_order3_select1);
		//如果是渠道订单
		if("canal".equals(canal)){
			// A channel order keeps the region tabs and relabels the button as a next step; a
			// direct order hides both tabs, so region lookups start only from channel orders.
			submitButton.setText("下一步");
			stepText.setText("第二步：选择收货地址");
		}else{
			//如果是直采订单
			provinceTab.setVisibility(View.GONE);
			cityTab.setVisibility(View.GONE);
		}


		initViews();
	}

	private void initViews() {
		if("canal".equals(canal)){
			nameEditText.setText(orderInfo[3]);
			phoneEditText.setText(orderInfo[5]);
			detailAddressEditText.setText(orderInfo[2]);
			// Only the text before the first space is shown, e.g. "A B" shows "A".
			String name=orderInfo[7].split(" ")[0];
			addressText.setText(name);
		}else{
			nameEditText.setText(orderInfo[0]);
			phoneEditText.setText(orderInfo[1]);
			detailAddressEditText.setText(orderInfo[2]);
			addressText.setText(orderInfo[5]);
		}
		submitButton.setOnClickListener(this);
		offlineLayout.setOnClickListener(this);
		onlineLayout.setOnClickListener(this);
		provinceSelectImage.setOnClickListener(this);
		citySelectImage.setOnClickListener(this);
		provinceGrid.setOnItemClickListener(this);
		cityGrid.setOnItemClickListener(this);
	}
	
	/**
	 * 加载省份和城市数据
	 */
	private void loadRegions(final String parentRegionId) {
		// Cleared before the request so that the reply fills the list with only the new regions.
		noCustomerBeanList.clear();
		try {
			String data = "sysRegion.parentId=" + parentRegionId;
			String encodeStr = DigestUtils.md5Hex(data);
			String sign=RequestSigner.getInstance().encrypt(encodeStr);
			String url = String
					.format("https://api.shop.example/region/regiongetChildren.html",
							parentRegionId, sign);
			// params is shared across calls, so these two keys are overwritten each time; the sign
			// is RequestSigner's result for the MD5 hex of the name=value string above.
			params.put("sysRegion.parentId", parentRegionId);
			params.put("key", sign);
			new HttpRequestTask(AddOrderTjActivity.this, handler).post(params,
					url, 204, cookie);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 地址
	 */
	private void handleRegionResult(String reply) {
		if ("nologin".equals(reply)) {
			//注册activity
			ExitApplication.getInstance().registerActivity(this);
			//显示session过期提示
			SessionHelper.showExpiredDialog(AddOrderTjActivity.this);
		} else {
			if ("error".equals(reply)) {
				new AlertHelper(
						AddOrderTjActivity.this).setTitle("输入有误，请重新输入！")
						.show();
			} else {
				try {
					// The reply must be a JSON array of objects with id and name; a parse error is
					// only printed and no adapter is set.
					JSONArray jsonArray = new JSONArray(reply);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String id = jsonObject.getString("id");
						String name = jsonObject.getString("name");
						NoCustomer bean = new NoCustomer();
						bean.setId(id);
						bean.setAddress(name);
						noCustomerBeanList.add(bean);
					}

					for (int k = 0; k < noCustomerBeanList.size(); k++) {
						states.put(k, false);
					}
					NoCustomerAdapter adapter = new NoCustomerAdapter();
					adapter.setData(noCustomerBeanList, states);//地址全部
					if (isSelectProvinceList) {
						provinceGrid.setAdapter(adapter);
					} else {
						cityGrid.setAdapter(adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}
	}

	/**
	 * 提交结果
	 */
	private void handleSubmitResult(String reply) {
		// Success is recognised only by this exact reply text, for both order types; any other
		// reply besides nologin and error shows the failure alert.
		if ("nologin".equals(reply)) {
			//注册activity
			ExitApplication.getInstance().registerActivity(this);
			//显示session过期提示
			SessionHelper.showExpiredDialog(AddOrderTjActivity.this);
		} else if ("error".equals(reply)) {
			new AlertHelper(
					AddOrderTjActivity.this).setTitle("输入有误，请重新输入！")
					.show();
		} else if ("直采订单保存成功".equals(reply)) {
			//如果是渠道订单
			if("canal".equals(canal)){
			 Intent intent = new Intent(AddOrderTjActivity.this,
					Order_Audit_Canal_Activity.class);
			 // The stored commodities are cleared before the audit screen opens, and finish() then
			 // closes this step in both branches.
			 ExitApplication.getInstance().clearCommodities();
			 intent.putExtra("cookie", cookie);
			 startActivity(intent);
			}else{
			// 如果是直采订单
			 Intent intent = new Intent(AddOrderTjActivity.this,
			 Order_Audit_Straight_Activity.class);
			 ExitApplication.getInstance().clearCommodities();
			 intent.putExtra("cookie", cookie);
			 startActivity(intent);
			}
			 finish();
			 
			} else {
			new AlertHelper(
						AddOrderTjActivity.this).setTitle("直采订单保存失败！")
						.show();
			}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// position indexes noCustomerBeanList, which holds the regions of the most recent load.
		NoCustomer bean = noCustomerBeanList.get(position);
		String address = bean.getAddress();
		// 保存选中结果
		selectedId = bean.getId();
		// Trace: opening the province tab resets nextPickKey to 1, a province pick is stored at
		// key 1 and the counter becomes 2, and a later city pick is stored at key 2.
		pickedRegionIds.put(nextPickKey, selectedId);
		nextPickKey++;


		switch (parent.getId()) {
		// 省份
		case R.id.aadd_order3_gv:
			// Only province picks mark the state, so the city grid is given no selection.
			states.put(position, true);
			provinceText.setText(address);
			provinceLayout.setVisibility(View.GONE);
			break;
		// 城市
		case R.id.aadd_order3_gv1:
			cityText.setText(address);
			cityLayout.setVisibility(View.GONE);
			break;

		}

	}

	private String selectedId;
	private String parentId;
	private String[] array;
	private String paramIds;

	/**
	 * Null stays null; otherwise UTF-8 form encoding applies, e.g. "a b&c" becomes "a+b%26c".
	 * UTF-8 is always available, so the catch returns the raw value only in theory.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	@Override
	public void onClick(View v) {
		// Set on every click; only the city tab case turns it off before loading, so a province
		// tab load fills the province grid.
		isSelectProvinceList = true;
		switch (v.getId()) {
		// The close icon resets both region labels and reports quantity 1 to orderCallback; it
		// does not finish the activity.
		case R.id.all_iv:
			provinceText.setText("--请选择--");
			cityText.setText("--请选择--");
			orderCallback.onQuantityChanged(1);
			break;

		// 提交
		case R.id.aadd_order3_ok:


			String name = nameEditText.getText().toString().trim();
			String phone = phoneEditText.getText().toString().trim();
			String detailAddress = detailAddressEditText.getText().toString().trim();
			String remarks = remarksEditText.getText().toString().trim();
			provinceText.setText("--请选择--");
			cityText.setText("--请选择--");
			//如果是渠道订单
			if("canal".equals(canal)){
				ExitApplication.getInstance().clearCommodities();
				// The callback receives, in order, the last picked region id, name, phone,
				// detailed address, remarks and delivery type as text.
				array = new String[] {
						selectedId,name,phone,detailAddress,remarks, deliveryType + "" };
				//调用接口回调
				orderCallback.onSkuIdsSelected(array);
				orderCallback.onCommodityRemoved(3);
			}else{
				//直采
			     //清空拼接的商品参数
				paramIds = "";
				skuIds = "";
				quantities = "";
				prices = "";
				units = "";
				//计算商品ID，个数，价格
				for (int i = 0; i < list.size(); i++) {
					format = "itemIds=%s&itemUnits=%s&itemQtys=%d&itemPrices=%s&";

					CommodityAdd bean = list.get(i);
					String skuId = bean.getSkuId();
					String retailPrice = bean.getRetailPrice();
					
					String retailPromotionPrice = bean.getRetailPromotionPrice();
					// A promotion price replaces the retail price unless it is exactly "0".
					if (!retailPromotionPrice.equals("0")) {
						retailPrice = retailPromotionPrice;
					}
					String skuUnits = bean.getSkuUnits();
					
					// These pieces are joined with no separator, e.g. skus "12" and "34" give
					// "1234"; the item key then lists all sku ids, then units, quantities and
					// prices.
					skuIds = skuIds + skuId;
					quantities = quantities + counts[i];
					prices = prices + retailPrice;
					units = units + skuUnits;
					
					// One block per item, e.g. sku 12, unit box, count 3 and price 9.5 give
					// itemIds=12&itemUnits=box&itemQtys=3&itemPrices=9.5&; these values are not
					// URL-encoded.
					itemParams = String.format(format, skuId,skuUnits,counts[i],retailPrice);
					paramIds = paramIds + itemParams;
				 
				}
				key = skuIds + units + quantities + prices;
				Log.i("TAG", "key===" + key);


				//如果是渠道订单
				if("canal".equals(canal)){
					String money1 = orderInfo[8] + orderInfo[9] + orderInfo[4] + orderInfo[1] + "1"+ money
							+ deliveryType + name + phone + orderInfo[6]+ detailAddress + remarks + key ;
					
						Log.i("TAG", "rawPass===" + money1);
						String key1 = RequestSigner2.convert(money1,
								"YOUR_SIGN_KEY");
						String url = "https://api.shop.example/order/cosavenew.html" + paramIds + "key="
								+ key1 ;
					    url = String.format(
							url,
							encodeParam(orderInfo[8]),
							encodeParam(orderInfo[9]),
							encodeParam(orderInfo[4]),
							encodeParam(orderInfo[1]),
							1,encodeParam(money),
							deliveryType,encodeParam(name),encodeParam(phone),
							encodeParam(orderInfo[6]),encodeParam(detailAddress),encodeParam(remarks)
							);
						Log.i("TAG", "url----------" + url);
						new HttpRequestTask(AddOrderTjActivity.this, handler)
								      .get(url, 201, cookie);
					
					}else{
						//直采
						String rawPass =  orderInfo[6] + orderInfo[8] + orderInfo[3]+orderInfo[7]+money
								+ deliveryType + name + phone + orderInfo[4]+ detailAddress + remarks + key ;
						Log.i("TAG", "rawPass===" + rawPass);
						// rawPass joins the order fields with no separators, in the same order as
						// the URL parameters, followed by the item key; RequestSigner2 turns it
						// into the key query value.
						String key1 = RequestSigner2.convert(rawPass,
								"YOUR_SIGN_KEY");
						// The order fields go in the query ahead of the items, in the order of the
						// format arguments below
						String url = "https://api.shop.example/order/tosavenew.html?to.saleAreaId=%s&to.saleId=%s"
								+ "&to.saleManagerId=%s&to.buyer=%s&to.amount=%s&to.payMode=%d&to.consignee=%s"
								+ "&to.mob=%s&to.region=%s&to.address=%s&to.remark=%s&" + paramIds + "key="
								+ key1 ;
					    // Each text value is URL-encoded before insertion, and deliveryType fills
					    // the %d for payMode; the key comes after the item blocks.
					    url = String.format(
							url,
							encodeParam(orderInfo[6]),
							encodeParam(orderInfo[8]),
							encodeParam(orderInfo[3]),
							encodeParam(orderInfo[7]),
							encodeParam(money),
							deliveryType,
							encodeParam(name),
							encodeParam(phone),
							encodeParam(orderInfo[4]),
							encodeParam(detailAddress),
							encodeParam(remarks)
							);
						Log.i("TAG", "url----------" + url);
						new HttpRequestTask(AddOrderTjActivity.this, handler)
								      .get(url, 201, cookie);
						
					}
					
				
					
						}
			 break;
		//省份选择
		case R.id.aadd_order3_parent:
			// Opening the province tab starts a fresh selection: labels cleared, nextPickKey back
			// to 1 and key 0 set to the first two characters of orderInfo[6], e.g. "123456" gives
			// "12", whose children are loaded.
			provinceText.setText("");
			cityText.setText("");
			nextPickKey = 1;
			parentId = "11";
			pickedRegionIds.put(0, orderInfo[6].substring(0, 2));
			Log.i("TAB", "map2=======" + pickedRegionIds.get(0));
			loadRegions(pickedRegionIds.get(0));
			provinceLayout.setVisibility(View.VISIBLE);
			cityLayout.setVisibility(View.GONE);
			break;
		//城市选择	
		case R.id.aadd_order3_parent1:
			isSelectProvinceList = false;
			String provinceValue = provinceText.getText().toString();
			// The city list opens only once a province label is set, which happens on a province
			// pick after this tab clears it; it loads the children of the id at key 1.
			if (!TextUtils.isEmpty(provinceValue)) {
				cityText.setText("");
				parentId = selectedId;
				loadRegions(pickedRegionIds.get(1));
				cityLayout.setVisibility(View.VISIBLE);
				provinceLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.aadd_order3_Offline:
			// Offline delivery swaps the two icon backgrounds and sets deliveryType to 2, which
			// goes into both the signed string and payMode.
			onlineImage.setBackgroundResource(R.drawable.dddd);
			offlineImage.setBackgroundResource(R.drawable.ddddd);
			deliveryType = 2;
			break;
		case R.id.aadd_order3_Online:
			onlineImage.setBackgroundResource(R.drawable.ddddd);
			offlineImage.setBackgroundResource(R.drawable.dddd);
			deliveryType = 1;
			break;

		default:
			break;
		}
	}

}
