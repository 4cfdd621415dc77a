/*
 * Hosts two OrderAuditFragment pages in a ViewPager, with a tab image for each, a back button and
 * a search button. Both fragments get the same cookie, name, id and index from the launching
 * intent, and only the second also gets audit=region. Tab clicks and page swipes both swap the tab
 * drawables, so the page in view shows its plain image and the other shows its 2 variant.
 * orderType records the last clicked tab and is passed to the search screen.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.adapter.CustomerFragmentPagerAdapter;
import ai.garravex.seedtech.fragment.OrderAuditFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 直采订单审核，分两页切换
 */
public class Order_Audit_Straight_Activity extends FragmentActivity implements
		OnClickListener {
	private ImageView tabYwIv, tabQyIv;
	private ViewPager viewPager;
	private ImageView tabSoshIv;
	private TextView titleView;
	private ImageView backButton;
	private String cookie;
	private String name = "";
	private String id = "";
	private int index;

	/**
	 * This default matches page 0, which is the page shown unless indexs is 2.
	 */
	private String orderType = "straight_YW";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_audit);
		initViews();
	}

	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.order_audit_vp);

		tabYwIv = (ImageView) findViewById(R.id.order_audit_iv1);
		tabQyIv = (ImageView) findViewById(R.id.order_audit_iv2);
		tabSoshIv = (ImageView) findViewById(R.id.all_ivss);
		tabSoshIv.setVisibility(View.VISIBLE);
		Intent intent = getIntent();
		cookie = intent.getStringExtra("cookie");
		name = intent.getStringExtra("name");
		id = intent.getStringExtra("id");
		// indexs picks the starting page: 2 opens the second page, while 1, 0, a missing extra or
		// any other value opens the first.
		index = intent.getIntExtra("indexs", 0);
		Log.i("TAG", "indexs=" + index);
		titleView = (TextView) findViewById(R.id.all_tv);
		titleView.setText("直采订单审核");
		backButton = (ImageView) findViewById(R.id.all_iv);

		backButton.setOnClickListener(this);
		tabYwIv.setOnClickListener(this);
		tabQyIv.setOnClickListener(this);
		tabSoshIv.setOnClickListener(this);
		// The adapter must be set here before setCurrentItem below can select a page.
		setupPager();
		if (index == 1) {
			viewPager.setCurrentItem(0);
		} else if (index == 2) {
			viewPager.setCurrentItem(1);
		} else {
			viewPager.setCurrentItem(0);
		}
	}

	private void setupPager() {
		// The order of this list fixes the page positions that the tab clicks and onPageSelected
		// rely on: 0 is the plain fragment and 1 is the region one.
		List<Fragment> items = new ArrayList<Fragment>();
		OrderAuditFragment fragment1 = new OrderAuditFragment();
		Bundle bundle1 = new Bundle();
		bundle1.putString("name", name);
		bundle1.putString("id", id);
		bundle1.putInt("index", index);
		bundle1.putString("cookie", cookie);
		fragment1.setArguments(bundle1);
		items.add(fragment1);

		OrderAuditFragment regionAuditFragment = new OrderAuditFragment();

		Bundle regionBundle = new Bundle();
		regionBundle.putString("cookie", cookie);
		regionBundle.putString("name", name);
		regionBundle.putString("id", id);
		regionBundle.putInt("index", index);
		// This audit argument is the only difference from the first page's arguments.
		regionBundle.putString("audit", "region");

		regionAuditFragment.setArguments(regionBundle);
		items.add(regionAuditFragment);

		CustomerFragmentPagerAdapter pagerAdapter = new CustomerFragmentPagerAdapter(
				getSupportFragmentManager(), items);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	class PageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			// Reads the pager's current item instead of the passed index; both name the newly
			// selected page.
			switch (viewPager.getCurrentItem()) {
			case 0:
				tabYwIv.setBackgroundResource(R.drawable.ywsh);
				tabQyIv.setBackgroundResource(R.drawable.qysh2);
				break;
			case 1:
				tabYwIv.setBackgroundResource(R.drawable.ywsh2);
				tabQyIv.setBackgroundResource(R.drawable.qysh);
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back opens OrderActivity with the shenhepage marker and then closes this screen.
			Intent intent = new Intent(this, OrderActivity.class);
			intent.putExtra("index", cookie);
			intent.putExtra("shenhepage", "shenhepage");
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.all_iv:
			intent = new Intent(this, OrderActivity.class);
			intent.putExtra("index", cookie);
			intent.putExtra("shenhepage", "shenhepage");
			startActivity(intent);
			finish();
			break;
		case R.id.all_ivss:
			// The search screen receives orderType, set by the last tab click, and this activity
			// is then closed.
			intent = new Intent(this, Order_Audit_Sosh_Activity.class);
			Log.i("TAG", orderType);
			intent.putExtra("order", orderType);
			intent.putExtra("cookie", cookie);
			startActivity(intent);
			finish();
			break;
		case R.id.order_audit_iv1:
			// Uses the same drawables as onPageSelected's page 0 case and also records the type
			// for the search screen.
			orderType = "straight_YW";
			tabYwIv.setBackgroundResource(R.drawable.ywsh);
			tabQyIv.setBackgroundResource(R.drawable.qysh2);
			viewPager.setCurrentItem(0);
			break;

		case R.id.order_audit_iv2:
			// Records the second tab's type so the search screen opens for it.
			orderType = "straight_QY";
			tabYwIv.setBackgroundResource(R.drawable.ywsh2);
			tabQyIv.setBackgroundResource(R.drawable.qysh);
			viewPager.setCurrentItem(1);
			break;

		}
	}
}
