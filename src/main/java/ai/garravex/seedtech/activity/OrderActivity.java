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

/**
 * Order list with two pages of UnfinishedOrderFragment: page 0 is "straight_WW" and page 1 is
 * "canal_WW". The current page decides whether search and add open the straight or the canal
 * variant.
 */
public class OrderActivity extends FragmentActivity implements View.OnClickListener {
	private RadioButton iv1, iv3;// 切换table的图片
	private ImageView imageIv;
	private ImageView imageIvss;
	private ImageView imageIvtj;
	private Boolean flag = false;
	private boolean bu1 = true;
	private boolean bu2 = false;
	private boolean bu3 = false;
	private boolean bu4 = false;
	private List<View> mList1 = new ArrayList<View>();
	private List<View> mList2 = new ArrayList<View>();
	private ViewPager vp;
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
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order);
		// 初始化控件
		initView();
	}

	private void initView() {
			// table图片
			iv1 = (RadioButton) findViewById(R.id.order_iv1);
			iv3 = (RadioButton) findViewById(R.id.order_iv3);

			imageIvss = (ImageView) findViewById(R.id.all1_ivss);
			imageIvtj = (ImageView) findViewById(R.id.all1_ivtj);

			imageIvss.setVisibility(View.VISIBLE);
			imageIvtj.setVisibility(View.VISIBLE);

			title = (TextView) findViewById(R.id.all1_tv);
			title.setText("订单管理");
			ExitApplication.getInstance().registerActivity(this);

			imageIv = (ImageView) findViewById(R.id.all1_iv);
			imageIv.setOnClickListener(this);
			// viewpage
			vp = (ViewPager) findViewById(R.id.order_vp);
			// 初始化数据
			Intent intent = getIntent();
			iv1.setOnClickListener(this);
			iv3.setOnClickListener(this);
			imageIvss.setOnClickListener(this);
			imageIvtj.setOnClickListener(this);
			// The "indexs" key is read twice, as a String here and as an int below. A String extra
			// makes getIntExtra return the default 3. An int extra leaves shenhePage null.
			shenhePage = intent.getStringExtra("indexs");
			index = intent.getStringExtra("index");
			shenheFlag = intent.getStringExtra("shenhepage");
			// Without "index" the "cookie" extra is used. Otherwise the cookie is "JSESSIONID="
			// plus index, so "abc" gives "JSESSIONID=abc". When "shenhepage" equals "shenhepage",
			// the bare index "abc" is used instead.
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
			// The fragments get indexs as read from the intent. The "1" override below only
			// changes which page is shown.
			initPager();
			if (shenhePage == null) {
				shenhePage = "";
			}
			if (shenhePage.equals("1")) {
				indexs = 1;
				
			}
			// Any other value, such as the default 3, leaves the pager on its first page.
			if (indexs == 0) {
				vp.setCurrentItem(0);
			} else if (indexs == 1) {
				vp.setCurrentItem(1);
			}
		
	}

	private void initPager() {
		List<Fragment> list = new ArrayList<Fragment>();
		
		UnfinishedOrderFragment squareFragment = new UnfinishedOrderFragment();
		Bundle squareBundle = new Bundle();
		squareBundle.putString("cookie", cookie);
		squareBundle.putString("id", id);
		squareBundle.putString("status", status);
		squareBundle.putString("orderid", orderId);
		squareBundle.putString("startTime", startTime);
		squareBundle.putString("endTime", endTime);
		squareBundle.putString("name", customerName);
		squareBundle.putInt("indexs", indexs);
		squareBundle.putString("order", "straight_WW");
		squareBundle.putString("state", state);
		
		squareFragment.setArguments(squareBundle);
		list.add(squareFragment);
		UnfinishedOrderFragment shareFragment = new UnfinishedOrderFragment();

		Bundle shareBundle = new Bundle();
		shareBundle.putString("id", id);
		shareBundle.putString("startTime", startTime);
		shareBundle.putString("endTime", endTime);
		shareBundle.putString("name", customerName);
		shareBundle.putInt("indexs", indexs);
		shareBundle.putString("state", state);
		shareBundle.putString("cookie", cookie);
		shareBundle.putString("order", "canal_WW");
		
		shareFragment.setArguments(shareBundle);
		list.add(shareFragment);

		
		// 给viewpage添加适配器
		CustomerFragmentPagerAdapter mAdapter = new CustomerFragmentPagerAdapter(
				getSupportFragmentManager(), list);
		vp.setAdapter(mAdapter);
		// 设置viewpage页面刷新监听
		vp.setOnPageChangeListener(new PageChangeListener());
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int position) {

		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		/**
		 * Keeps the tab buttons and isWW in step with the page. isWW is true only on page 1.
		 */
		public void onPageSelected(int position) {
			switch (vp.getCurrentItem()) {
			case 0:
				iv1.setChecked(true);

				isWW = false;
				break;
			case 1:
				iv3.setChecked(true);
				isWW = true;
				break;

			}
		}
	}

	private boolean isWW = false;

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.order_iv1:
			vp.setCurrentItem(0);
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
			vp.setCurrentItem(1);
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
		case R.id.all1_ivss:
			if(isWW){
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
			// The search screen replaces this one.
			finish();
			break;
		case R.id.all1_ivtj:
			if(isWW){
				Intent intent = new Intent(this,Order_Add_Canal_Activity.class);
				// ExitApplication's commodities are cleared before either add screen opens.
				ExitApplication.getInstance().clearCommodities();
				intent.putExtra("canal", "canal");
				intent.putExtra("cookie", cookie);
				// The canal screen gets index under "stringExtra"; the straight screen gets the
				// int 1 as "index".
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
