/*
 * Runs the customer management screen: two swipeable pages, customer authorization and add
 * customer, paired with a bottom RadioGroup. initViews reads the "index", "phone" and "address"
 * extras and turns index into a JSESSIONID cookie. setupFragments then copies these values into
 * the pages' argument Bundles and attaches the pages to the ViewPager through
 * CustomerFragmentPagerAdapter. The page listener checks the radio button for the new page, and
 * the radio listener moves the pager, so either control drives the other. The search icon opens
 * Customer_SoSh_Activity and closes this screen; the back icon just finishes it.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.adapter.CustomerFragmentPagerAdapter;
import ai.garravex.seedtech.callback.ActivityCallback;
import ai.garravex.seedtech.fragment.AddCustomerFragment;
import ai.garravex.seedtech.fragment.AuthorizationFragment;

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

/**
 * 客户管理Activity
 */
public class CustomerActivity extends FragmentActivity implements ActivityCallback, View.OnClickListener {


    private ViewPager viewPager;//切换的Fragment
    private RadioGroup radioGroup;//底部按钮
    private ImageView backImage;//返回按钮
    private ImageView searchImage;//搜索按钮
    private TextView titleText;
    /**
     * phone and address are whatever the launching intent carried. Customer_SoSh_Activity sets
     * them after a search; a launcher that omits them leaves them null, and null is passed on to
     * the authorization page as is.
     */
    private String phone;
    private String cookie;
    /**
     * index is the session id: it becomes the cookie value and is also forwarded raw to the
     * add-customer page and to the search screen.
     */
    private String index;
    private String address;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws,
        // so this call cannot move below it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
        setContentView(R.layout.activity_customer);
        initViews();
    }


    private void initViews() {
        radioGroup = (RadioGroup) findViewById(R.id.all_tab_RadioGroup);
        viewPager = (ViewPager) findViewById(R.id.customer_vp);
        backImage = (ImageView) findViewById(R.id.all_iv);
        searchImage = (ImageView) findViewById(R.id.all_ivss);
        searchImage.setVisibility(View.VISIBLE);
        titleText = (TextView) findViewById(R.id.all_tv);
        titleText.setText("客户管理");

        Intent intent = getIntent();
        index = intent.getStringExtra("index");
        // The cookie has to exist before setupFragments copies it into both bundles. For index
        // "abc" it is "JSESSIONID=abc"; a missing extra yields "JSESSIONID=null" through string
        // concatenation.
        cookie = "JSESSIONID=" + index;
        phone = intent.getStringExtra("phone");
        address = intent.getStringExtra("address");
        setupFragments(phone, address);

        searchImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
    }

    /**
     * The list order fixes the pager positions: 0 is authorization and 1 is add customer. Both
     * listeners below hard-code those positions, so reordering the pages means changing both
     * switch statements.
     */
    private void setupFragments(String phone, String address) {
        List<Fragment> fragments = new ArrayList<>();
        AuthorizationFragment authorizationFragment = new AuthorizationFragment();
        Bundle bundle0 = new Bundle();
        Log.i("TAG", "phonesss" + phone);
        bundle0.putString("cookie", cookie);
        bundle0.putString("phone", phone);
        bundle0.putString("address", address);
        authorizationFragment.setArguments(bundle0);
        fragments.add(authorizationFragment);

        AddCustomerFragment addCustomerFragment = new AddCustomerFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("index", index);
        bundle1.putString("cookie", cookie);
        addCustomerFragment.setArguments(bundle1);
        fragments.add(addCustomerFragment);

        CustomerFragmentPagerAdapter pagerAdapter = new CustomerFragmentPagerAdapter(
                getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        //底部tab栏监听
        radioGroup.setOnCheckedChangeListener(new CheckedChangeListener());

        viewPager.setOnPageChangeListener(new PageChangeListener());

    }


    @Override
    public void onClick(View view) {
        // Only the back and search icons are registered with this listener; any other id falls
        // through the switch with no effect.
        switch (view.getId()) {
            case R.id.all_iv:
                finish();
                break;
            case R.id.all_ivss:
                Intent intentInfo = new Intent(this, Customer_SoSh_Activity.class);
                intentInfo.putExtra("index", index);
                intentInfo.putExtra("title1", "电话查询:");
                intentInfo.putExtra("title2", "地址查询:");
                startActivity(intentInfo);
                // Because this screen finishes here, the search screen does not return to this
                // instance; it starts a new CustomerActivity carrying the search values instead.
                finish();
                break;
        }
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
            switch (viewPager.getCurrentItem()) {
                case 0:
                    // Checking the button fires CheckedChangeListener, which finds the pager
                    // already on this page and leaves it, so the two listeners do not call each
                    // other in a loop.
                    radioGroup.check(R.id.radio_Authorization);
                    break;
                case 1:
                    radioGroup.check(R.id.radio_AddCustomer);
                    break;
                default:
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
            // An id not matched below keeps current at 0 and sends the pager to the first page.
            int current = 0;
            switch (checkedId) {
                case R.id.radio_Authorization:
                    current = 0;
                    break;
                case R.id.radio_AddCustomer:
                    current = 1;
                    break;

                default:
                    break;
            }

            // After a swipe the pager is already at current, so the guard skips a redundant
            // setCurrentItem.
            if (current != viewPager.getCurrentItem()) {
                viewPager.setCurrentItem(current);
            }

        }
    }


}
