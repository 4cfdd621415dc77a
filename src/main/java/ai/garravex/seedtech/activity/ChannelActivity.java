/*
 * Hosts a two-page tabbed screen: page 0 is a ChannelListFragment and page 1 a
 * PurchaseRecordFragment, each given its own arguments from the launching intent. The radio group
 * and the view pager are kept in step by two listeners that both write currentTab, and
 * updateTitleButtons shows the add button only on page 0. isSoho, set when a page is selected,
 * decides which search screen the search button opens. The session cookie is built from the index
 * extra and passed to both fragments and to every screen this activity starts.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.adapter.CustomerFragmentPagerAdapter;
import ai.garravex.seedtech.callback.ChannelCallback;
import ai.garravex.seedtech.fragment.ChannelListFragment;
import ai.garravex.seedtech.fragment.PurchaseRecordFragment;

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

public class ChannelActivity extends FragmentActivity implements ChannelCallback, View.OnClickListener {
    private RadioGroup tabGroup;
    private ViewPager viewPager;
    private ImageView back;
    private TextView titleText;
    private ImageView searchImage;
    private ImageView addImage;
    /**
     * Index of the shown page, 0 or 1; written by both listeners and read by updateTitleButtons.
     */
    private int currentTab = 0;
    private boolean flg = false;
    private List<View> viewlist = new ArrayList<View>();
    private String phone;
    private String address;
    private String index;
    /**
     * True while page 1 is shown; set only in onPageSelected, so it stays false until the pager
     * reports a page change.
     */
    private boolean isSoho = false;
    private String cookie;
    private String id;
    private String type;
    private String indexes;
    private String idss;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_channel);
        initView();
    }

    private void initView() {
        tabGroup = (RadioGroup) findViewById(R.id.channel_RG);
        viewPager = (ViewPager) findViewById(R.id.channel_VP);
        back = (ImageView) findViewById(R.id.all_iv);
        titleText = (TextView) findViewById(R.id.all_tv);
        titleText.setText("渠道管理");

        searchImage = (ImageView) findViewById(R.id.all_ivss);
        addImage = (ImageView) findViewById(R.id.all_ivtj);
        ExitApplication.getInstance().registerActivity(this);

        searchImage.setVisibility(View.VISIBLE);
        searchImage.setOnClickListener(this);
        addImage.setVisibility(View.VISIBLE);
        addImage.setOnClickListener(this);
        back.setOnClickListener(this);
        Intent intent = getIntent();
        index = intent.getStringExtra("index");
        indexes = intent.getStringExtra("indexs");
        // Example: an index extra of abc gives the cookie "JSESSIONID=abc"; a missing extra gives
        // "JSESSIONID=null".
        cookie = "JSESSIONID=" + index;
        phone = intent.getStringExtra("phone");
        address = intent.getStringExtra("address");
        id = intent.getStringExtra("id");
        idss = intent.getStringExtra("idss");
        type = intent.getStringExtra("type");
        name = intent.getStringExtra("name");
        // setChannel builds the adapter and attaches the listeners, so it must run before the
        // pager is moved to the requested page below.
        setChannel(phone, address);
        // indexs picks the starting page; moving to page 1 fires PageChangeListener, which checks
        // the second radio button, sets currentTab and isSoho and updates the title buttons. Any
        // other value leaves page 0.
        if ("0".equals(indexes)) {
            viewPager.setCurrentItem(0);
        } else if ("1".equals(indexes)) {
            viewPager.setCurrentItem(1);
        }
        updateTitleButtons();

    }

    /**
     * The search button is shown on both pages; the add button only on page 0, where it opens
     * AddChanndlActivity.
     */
    private void updateTitleButtons() {
        if (currentTab == 0) {
            searchImage.setVisibility(View.VISIBLE);
            addImage.setVisibility(View.VISIBLE);
        } else {
            searchImage.setVisibility(View.VISIBLE);
            addImage.setVisibility(View.GONE);
        }
    }

    private void setChannel(String phone, String address) {
        // List order sets the page index: position 0 is the channel list and position 1 the
        // purchase records, matching the radio buttons and the currentTab values used by both
        // listeners.
        List<Fragment> fragments = new ArrayList<>();
        ChannelListFragment channelListFragment = new ChannelListFragment();
        Bundle args = new Bundle();
        Log.i("TAG", "phone===" + phone);
        args.putString("cookie", cookie);
        args.putString("index", index);
        args.putString("name", name);
        args.putString("id", id);
        channelListFragment.setArguments(args);
        fragments.add(channelListFragment);

        // The purchase page gets phone, address, idss and type, while index, name and id go only
        // to the channel list; both pages get the cookie.
        PurchaseRecordFragment purchaseRecordFragment = new PurchaseRecordFragment();
        Bundle purchaseArgs = new Bundle();
        Log.i("TAG", "phone===" + phone);
        purchaseArgs.putString("cookie", cookie);
        purchaseArgs.putString("phone", phone);
        purchaseArgs.putString("idss", idss);
        purchaseArgs.putString("type", type);
        purchaseArgs.putString("address", address);
        purchaseRecordFragment.setArguments(purchaseArgs);
        fragments.add(purchaseRecordFragment);

        CustomerFragmentPagerAdapter fragmentPagerAdapter = new CustomerFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentPagerAdapter);
        /*设置事件监听，页面切换事件和单选按钮被选事件*/
        tabGroup.setOnCheckedChangeListener(new CheckedChangeListener());
        viewPager.setOnPageChangeListener(new PageChangeListener());
        updateTitleButtons();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.all_iv:
                finish();
                break;
            case R.id.all_ivss:
                // isSoho picks the search screen for the shown page: Contract_sosh_Activity for
                // page 0 and Soho_channfrag2 for page 1. Both get the same extras, and this
                // activity finishes after starting either, so it leaves the back stack.
                if (!isSoho) {
                    Intent intent = new Intent(ChannelActivity.this, Contract_sosh_Activity.class);
                    intent.putExtra("search", "search");
                    intent.putExtra("index", index);
                    intent.putExtra("cookie", cookie);
                    intent.putExtra("title1", "名称查询:");
                    intent.putExtra("title2", "地域查询:");
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(ChannelActivity.this, Soho_channfrag2.class);
                    intent.putExtra("search", "search");
                    intent.putExtra("index", index);
                    intent.putExtra("cookie", cookie);
                    intent.putExtra("title1", "名称查询:");
                    intent.putExtra("title2", "地域查询:");
                    startActivity(intent);

                    finish();
                }
                break;
            case R.id.all_ivtj:
                Intent intent2 = new Intent(ChannelActivity.this, AddChanndlActivity.class);
                intent2.putExtra("search", "search");
                intent2.putExtra("index", index);
                // The add screen gets id "0" and the same cookie and label extras as the search
                // screens.
                intent2.putExtra("id", "0");
                intent2.putExtra("cookie", cookie);
                intent2.putExtra("title1", "名称查询:");
                intent2.putExtra("title2", "地域查询:");
                startActivity(intent2);

                finish();
                break;
            default:
                break;
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // The page is read from the pager rather than from the position parameter; both give
            // the newly selected page.
            currentTab = viewPager.getCurrentItem();

            switch (currentTab) {
                case 0:
                    // check fires CheckedChangeListener, which finds the pager already on this
                    // page and so does not move it again.
                    tabGroup.check(R.id.radio_channel_Authorization);
                    isSoho = false;
                    break;
                case 1:
                    tabGroup.check(R.id.radio_channel_AddCustomer);
                    isSoho = true;
                    break;
                default:
                    break;
            }

            updateTitleButtons();
        }
    }

    class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Reset first so an unrecognised radio id selects page 0.
            currentTab = 0;
            switch (checkedId) {

                case R.id.radio_channel_Authorization:
                    currentTab = 0;
                    break;
                case R.id.radio_channel_AddCustomer:
                    currentTab = 1;
                    break;
                default:
                    break;
            }

            // The comparison stops a loop: when the change came from onPageSelected the pager is
            // already on this page, so setCurrentItem is not called again and no second page event
            // fires.
            if (currentTab != viewPager.getCurrentItem()) {
                viewPager.setCurrentItem(currentTab);
            }

            // Runs on every radio change, including those started by the pager, so the add button
            // always follows currentTab.
            updateTitleButtons();

        }
    }
}
