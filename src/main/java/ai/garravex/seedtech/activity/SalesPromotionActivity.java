/*
 * Hosts a two-page customer management pager: page 0 is SalesPromotionFragment, given cookie,
 * phone and address, and page 1 is AddCustomerFragment, given index and cookie. The "index" extra
 * becomes the cookie string "JSESSIONID=<index>" that both fragments receive. A RadioGroup and the
 * ViewPager mirror each other through two listeners, and the search icon replaces this screen with
 * Customer_SoSh_Activity.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.adapter.CustomerFragmentPagerAdapter;
import ai.garravex.seedtech.callback.ActivityCallback;
import ai.garravex.seedtech.fragment.AddCustomerFragment;
import ai.garravex.seedtech.fragment.SalesPromotionFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SalesPromotionActivity extends FragmentActivity implements
     ActivityCallback,View.OnClickListener{
    private RadioGroup tabGroup;
    private ViewPager viewPager;
    /**
     * index is used both raw, for AddCustomerFragment and the search screen, and inside cookie.
     */
    private String phone, address, index, cookie;
    private ImageView backImage,searchImage;
    private TextView titleText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sales_promotion);

        tabGroup = (RadioGroup) findViewById(R.id.all_tab_RadioGroup);
        viewPager = (ViewPager) findViewById(R.id.customer_vp);
        backImage = (ImageView) findViewById(R.id.all_iv);
        searchImage=(ImageView) findViewById(R.id.all_ivss);
        // The search icon is made visible here; it opens the search screen in onClick.
        searchImage.setVisibility(View.VISIBLE);
        titleText = (TextView) findViewById(R.id.all_tv);
        titleText.setText("客户管理");
        Intent intent = getIntent();
        index = intent.getStringExtra("index");
        // For example index "abc" gives "JSESSIONID=abc"; a missing extra gives "JSESSIONID=null".
        cookie = "JSESSIONID=" + index;
        phone = intent.getStringExtra("phone");
        address = intent.getStringExtra("address");
        setupFragments(phone, address);
        searchImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
    }

    /**
     * The order fragments are added in fixes the page positions, 0 and 1, that both listeners rely
     * on; arguments are set before the adapter is built.
     */
    private void setupFragments(String phone, String address) {
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        SalesPromotionFragment spFragment = new SalesPromotionFragment();
        Bundle b = new Bundle();
        Log.i("TAG", "phonesss" + phone);
        b.putString("cookie", cookie);
        b.putString("phone", phone);
        b.putString("address", address);
        spFragment.setArguments(b);
        fragmentList.add(spFragment);
        AddCustomerFragment acFragment = new AddCustomerFragment();
        Bundle bd = new Bundle();
        bd.putString("index", index);
        bd.putString("cookie", cookie);
        acFragment.setArguments(bd);
        fragmentList.add(acFragment);
        CustomerFragmentPagerAdapter adapter = new CustomerFragmentPagerAdapter(getSupportFragmentManager(),fragmentList);
        viewPager.setAdapter(adapter);
        tabGroup.setOnCheckedChangeListener(new CheckedChangeListener());
        viewPager.setOnPageChangeListener(new PageChangeListener());

    }

    class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        /**
         * Maps the checked radio to a page, and an unmatched id leaves pos at 0. It moves the
         * pager only when the page differs, which ends the loop with onPageSelected: a swipe to
         * page 1 checks radio_AddCustomer, this sees pos 1 already current, and stops.
         */
        @Override
        public void onCheckedChanged(RadioGroup group, int id) {
            int pos = 0;
            switch (id) {
                case R.id.radio_Authorization:
                    pos = 0;
                    break;
                case R.id.radio_AddCustomer:
                    pos = 1;
                    break;
            }
            if (pos != viewPager.getCurrentItem()) {
                viewPager.setCurrentItem(pos);
            }
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        /**
         * The tab is chosen from the pager's current item; pages other than 0 and 1 leave the tabs
         * untouched.
         */
        @Override
        public void onPageSelected(int position) {
            switch (viewPager.getCurrentItem()) {
                case 0:
                    tabGroup.check(R.id.radio_Authorization);
                    break;
                case 1:
                    tabGroup.check(R.id.radio_AddCustomer);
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
            case R.id.all_ivss:
                // The search screen gets index and two field labels; this screen finishes, so
                // going back does not return here.
                Intent i2=new Intent(SalesPromotionActivity.this,Customer_SoSh_Activity.class);
                i2.putExtra("index",index);
                i2.putExtra("title1","电话查询:");
                i2.putExtra("title2","地址查询:");
                startActivity(i2);
                this.finish();
                break;
        }
    }
}
