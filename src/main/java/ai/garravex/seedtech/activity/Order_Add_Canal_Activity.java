/*
 * Runs the multi-step add-order flow for the channel case as five fragments in a ViewPager, in
 * order AddOrderFragment1, AddOrderFragment3, AddOrderFragment4, AddOrderFragment3,
 * AddOrderFragment2. The pager swallows touches, so pages change only through the callback
 * methods, which call setCurrentItem. Callbacks that deliver data (regions, commodity list, sku
 * ids) only store it in the fields. Callbacks that remove or change entries call setupPager, which
 * rebuilds every fragment with fresh arguments from those fields before jumping pages. The cookie,
 * the canal marker and stringExtra come from the launching intent and are passed on to the
 * fragments unchanged.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 渠道类的新增订单
 */
public class Order_Add_Canal_Activity extends FragmentActivity implements OrderCallback, OrderDataListener, OnClickListener {

    private ViewPager viewPager;
    private String cookie;
    /**
     * Fixed at 11 slots; onRegionsSelected writes from index 0, and setupPager reads slots 1 and 6
     * in the canal case or slot 7 otherwise.
     */
    private String[] formValues = new String[11];//地址选择返回数据
    /**
     * Keyed by position; setupPager expects keys 0 to size-1, since a missing key unboxes null and
     * throws.
     */
    private Map<Integer, Integer> indexMap = new HashMap<Integer, Integer>();
    private ArrayList<CommodityAdd> commodities = new ArrayList<CommodityAdd>();
    private String money = "";
    /**
     * Replaced wholesale by onSkuIdsSelected; until then it holds five nulls.
     */
    private String[] ids = new String[5];
    private String canal;//渠道
    private String stringExtra;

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
        cookie = intent.getStringExtra("cookie");//账号
        // Both markers may be null if the launcher omits them; a null canal takes the non-canal
        // branch in setupPager.
        stringExtra = intent.getStringExtra("stringExtra"); //直营or渠道标记
        canal = intent.getStringExtra("canal");//用来标记渠道or直营
        setupPager();

    }

    /**
     * 设置pager
     */
    private void setupPager() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        AddOrderFragment1 orderFragment1 = new AddOrderFragment1();
        Bundle bundle = new Bundle();
        bundle.putString("canal", canal);//用来标记渠道or直营
        bundle.putString("cookie", cookie);
        orderFragment1.setArguments(bundle);
        fragments.add(orderFragment1);
        fragments.add(new AddOrderFragment3());
        AddOrderFragment4 addOrderFragment4 = new AddOrderFragment4();
        // Flattens indexMap into an array ordered by key, e.g. {0=2, 1=5} gives [2, 5].
        int[] ints = new int[indexMap.size()];
        for (int i = 0; i < indexMap.size(); i++) {
            ints[i] = indexMap.get(i);
        }
        Bundle bundle1 = new Bundle();
        bundle1.putString("cookie", cookie);
        bundle1.putString("money", money);//支付类型
        bundle1.putString("canal", canal);//渠道
        bundle1.putStringArray("strs", formValues);//对应文本框的值
        bundle1.putIntArray("ss", ints);//对应的数量
        bundle1.putParcelableArrayList("array", commodities);//对应的商品list
        addOrderFragment4.setArguments(bundle1);
        fragments.add(addOrderFragment4);
        fragments.add(new AddOrderFragment3());
        AddOrderFragment2 addOrderFragment2 = new AddOrderFragment2();
        Bundle bundle2 = new Bundle();
        bundle2.putString("cookie", cookie);
        // In the canal case the fragment gets formValues[1] as nameid plus formValues[6] as
        // region; otherwise it gets only formValues[7], with no region.
        if ("canal".equals(canal)) {
            bundle2.putString("nameid", formValues[1]);//返回对应渠道id
            bundle2.putString("region", formValues[6]);//返回对应省id
        } else {
            bundle2.putString("nameid", formValues[7]);//返回对应渠道id
        }

        // Same flattening as above, built into a separate array for this bundle.
        int[] ints1 = new int[indexMap.size()];
        for (int i = 0; i < indexMap.size(); i++) {
            ints1[i] = indexMap.get(i);
        }
        bundle2.putStringArray("strs", formValues);//对应文本框的值
        bundle2.putIntArray("ss", ints1);//对应的数量
        bundle2.putStringArray("ids", ids);//skuid的数量
        // Also hands the current ids to ExitApplication.setCachedArgs every time the pager is
        // built.
        ExitApplication.setCachedArgs(ids);
        bundle2.putString("canal", canal);//渠道
        bundle2.putString("money", money);//支付类型
        bundle2.putString("stringExtra", stringExtra);//渠道类新增
        bundle2.putParcelableArrayList("array", commodities);//对应的商品list

        addOrderFragment2.setArguments(bundle2);
        fragments.add(addOrderFragment2);
        // Each rebuild creates new fragments and a new adapter, so the earlier fragment instances
        // are no longer shown.
        CustomerFragmentPagerAdapter fragmentPagerAdapter = new CustomerFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentPagerAdapter);
        // Returning true consumes every touch, so the user cannot swipe between steps.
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
        // Copies into the existing 11-slot array and leaves slots beyond values.length
        // unchanged.
        for (int i = 0; i < values.length; i++) {
            formValues[i] = values[i];
        }
    }

    /**
     * 选择联系人时回调
     * position为-1时执行 finish();
     */
    @Override
    public void onContractChecked(int position) {
        // -1 ends the flow; any other position jumps to that page and then to the next one, e.g. 0
        // lands on page 1.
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
    public void onContractRemoved(int position) {
        // Rebuild so the fragments get the current formValues, indexMap and commodities, then land on
        // position + 1.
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

        // Only stores the new data; the fragments see it on the next setupPager, which a removal
        // or quantity callback triggers.
        indexMap = quantities;
        commodities = commodityList;
        money = amount;

    }

    /**
     * 选择产品信息时回调
     */
    @Override
    public void onCommodityRemoved(int position) {
        // Rebuilds from the stored data, then moves to the page after position.
        setupPager();
        viewPager.setCurrentItem(position);
        viewPager.setCurrentItem(position + 1);
    }


    @Override
    public void onClick(View v) {
        // Any click routed here closes the activity.
        finish();
    }

    /**
     * 选择区域时回调
     */
    @Override
    public void onSkuIdsSelected(String[] skuIds) {
        ids = skuIds;
    }

    /**
     * 选择数量时回调
     */
    @Override
    public void onQuantityChanged(int position) {
        setupPager();
        viewPager.setCurrentItem(position);
        // Rebuilds, then steps back one page from position, e.g. 4 lands on page 3.
        viewPager.setCurrentItem(position - 1);
    }
}
