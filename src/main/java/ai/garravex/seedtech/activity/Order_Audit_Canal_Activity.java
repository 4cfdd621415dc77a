/*
 * Shows channel order review as two OrderAuditFragment pages in a ViewPager. Both pages get the
 * cookie, the search name and id, and the entry index from the intent, and the second is also
 * marked with audit=region. Two header icons switch pages and record the current tab in
 * searchOrder, and swiping updates the icons through PageChangeListener. The search icon opens
 * Order_Audit_Sosh_Activity with searchOrder. That screen later relaunches this activity with
 * indexs 1 or 2 to pick the starting page.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单审核：渠道
 */
public class Order_Audit_Canal_Activity extends FragmentActivity implements OnClickListener {

    private ViewPager viewPager;
    private ImageView ivYw, ivQy, searchIcon;
    private int index;
    /**
     * Default to empty but are replaced by the intent extras, which are null when launched without
     * them.
     */
    private String name = "", id = "";
    private TextView title;
    private ImageView backIcon;
    /**
     * Tracks the selected tab as canal_YW or canal_QY; only the icon taps change it, not swipes or
     * the starting index.
     */
    private String searchOrder = "canal_YW";
    private String cookie;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_order_audit);
        initViews();

    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.order_audit_vp);
        ivYw = (ImageView) findViewById(R.id.order_audit_iv1);
        ivQy = (ImageView) findViewById(R.id.order_audit_iv2);
        searchIcon = (ImageView) findViewById(R.id.all_ivss);
        searchIcon.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        cookie = intent.getStringExtra("cookie");
        name = intent.getStringExtra("name");
        id = intent.getStringExtra("id");
        index = intent.getIntExtra("indexs", 0);
        Log.i("TAG", "indexs=" + index);

        title = (TextView) findViewById(R.id.all_tv);
        title.setText("渠道订单审核");
        backIcon = (ImageView) findViewById(R.id.all_iv);
        backIcon.setOnClickListener(this);
        ivYw.setOnClickListener(this);
        ivQy.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        // The pager must have its adapter before the setCurrentItem calls below.
        setupPager();
        // index 2 starts on page 1; 1, the default 0 and any other value start on page 0.
        if (index == 1) {
            viewPager.setCurrentItem(0);
        } else if (index == 2) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }

    }


    /**
     * 设置pager
     */
    private void setupPager() {

        List<Fragment> fragments = new ArrayList<Fragment>();
        OrderAuditFragment auditFragment = new OrderAuditFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("id", id);

        bundle.putInt("index", index);
        bundle.putString("canal", "canal");
        bundle.putString("cookie", cookie);
        auditFragment.setArguments(bundle);
        fragments.add(auditFragment);

        OrderAuditFragment regionAuditFragment = new OrderAuditFragment();
        Bundle regionBundle = new Bundle();
        regionBundle.putString("cookie", cookie);
        regionBundle.putString("name", name);
        regionBundle.putString("id", id);
        regionBundle.putString("canal", "canal");
        regionBundle.putInt("index", index);
        // This is the only argument that differs between the two pages.
        regionBundle.putString("audit", "region");

        regionAuditFragment.setArguments(regionBundle);

        fragments.add(regionAuditFragment);
        CustomerFragmentPagerAdapter fragmentPagerAdapter = new CustomerFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentPagerAdapter);
        // Keeps the icon backgrounds in step when the page changes by swiping.
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each icon sets searchOrder, swaps both backgrounds and jumps to its page.
            case R.id.order_audit_iv1:
                searchOrder = "canal_YW";
                ivYw.setBackgroundResource(R.drawable.ywsh);
                ivQy.setBackgroundResource(R.drawable.qysh2);
                viewPager.setCurrentItem(0);
                break;
            case R.id.order_audit_iv2:
                searchOrder = "canal_QY";
                ivYw.setBackgroundResource(R.drawable.ywsh2);
                ivQy.setBackgroundResource(R.drawable.qysh);
                viewPager.setCurrentItem(1);
                break;
            case R.id.all_iv:
                finish();
                break;
            case R.id.all_ivss:
                Intent intent = new Intent(Order_Audit_Canal_Activity.this, Order_Audit_Sosh_Activity.class);
                Log.i("TAG", searchOrder);
                // Passes the current tab so the search screen knows which picker and target to
                // use. This screen finishes, and the search screen relaunches it with the results.
                intent.putExtra("order", searchOrder);
                intent.putExtra("cookie", cookie);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Only onPageSelected acts; the other two methods are required by the interface and do
     * nothing.
     */
    class PageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Same as position here. Only pages 0 and 1 exist, so no other case is needed.
            switch (viewPager.getCurrentItem()) {
                case 0:
                    ivYw.setBackgroundResource(R.drawable.ywsh);
                    ivQy.setBackgroundResource(R.drawable.qysh2);
                    break;
                case 1:
                    ivYw.setBackgroundResource(R.drawable.ywsh2);
                    ivQy.setBackgroundResource(R.drawable.qysh);
                    break;

            }
        }
    }

}
