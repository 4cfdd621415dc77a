/*
 * Runs the add-order flow for the direct case as five ViewPager pages, in order AddOrderFragment1,
 * AddOrderFragment3, AddOrderFragment2, AddOrderFragment3, AddOrderFragment4. This page order
 * differs from the channel flow. Touch is blocked, so only the callbacks move between pages. Data
 * callbacks store regions, commodities, quantities and amount in fields. Removal callbacks call
 * setupPager, so every fragment is rebuilt from those fields before the pager jumps forward.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.adapter.CustomerFragmentPagerAdapter;
import ai.garravex.seedtech.callback.OrderCallback;
import ai.garravex.seedtech.callback.OrderDataListener;
import ai.garravex.seedtech.bean.CommodityAdd;
import ai.garravex.seedtech.fragment.AddOrderFragment1;
import ai.garravex.seedtech.fragment.AddOrderFragment2;
import ai.garravex.seedtech.fragment.AddOrderFragment3;
import ai.garravex.seedtech.fragment.AddOrderFragment4;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直营类的新增订单
 * Order_Add_Straight_Activity
 */
public class Order_Add_Straight_Activity extends FragmentActivity implements OrderCallback, OrderDataListener {

    private ViewPager viewPager;//Viewpager
    private String cookie;
    private int index;//在哪处进入

    /**
     * Nine slots; onRegionsSelected copies into it from index 0 and throws if handed more than
     * nine values. Slot 7 becomes AddOrderFragment2's nameid.
     */
    private String[] formValues = new String[9];//地址选择返回数据
    private Map<Integer, Integer> indexMap = new HashMap<Integer, Integer>();
    private ArrayList<CommodityAdd> commodities = new ArrayList<CommodityAdd>();
    private String money = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_all_order);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.order_add_vp);
        Intent intent = getIntent();
        cookie = intent.getStringExtra("cookie");
        // Defaults to 0 when the extra is absent.
        index = intent.getIntExtra("index", 0);
        setupPager();

    }

    /**
     * 设置pager
     */
    private void setupPager() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        AddOrderFragment1 orderFragment1 = new AddOrderFragment1();
        Bundle bundle = new Bundle();
        bundle.putString("cookie", cookie);
        orderFragment1.setArguments(bundle);
        fragments.add(orderFragment1);
        fragments.add(new AddOrderFragment3());
        AddOrderFragment2 addOrderFragment2 = new AddOrderFragment2();
        Bundle bundle1 = new Bundle();
        bundle1.putString("cookie", cookie);
        Log.i("TAG", "nameid" + formValues[7]);
        // formValues[7] stays null until a region callback fills it.
        bundle1.putString("nameid", formValues[7]);
        addOrderFragment2.setArguments(bundle1);
        fragments.add(addOrderFragment2);
        fragments.add(new AddOrderFragment3());
        AddOrderFragment4 addOrderFragment4 = new AddOrderFragment4();
        // Flattens quantities by key from 0 to size-1, e.g. {0=1, 1=3} gives [1, 3]; a gap in the
        // keys throws on unboxing.
        int[] ints = new int[indexMap.size()];
        for (int i = 0; i < indexMap.size(); i++) {
            ints[i] = indexMap.get(i);
        }
        Bundle bundle2 = new Bundle();
        bundle2.putString("cookie", cookie);
        bundle2.putString("money", money);
        bundle2.putStringArray("strs", formValues);
        bundle2.putIntArray("ss", ints);
        bundle2.putParcelableArrayList("array", commodities);
        addOrderFragment4.setArguments(bundle2);
        fragments.add(addOrderFragment4);
        CustomerFragmentPagerAdapter fragmentPagerAdapter = new CustomerFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentPagerAdapter);
        // Consuming every touch disables swiping, so navigation goes only through setCurrentItem.
        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * 选择联系人时回调
     */
    @Override
    public void onRegionsSelected(String[] values) {
        // Slots past values.length keep their old contents.
        for (int i = 0; i < values.length; i++) {
            formValues[i] = values[i];
        }
    }

    /**
     * 选择联系人时回调
     */
    @Override
    public void onContractChecked(int position) {
        // -1 closes the flow; otherwise the pager goes to position, then one page further.
        if (position == -1) {
            finish();
        } else {
            viewPager.setCurrentItem(position);
            viewPager.setCurrentItem(position + 1);
        }
    }

    /**
     * 选择联系人时回调
     */
    @Override
    public void onSkuIdsSelected(String[] skuIds) {

    }

    /**
     * 选择联系人时回调
     */
    @Override
    public void onContractRemoved(int position) {
        setupPager();
        viewPager.setCurrentItem(position);
        viewPager.setCurrentItem(position + 1);
    }

    /**
     * 选择产品信息时回调
     */
    @Override
    public void onCommodityListLoaded(ArrayList<CommodityAdd> commodityList, HashMap<Integer, Integer> quantities,
                                      String amount) {

        // Stores only; the fragments get this data when setupPager next runs.
        indexMap = quantities;
        commodities = commodityList;
        money = amount;

    }

    /**
     * 选择产品信息时回调
     */
    @Override
    public void onCommodityRemoved(int position) {
        // Rebuilds from the stored fields, then lands on position + 1.
        setupPager();
        viewPager.setCurrentItem(position);
        viewPager.setCurrentItem(position + 1);
    }

    /**
     * 选择数量时回调
     */
    @Override
    public void onQuantityChanged(int position) {
        // Unlike the removal callbacks, this does not rebuild the pages; it only steps back to
        // position - 1.
        viewPager.setCurrentItem(position);
        viewPager.setCurrentItem(position - 1);
    }

}
