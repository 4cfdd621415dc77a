/*
 * Hosts two order-list pages in a ViewPager. Both use UnfinishedOrderFragment, with the "order"
 * argument "straight_WW" for one and "canal_WW" for the other. initView works out the session
 * cookie and starting page from the launching intent before building the pages. PageChangeListener
 * keeps the tab buttons and isCanalPage in step with swipes and tab taps. The search and add
 * buttons read isCanalPage to choose which order type the next screen handles.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.adapter.CustomerFragmentPagerAdapter;
import ai.garravex.seedtech.fragment.UnfinishedOrderFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends FragmentActivity implements View.OnClickListener {
	private RadioButton straightTab, canalTab;// 切换table的图片
	private ImageView backImage;
	private ImageView searchImage;
	private ImageView addImage;
	private Boolean flag = false;
	/**
	 * Exactly one of bu1 to bu4 is true at any time, starting with bu1. The straight tab leaves
	 * bu1 or bu2 set and the canal tab leaves bu3 or bu4 set. Repeated taps on the same tab
	 * alternate within its pair, and switching tabs lands on bu1 or bu4.
	 */
	private boolean bu1 = true;
	private boolean bu2 = false;
	private boolean bu3 = false;
	private boolean bu4 = false;
	private List<View> mList1 = new ArrayList<View>();
	private List<View> mList2 = new ArrayList<View>();
	private ViewPager viewPager;
	private TextView title;
	private String cookie;
	private String id = "";
	private int indexs = 0;
	private String startTime = "";
	private String endTime = "";
	private String customerName = "";
	private String shenhePage = "";
	private String state = "";
	private String status;
	private String orderId;
	private String index;
	private String shenheFlag = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature comes after super.onCreate, but still before setContentView, which
		// is the call it has to precede.
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order);
		// 初始化控件
		initView();
	}

	private void initView() {
			// table图片
			straightTab = (RadioButton) findViewById(R.id.order_iv1);
			canalTab = (RadioButton) findViewById(R.id.order_iv3);

			searchImage = (ImageView) findViewById(R.id.all1_ivss);
			addImage = (ImageView) findViewById(R.id.all1_ivtj);

			searchImage.setVisibility(View.VISIBLE);
			addImage.setVisibility(View.VISIBLE);

			title = (TextView) findViewById(R.id.all1_tv);
			title.setText("订单管理");
			ExitApplication.getInstance().registerActivity(this);

			backImage = (ImageView) findViewById(R.id.all1_iv);
			backImage.setOnClickListener(this);
			// viewpage
			viewPager = (ViewPager) findViewById(R.id.order_vp);
			// 初始化数据
			Intent intent = getIntent();
			straightTab.setOnClickListener(this);
			canalTab.setOnClickListener(this);
			searchImage.setOnClickListener(this);
			addImage.setOnClickListener(this);
			// The "indexs" extra is read twice: as a String here and as an int below. A Bundle
			// returns null from getString, or the default from getInt, when the stored type
			// differs. So a String "1" gives shenhePage "1" and indexs 3, while an int 1 gives
			// shenhePage null and indexs 1.
			shenhePage = intent.getStringExtra("indexs");
			index = intent.getStringExtra("index");
			shenheFlag = intent.getStringExtra("shenhepage");
			// Example: with index "abc" the cookie is "JSESSIONID=abc". With no index, the
			// "cookie" extra is used as it is. When shenhepage is "shenhepage", the bare "abc"
			// becomes the cookie instead.
			if(TextUtils.isEmpty(index)){
				cookie = intent.getStringExtra("cookie");
			}
			else{
				cookie = "JSESSIONID="+index;
			}
			if(shenheFlag!=null){
				if(shenheFlag.equals("shenhepage")){
					cookie = index;
				}
			}
			
			id = intent.getStringExtra("id");
			indexs = intent.getIntExtra("indexs", 3);
			startTime = intent.getStringExtra("startTime");
			endTime = intent.getStringExtra("endTime");
			customerName = intent.getStringExtra("name");
			status = intent.getStringExtra("status");
			orderId = intent.getStringExtra("orderid");
			state = intent.getStringExtra("state");
			// Runs before the shenhePage override below. The fragments therefore get indexs as
			// read from the intent (3 when "indexs" was the String "1"), while the pager is moved
			// using the overridden value.
			initPager();
			if (shenhePage == null) {
				shenhePage = "";
			}
			if (shenhePage.equals("1")) {
				indexs = 1;
				
			}
			// Only 0 and 1 move the pager. Any other value, including the default 3, leaves it on
			// its first page.
			if (indexs == 0) {
				viewPager.setCurrentItem(0);
			} else if (indexs == 1) {
				viewPager.setCurrentItem(1);
			}
		
	}

	private void initPager() {
		List<Fragment> list = new ArrayList<Fragment>();
		
		// Only the straight page also gets status and orderid. Apart from those, the two bundles
		// differ only in their "order" value.
		UnfinishedOrderFragment straightFragment = new UnfinishedOrderFragment();
		Bundle straightBundle = new Bundle();
		straightBundle.putString("cookie", cookie);
		straightBundle.putString("id", id);
		straightBundle.putString("status", status);
		straightBundle.putString("orderid", orderId);
		straightBundle.putString("startTime", startTime);
		straightBundle.putString("endTime", endTime);
		straightBundle.putString("name", customerName);
		straightBundle.putInt("indexs", indexs);
		straightBundle.putString("order", "straight_WW");
		straightBundle.putString("state", state);
		
		straightFragment.setArguments(straightBundle);
		list.add(straightFragment);
		UnfinishedOrderFragment canalFragment = new UnfinishedOrderFragment();

		Bundle canalBundle = new Bundle();
		canalBundle.putString("id", id);
		canalBundle.putString("startTime", startTime);
		canalBundle.putString("endTime", endTime);
		canalBundle.putString("name", customerName);
		canalBundle.putInt("indexs", indexs);
		canalBundle.putString("state", state);
		canalBundle.putString("cookie", cookie);
		canalBundle.putString("order", "canal_WW");
		
		canalFragment.setArguments(canalBundle);
		list.add(canalFragment);

		
		// 给viewpage添加适配器
		CustomerFragmentPagerAdapter adapter = new CustomerFragmentPagerAdapter(
				getSupportFragmentManager(), list);
		viewPager.setAdapter(adapter);
		// 设置viewpage页面刷新监听
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int position) {

		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		/**
		 * Keeps the tab buttons and isCanalPage in step with the page. isCanalPage is true only on page 1.
		 */
		public void onPageSelected(int position) {
			switch (viewPager.getCurrentItem()) {
			case 0:
				// Checking the RadioButton here makes the tab follow the page when it changes by
				// swiping, not only by a tab tap.
				straightTab.setChecked(true);

				isCanalPage = false;
				break;
			case 1:
				canalTab.setChecked(true);
				isCanalPage = true;
				break;

			}
		}
	}

	/**
	 * Starts false, matching the pager's first page. In this class it is written only by
	 * onPageSelected.
	 */
	private boolean isCanalPage = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_iv1:
			viewPager.setCurrentItem(0);
			if (bu1) {
				bu2 = true;
				bu1 = false;
			} else if (bu2) {
				bu2 = false;
				bu1 = true;
			} else if (bu3) {
				bu2 = false;
				bu1 = true;
				bu3 = false;
				bu4 = false;
			} else if (bu4) {
				bu4 = false;
				bu1 = true;
			} else {
				flag = false;
			}
			break;
		case R.id.order_iv3:
			viewPager.setCurrentItem(1);
			if (bu4) {
				bu4 = false;
				bu3 = true;
			} else if (bu3) {
				bu4 = true;
				bu3 = false;
			} else if (bu2) {
				bu2 = false;
				bu1 = false;
				bu3 = false;
				bu4 = true;
			} else if (bu1) {
				bu1 = false;
				bu4 = true;
			} else {
				flag = true;
			}
			break;
		case R.id.all1_iv:
			finish();
			break;
		// Opens the query screen for the current page's order type, marked with an _LS suffix
		// instead of the pages' _WW. This activity then finishes, which the add button does not
		// do.
		case R.id.all1_ivss:
			if(isCanalPage){
				Intent intent = new Intent(this,OrderQueryActivity.class);
				intent.putExtra("order", "canal_LS");
				intent.putExtra("cookie", cookie);
				startActivity(intent);
			}else{
				Intent intent = new Intent(this,OrderQueryActivity.class);
				intent.putExtra("order", "straight_LS");
				intent.putExtra("cookie", cookie);
				startActivity(intent);
			}
			finish();
			break;
		case R.id.all1_ivtj:
			if(isCanalPage){
				Intent intent = new Intent(this,Order_Add_Canal_Activity.class);
				// clearCommodities is called before either add screen opens. The canal screen gets
				// index as the String extra "stringExtra", the straight screen gets an int "index"
				// of 1, and both get the cookie.
				ExitApplication.getInstance().clearCommodities();
				intent.putExtra("canal", "canal");
				intent.putExtra("cookie", cookie);
				intent.putExtra("stringExtra", index);
				startActivity(intent);
			}else {
				Intent intent = new Intent(this,Order_Add_Straight_Activity.class);
				ExitApplication.getInstance().clearCommodities();
				intent.putExtra("cookie", cookie);
				intent.putExtra("index", 1);
				startActivity(intent);
			}
			
			break;
		}
	}

}
