/*
 * Hosts three order-detail fragments in a ViewPager kept in step with a three-button RadioGroup.
 * onCreate picks the id key (to.id, co.id or a company.id fallback) and the order id from the
 * intent, and recomputes the signed key from them. buildPages then gives each fragment the same
 * arguments. For "straight_WW" orders with status 20 or 22, or isOnline "1", an edit button
 * appears. Tapping it reads the edited prices and item ids that OrderInfo2Fragment keeps in static
 * maps and posts them as arrays. The server's reply is shown as a toast by responseHandler.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.adapter.Order_vpAdapter;
import ai.garravex.seedtech.callback.ActivityCallback;
import ai.garravex.seedtech.fragment.OrderInfo1Fragment;
import ai.garravex.seedtech.fragment.OrderInfo2Fragment;
import ai.garravex.seedtech.fragment.OrderInfo3Fragment;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.RequestSigner;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo1Activity extends FragmentActivity implements ActivityCallback , View.OnClickListener {
	private RadioButton rbtInfo1, rbtInfo2, rbtInfo3;
	private ViewPager viewPager;
	private RadioGroup radioGroup;
	private String cookie;
	private String url;
	private String index;
	private OrderInfo1Fragment infoFragment1;
	private OrderInfo2Fragment infoFragment2;
	private OrderInfo3Fragment infoFragment3;
	private String orderId;
	private ImageView backButton,editButton;
	private TextView titleView;
	private String status;
   //修改商品价格的一系列变量
	public static Map<Integer, String> itemPrices = new HashMap<Integer, String>();
	public static Map<Integer, String> itemIds = new HashMap<Integer, String>();
	/**
	 * Array-valued form fields for postArrays; the same four keys are overwritten on every tap.
	 */
	private Map<String, String[]> formParams = new HashMap<String, String[]>();
	/**
	 * lastPrice is the last price read in the edit loop; while it is empty the save request is not
	 * sent.
	 */
	private String encryptedKey,orderType="",lastPrice;
	private String idKey;
	private String isOnline;
	
	/**
	 * An "error" reply shows a toast and then fails JSON parsing, which is only printed. Codes
	 * "200" and "-100" both show the server's message, and other codes show nothing.
	 */
	private Handler responseHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 201:
				String response = (String) msg.obj;
				if ("error".equals(response)) {
					Toast.makeText(getApplicationContext(), "error",
							Toast.LENGTH_LONG).show();
				}
				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONObject result = jsonObject.getJSONObject("result");
					if ("200".equals(result.getString("code"))) {

						Toast.makeText(getApplicationContext(),
								result.getString("message"), Toast.LENGTH_LONG)
								.show();
					} else if ("-100".equals(result.getString("code"))) {

						Toast.makeText(getApplicationContext(),
								result.getString("message"), Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_info1);
		rbtInfo1 = (RadioButton) findViewById(R.id.rbt_orderif1);
		rbtInfo2 = (RadioButton) findViewById(R.id.rbt_orderif2);
		rbtInfo3 = (RadioButton) findViewById(R.id.rbt_orderif3);
		viewPager = (ViewPager) findViewById(R.id.order_customer_vp);
		radioGroup = (RadioGroup) findViewById(R.id.Radio_group);
		// A limit of 3 keeps every page of the three-page pager alive, so switching tabs does not
		// recreate a fragment.
		viewPager.setOffscreenPageLimit(3);
		backButton = (ImageView) findViewById(R.id.all_iv);
		titleView = (TextView) findViewById(R.id.all_tv);
		titleView.setText("订单信息");
		Intent intent = getIntent();	
		// Anything other than "to.id" or "co.id" falls back to reading the id from the
		// "company.id" extra.
		if("to.id".equals(intent.getStringExtra("allid"))||"to.id"==intent.getStringExtra("allid")){
			idKey="to.id";
			orderId = intent.getStringExtra("to.id");
		}else if("co.id".equals(intent.getStringExtra("allid"))||"co.id"==intent.getStringExtra("allid")){
			idKey="co.id";
			orderId = intent.getStringExtra("co.id");
		}else{
			idKey="company.id";
			orderId = intent.getStringExtra("company.id");
		}
		isOnline = intent.getStringExtra("isOnline");
		status = intent.getStringExtra("status");
		orderType = intent.getStringExtra("ordertype");
		// This check runs before ordertype is normalised, so a null ordertype simply fails it;
		// OrderDetailsActivity passes "canal_WW", so the button never appears from there.
		if("straight_WW".equals(orderType)&&("20".equals(status)||"22".equals(status)||"1".equals(isOnline))){
			editButton = (ImageView)findViewById(R.id.all_xgqd);
			editButton.setVisibility(View.VISIBLE);
			editButton.setOnClickListener(this);
		
		}
		index = intent.getStringExtra("index");
		cookie = intent.getStringExtra("cookie");
		
		// The key extra is overwritten below by a fresh one. It survives only if encryption
		// throws.
		encryptedKey = intent.getStringExtra("key");
		// With idKey "to.id" and id 88 the hashed text is "to.id=88".
		String digest = DigestUtils.md5Hex(idKey + "=" + orderId); 
		try {
			encryptedKey = RequestSigner.getInstance().encrypt(digest);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		url = intent.getStringExtra("url");
		// Guarantees the fragments receive a non-null ordertype.
		if(orderType==null){
			orderType="";
		}
		backButton.setOnClickListener(this);
		buildPages();
	}
	/**
	 * The order in which pages are added fixes their tab indexes 0 to 2, matching the three radio
	 * buttons. Every fragment gets cookie, url, id, status, isOnline, allid, key and ordertype.
	 */
	private void buildPages() {
		List<Fragment> pages = new ArrayList<Fragment>();
		infoFragment1 = new OrderInfo1Fragment();
		Bundle bundle1 = new Bundle();
		bundle1.putString("cookie", cookie);
		bundle1.putString("url", url);
		bundle1.putString("id", orderId);
		bundle1.putString("isOnline", isOnline);
		bundle1.putString("status", status);
		bundle1.putString("allid", idKey);
		bundle1.putString("key", encryptedKey);
		bundle1.putString("ordertype", orderType);
		infoFragment1.setArguments(bundle1);
		pages.add(infoFragment1);

		infoFragment2 = new OrderInfo2Fragment();
		Bundle bundle2 = new Bundle();
		bundle2.putString("cookie", cookie);
		bundle2.putString("id", orderId);
		bundle2.putString("status", status);
		bundle2.putString("isOnline", isOnline);
		bundle2.putString("allid", idKey);
		bundle2.putString("key", encryptedKey);
		bundle2.putString("url", url);
		bundle2.putString("ordertype", orderType);
		infoFragment2.setArguments(bundle2);
		pages.add(infoFragment2);

		infoFragment3 = new OrderInfo3Fragment();
		Bundle bundle3 = new Bundle();
		bundle3.putString("cookie", cookie);
		bundle3.putString("id", orderId);
		bundle3.putString("status", status);
		bundle3.putString("isOnline", isOnline);
		bundle3.putString("key", encryptedKey);
		bundle3.putString("allid", idKey);
		bundle3.putString("url", url);
		bundle3.putString("ordertype", orderType);
		infoFragment3.setArguments(bundle3);
		pages.add(infoFragment3);

		Order_vpAdapter adapter = new Order_vpAdapter(getSupportFragmentManager(), pages);
		viewPager.setAdapter(adapter);
		// The two listeners drive each other: a radio check moves the pager, and a page selection
		// checks the radio. The inequality test in onCheckedChanged stops that from looping.
		radioGroup.setOnCheckedChangeListener(new RadioCheckListener());

		viewPager.setOnPageChangeListener(new PageSyncListener());

	}
	// RadioGroup点击事件
	class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int index = 0;
			switch (checkedId) {
			case R.id.rbt_orderif1:
				index = 0;
				break;
			case R.id.rbt_orderif2:
				index = 1;
				break;
			case R.id.rbt_orderif3:
				index = 2;
				break;
			default:
				break;
			}
			if (index != viewPager.getCurrentItem()) {
				// 在界面上滑动时,点击RasioGroup，viewPager.setCurrentItem会触发onPageSelected方法
				viewPager.setCurrentItem(index);
			}
		}
	}

	// 监听页面切换事件
	class PageSyncListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		// 滑动时刚好停在一个页面
		@Override
		public void onPageSelected(int position) {
			switch (viewPager.getCurrentItem()) {
			case 0:
				radioGroup.check(R.id.rbt_orderif1);
				break;
			case 1:
				radioGroup.check(R.id.rbt_orderif2);
				break;
			case 2:
				radioGroup.check(R.id.rbt_orderif3);
				break;
			default:
				break;
			}

		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_iv:
			this.finish();
			break;
		case R.id.all_xgqd:
			// Takes the fragment's current maps by reference, so later edits in the fragment show
			// up in these fields too.
			itemPrices = OrderInfo2Fragment.moneyByPosition;
			itemIds = OrderInfo2Fragment.itemIdByPosition;
			String[] priceArray = new String[(itemPrices.size())];
			String[] itemIdArray = new String[(itemIds.size())];
			String pricesQuery="";
			String itemIdsQuery = "";
			// The maps are keyed by the edited rows' list positions, read here in position order
			List<Integer> positions = new ArrayList<Integer>(new TreeMap<Integer, String>(itemPrices).keySet());
			if (null==itemIds&&null==itemPrices) {
			
			}else{
			// Reads prices in ascending row position, and looks up ids with the same positions so
			// both arrays line up row by row. Positions {4, 1} give the order [1, 4], so
			// priceArray[0] belongs to row 1.
			for (int i = 0; i < itemPrices.size(); i++) {
				priceArray[i] =  itemPrices.get(positions.get(i));
				lastPrice = itemPrices.get(positions.get(i));
				pricesQuery += "&itemPrices="+itemPrices.get(positions.get(i));
			}
			for (int i = 0; i < itemIds.size(); i++) {
				itemIdArray[i] = itemIds.get(positions.get(i));
				itemIdsQuery += "&itemIds="+itemIds.get(positions.get(i));
			}
			}
			  
			// No edited price yet, so the user is asked to edit an item first and nothing is sent.
			if(TextUtils.isEmpty(lastPrice)){
				Toast.makeText(OrderInfo1Activity.this, "请点击商品信息中的商品修改商品价格。。", Toast.LENGTH_LONG).show();
			}else {
				 
				 String[] orderIdArray = new String[] { orderId };
				 // The signed text always uses the "to.id" prefix, for example
				 // "to.id=88&itemPrices=12.5&itemIds=7".
				 String signText = "to.id="+orderId+pricesQuery+itemIdsQuery;
				 // Unlike the other requests, this text goes through sign() before encrypt()
				 // rather than through DigestUtils.md5Hex.
				 String signed = RequestSigner.getInstance().sign(signText);
				 try {
					 String key = RequestSigner.getInstance().encrypt(signed);
					 String[] keyArray = new String[] { key };
					 String url = String.format("https://shop.example/order/tosaveonline.html");
					   // Sent as repeated fields in the same row order as the signed text.
					   formParams.put("itemIds", itemIdArray);			
				       formParams.put("itemPrices", priceArray);
				       formParams.put("to.id", orderIdArray);
				       formParams.put("key", keyArray);
				       new HttpRequestTask(this, responseHandler).postArrays(formParams, url, 201, cookie);
			 } catch (Exception e) {			
			e.printStackTrace();
		}
			}
			break;
	

		default:
			break;
		}

	}

}
