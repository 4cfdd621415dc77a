/*
 * A co.id-only variant of the order detail screen. It reads the order id from the "co.id" extra,
 * signs md5Hex("co.id=<id>") through RequestSigner and hands cookie, url, id, key, a fixed "co.id"
 * allid and ordertype to three fragments. The fragments sit in a ViewPager kept in step with a
 * RadioGroup, and a tap on the back button closes the screen.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.adapter.Order_vpAdapter;
import ai.garravex.seedtech.callback.ActivityCallback;
import ai.garravex.seedtech.fragment.OrderInfo1Fragment;
import ai.garravex.seedtech.fragment.OrderInfo2Fragment;
import ai.garravex.seedtech.fragment.OrderInfo3Fragment;
import ai.garravex.seedtech.util.RequestSigner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;

public class OrderInfoActivity extends FragmentActivity implements
		ActivityCallback, View.OnClickListener {
	private RadioButton rbtInfo1, rbtInfo2, rbtInfo3;
	private ViewPager viewPager;
	private RadioGroup radioGroup;
	private String cookie;
	private String index;
	private OrderInfo1Fragment infoFragment1;
	private OrderInfo2Fragment infoFragment2;
	private OrderInfo3Fragment infoFragment3;
	private String orderId;
	private ImageView backButton;
	private TextView titleView;
	private String orderType = "";

	private String encryptedKey,  url;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_info1);
		rbtInfo1 = (RadioButton) findViewById(R.id.rbt_orderif1);
		rbtInfo2 = (RadioButton) findViewById(R.id.rbt_orderif2);
		rbtInfo3 = (RadioButton) findViewById(R.id.rbt_orderif3);
		viewPager = (ViewPager) findViewById(R.id.order_customer_vp);
		radioGroup = (RadioGroup) findViewById(R.id.Radio_group);
		
		backButton = (ImageView) findViewById(R.id.all_iv);
		titleView = (TextView) findViewById(R.id.all_tv);
		titleView.setText("订单信息");
		Intent intent = getIntent();
		index = intent.getStringExtra("index");
		cookie = intent.getStringExtra("cookie");
		// The id always comes from the "co.id" extra; if it is absent, the concatenation below
		// signs the text "co.id=null".
		orderId = intent.getStringExtra("co.id");

		// 加密处理
		String digest = DigestUtils.md5Hex("co.id=" + orderId);
		// If encryption throws, encryptedKey stays null and the fragments receive a null key.
		try {
			encryptedKey = RequestSigner.getInstance().encrypt(digest);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	
		url = intent.getStringExtra("url");
		orderType = intent.getStringExtra("ordertype");
		// Normalised so the fragments never receive a null ordertype.
		if (orderType == null) {
			orderType = "";
		}
		backButton.setOnClickListener(this);
		buildPages();
	}

	/**
	 * Unlike OrderInfo1Activity, the bundles carry no status or isOnline, and allid is always
	 * "co.id". The order in which pages are added gives tab indexes 0 to 2, matching the radio
	 * buttons.
	 */
	private void buildPages() {
		List<Fragment> pages = new ArrayList<Fragment>();
		infoFragment1 = new OrderInfo1Fragment();
		Bundle bundle1 = new Bundle();
		bundle1.putString("cookie", cookie); 
		bundle1.putString("url", url);
		bundle1.putString("id", orderId);
		bundle1.putString("key", encryptedKey);
		bundle1.putString("allid", "co.id");
		bundle1.putString("ordertype", orderType);
		infoFragment1.setArguments(bundle1);
		pages.add(infoFragment1);

		infoFragment2 = new OrderInfo2Fragment();
		Bundle bundle2 = new Bundle();
		bundle2.putString("cookie", cookie);
		bundle2.putString("id", orderId);
		bundle2.putString("key", encryptedKey);
		bundle2.putString("allid", "co.id");
		bundle2.putString("url", url);
		bundle2.putString("ordertype", orderType);
		infoFragment2.setArguments(bundle2);
		pages.add(infoFragment2);

		infoFragment3 = new OrderInfo3Fragment();
		Bundle bundle3 = new Bundle();
		bundle3.putString("cookie", cookie);
		bundle3.putString("id", orderId);
		bundle3.putString("key", encryptedKey);
		bundle3.putString("allid", "co.id");
		bundle3.putString("url", url);
		bundle3.putString("ordertype", orderType);
		infoFragment3.setArguments(bundle3);
		pages.add(infoFragment3);

		Order_vpAdapter adapter = new Order_vpAdapter(getSupportFragmentManager(), pages);
		viewPager.setAdapter(adapter);
		// The radio listener and the page listener update each other; the inequality test in
		// onCheckedChanged keeps a programmatic page change from setting the page again.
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
	class PageSyncListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		

		}

		// 滑动时刚好停在一个页面
		@Override
		public void onPageSelected(int position) {
			// Reads the pager's current item, which equals the selected position once this
			// callback fires, and checks the matching button.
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
		// Only the back button registers this listener, so any click finishes the screen.
		this.finish();

	}

}
