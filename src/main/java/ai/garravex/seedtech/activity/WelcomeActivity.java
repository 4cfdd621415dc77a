/*
 * Shows a full-screen, untitled welcome pager of three fragments. initView finds the ViewPager and
 * builds the fragment list, and onCreate must call it before creating WelcomeAdapter, which is
 * given that list. onCreate then attaches the adapter and a page-change listener to the pager.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.adapter.WelcomeAdapter;
import ai.garravex.seedtech.fragment.WelcomeFragment1;
import ai.garravex.seedtech.fragment.WelcomeFragment2;
import ai.garravex.seedtech.fragment.WelcomeFragment3;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 对于显示欢迎界面的类
 */
public class WelcomeActivity extends FragmentActivity {

	
	private List<Fragment> fragments;
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The full-screen flag hides the status bar; both window calls come before setContentView,
		// which requestWindowFeature requires.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_welcome1);
		initView();
		WelcomeAdapter adapter = new WelcomeAdapter(
				getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.welcome_vp);
		fragments = new ArrayList<Fragment>();
		fragments.add(new WelcomeFragment1());
		fragments.add(new WelcomeFragment2());
		fragments.add(new WelcomeFragment3());

	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {

		}

	}
}
