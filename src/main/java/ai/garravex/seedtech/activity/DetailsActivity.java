/*
 * Shows one order's details on four swipeable pages, each its own fragment, tied to a four-button
 * RadioGroup. initViews reads the "id" and "cookie" extras and finds the views. setupFragments
 * gives every page those two values plus a page number in its arguments. onCreate then attaches
 * the pages through Order_vpAdapter and sets both listeners. Swiping checks the matching tab and
 * checking a tab moves the pager, with a guard that stops the two from re-triggering each other.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.adapter.Order_vpAdapter;
import ai.garravex.seedtech.callback.ActivityCallback;
import ai.garravex.seedtech.fragment.DetailsFragment;
import ai.garravex.seedtech.fragment.DetailsFragment1;
import ai.garravex.seedtech.fragment.DetailsFragment2;
import ai.garravex.seedtech.fragment.DetailsFragment3;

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

/**
 * 详细订单信息界面
 */
public class DetailsActivity extends FragmentActivity implements ActivityCallback, View.OnClickListener {


    private ViewPager viewPager;//切换的Fragment
    private RadioGroup tabGroup;//底部按钮
    private ImageView backImage;//返回按钮
    private DetailsFragment infoFragment;
    private DetailsFragment1 detailsFragment1;
    private DetailsFragment2 detailsFragment2;
    private DetailsFragment3 detailsFragment3;
    private RadioButton tabButton1;
    private RadioButton tabButton2;
    private RadioButton tabButton3;
    private RadioButton tabButton4;

    private String orderId;
    private String cookie;
    private TextView titleText;
    private List<Fragment> fragments;
    private Order_vpAdapter pagerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which adds the window content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_details);
        // initViews has to run first: it fills orderId and cookie, which setupFragments copies,
        // and finds viewPager and tabGroup, which are used on the next lines.
        initViews();
        setupFragments(orderId, cookie);
        // The adapter needs the list that setupFragments has just built.
        pagerAdapter = new Order_vpAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        //底部tab栏监听
        tabGroup.setOnCheckedChangeListener(new CheckedChangeListener());
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }


    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_indicator);
        Intent intent = getIntent();
        orderId = intent.getStringExtra("id");
        cookie = intent.getStringExtra("cookie");
        backImage = (ImageView) findViewById(R.id.all_iv);
        titleText = (TextView) findViewById(R.id.all_tv);
        tabButton1 = (RadioButton) findViewById(R.id.de_rbt_orderif1);
        tabButton2 = (RadioButton) findViewById(R.id.de_rbt_orderif2);
        tabButton3 = (RadioButton) findViewById(R.id.de_rbt_orderif3);
        tabButton4 = (RadioButton) findViewById(R.id.de_rbt_orderif4);
        tabGroup = (RadioGroup) findViewById(R.id.de_Radio_group);
        titleText.setText("详细信息");
        backImage.setOnClickListener(this);
    }


    /**
     * List order is pager order and matches the tab switches: position 0 is DetailsFragment and
     * position 3 is DetailsFragment3. Each "index" argument is one more than its position, so page
     * 0 gets 1 and page 3 gets 4. A null id or cookie is stored as null in the bundle.
     */
    private void setupFragments(String id, String cookie) {
        fragments = new ArrayList<Fragment>();

        infoFragment = new DetailsFragment();
        Bundle bundle0 = new Bundle();
        bundle0.putInt("index", 1);
        bundle0.putString("id", id);
        bundle0.putString("cookie", cookie);
        infoFragment.setArguments(bundle0);
        fragments.add(infoFragment);

        detailsFragment1 = new DetailsFragment1();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("index", 2);
        bundle1.putString("id", id);
        bundle1.putString("cookie", cookie);
        detailsFragment1.setArguments(bundle1);
        fragments.add(detailsFragment1);

        detailsFragment2 = new DetailsFragment2();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("index", 3);
        bundle2.putString("id", id);
        bundle2.putString("cookie", cookie);
        detailsFragment2.setArguments(bundle2);
        fragments.add(detailsFragment2);

        detailsFragment3 = new DetailsFragment3();
        Bundle bundle3 = new Bundle();
        bundle3.putInt("index", 4);
        bundle3.putString("id", id);
        bundle3.putString("cookie", cookie);
        detailsFragment3.setArguments(bundle3);
        fragments.add(detailsFragment3);


    }


    /**
     * Every click finishes the screen, because the back icon is the only view given this listener.
     */
    @Override
    public void onClick(View v) {
        finish();


    }


    /**
     * Fragment界面切换监听类
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Positions 0 to 3 map to the four tabs; with no default, any other position leaves
            // the tabs unchanged.
            switch (viewPager.getCurrentItem()) {
                case 0:
                    // Checking the tab fires CheckedChangeListener, which sees the pager already
                    // on this page and does not move it.
                    tabGroup.check(R.id.de_rbt_orderif1);
                    break;
                case 1:
                    tabGroup.check(R.id.de_rbt_orderif2);
                    break;
                case 2:
                    tabGroup.check(R.id.de_rbt_orderif3);
                    break;
                case 3:
                    tabGroup.check(R.id.de_rbt_orderif4);
                    break;
            }
        }
    }


    /**
     * tab 点击监听类
     */
    class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int current = 0;
            // An unknown id keeps current at 0 and sends the pager to the first page.
            switch (checkedId) {
                case R.id.de_rbt_orderif1:
                    current = 0;
                    break;
                case R.id.de_rbt_orderif2:
                    current = 1;
                    break;
                case R.id.de_rbt_orderif3:
                    current = 2;
                    break;
                case R.id.de_rbt_orderif4:
                    current = 3;
                    break;
                default:
                    break;
            }

            // Skipped when the pager is already there, as after a swipe.
            if (current != viewPager.getCurrentItem()) {
                viewPager.setCurrentItem(current);
            }

        }
    }


}
