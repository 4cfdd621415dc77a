/*
 * Shows a product-browsing screen built from one category-list request. onCreate reads the
 * caller's extras and posts a signed request. The reply comes back to the main-thread handler as
 * message 201. The reply then builds a scrollable tab strip, one titled row per category, and a
 * ViewPager with one CommodityFrament1 page per category. Tabs, rows and pages share one index.
 * selectTab keeps the chosen tab, its row and the strip's scroll in step with pager swipes and
 * with an "index" result for request code 1. The back key, back icon and confirm button each
 * return RESULT_OK with an empty intent.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.adapter.CommodityFragmentPagerAdapter;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.bean.CommodityAdd;
import ai.garravex.seedtech.bean.CommodityClassify;
import ai.garravex.seedtech.bean.ContractAdd;
import ai.garravex.seedtech.fragment.CommodityFrament1;
import ai.garravex.seedtech.util.DisplayUtil;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.RequestSigner;
import ai.garravex.seedtech.util.SessionHelper;
import ai.garravex.seedtech.view.ColumnHorizontalScrollView;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.commons.codec.digest.DigestUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品信息
 */
public class CommodityActivity extends FragmentActivity implements
        View.OnClickListener {
    private ImageView backIcon;
    /**
     * Set once in onCreate. selectTab uses it to centre the chosen tab, and it is handed to the
     * scroll view's setParams.
     */
    private int screenWidth = 0; // 屏幕分辨率宽度
    /**
     * One third of the screen width, so about three tabs fit across; a 1080 px screen gives 360 px
     * tabs.
     */
    private int itemWidth = 0; // item宽度
    /**
     * Taken from the "id" extra and copied unchanged into every page's arguments.
     */
    private String[] ids;
    private TextView titleView;// 标题(商品信息)
    private LinearLayout commodityContainer, radioGroupContent;// 分类
    private RelativeLayout columnLayout;
    private ColumnHorizontalScrollView columnScrollView;
    /**
     * One map shared by every requestClassifies call. Each call puts "tempkey" and "key" again,
     * overwriting the earlier values rather than adding keys.
     */
    private Map<String, String> params = new HashMap<String, String>(); // 参数
    /**
     * canal is read only in the "order" branch, so in other modes the pages receive null for it.
     * In the default branch, cookie is rebuilt from index.
     */
    private String cookie, canal, region, index;
    /**
     * Filled from the reply in server order. Its size sets how many pages the pager gets.
     */
    private List<CommodityClassify> classifyList = new ArrayList<>();//对应tab的内容集合
    /**
     * getStringExtra returns null when "name" is absent, so the empty default holds only until
     * onCreate.
     */
    private String commodityName = "";
    private String extraText = "";
    /**
     * Never changed here, so every page gets true as "fristInto".
     */
    private boolean loaded = true;
    private boolean titlesRequested = false; // 没有分类时已再请求过一次
    /**
     * Built without a Looper, so it runs on the thread that creates the activity. Only what code
     * 201 is handled, and msg.obj is taken to be a String.
     */
    private Handler responseHandler = new Handler() {// 响应结果
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 201: {
                    String jsonString = (String) msg.obj;
                    Log.i("TAG", "json=" + jsonString);
                    handleReponseMessage(jsonString);
                    break;
                }
            }
        }
    };
    /**
     * "contract" or "order" picks a request branch and shows the confirm button. Any other value,
     * including null, uses the default branch.
     */
    private String uiType;
    private Map<ContractAdd, ContractAdd> contractCache;
    private Map<CommodityAdd, CommodityAdd> commodityCache;
    private Button okButton;
    /**
     * Replaced with an empty list on each request. Category names are appended in reply order and
     * passed to every page.
     */
    private ArrayList<String> titleList;
    private ArrayList<String> nameList;
    /**
     * 0 until onActivityResult sets it. It only reaches pages created after that, as "count".
     */
    private int selectedIndex;
    private TextView allTextView;
    private String nameid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contractCache = new HashMap<ContractAdd, ContractAdd>();
        commodityCache = new HashMap<CommodityAdd, CommodityAdd>();
        // setContentView must come after requestWindowFeature; adding content first makes
        // requestFeature throw an AndroidRuntimeException.
        setContentView(R.layout.activyty_commodity);
        //接受传过来的值
        Intent intent = getIntent();
        nameid = intent.getStringExtra("nameid");
        commodityName = intent.getStringExtra("name");
        cookie = intent.getStringExtra("cookie");
        region = intent.getStringExtra("region");
        uiType = intent.getStringExtra("UI");
        // Every extra read here is null when the caller did not set it.
        ids = intent.getStringArrayExtra("id");
        screenWidth = DisplayUtil.getScreenWidth(this);
        itemWidth = (screenWidth) / 3;//按item固定宽度显示
        index = this.getIntent().getStringExtra("index");
        // Points to the same all_tv view that initViews later stores in titleView.
        allTextView = (TextView) findViewById(R.id.all_tv);
        // initViews starts the network request, so every field read by the reply handler must
        // already be set at this point.
        initViews();
    }


    /**
     * 请求对应的商品分类信息
     */
    private void requestClassifies() {
        // All three branches post to the same URL with what code 201. The "contract" and "order"
        // branches send the intent's cookie and the same tempkey value. The default branch sends a
        // different tempkey value and a cookie built from index.
        if ("contract".equals(uiType)) {
            cookie = this.getIntent().getStringExtra("cookie");
            // Only titleList and nameList are reset here. classifyList, classifyItems and
            // fragments keep whatever they already hold.
            titleList = new ArrayList<String>();
            nameList = new ArrayList<String>();
            // 参数
            String key = "tempkey" + "=" + "keyss";
            // The signed key is the MD5 hex of "tempkey=<value>", passed through
            // RequestSigner.encrypt and sent as "key".
            String keyA = DigestUtils.md5Hex(key);
            try {
                String keyB = RequestSigner.getInstance().encrypt(keyA);
                String url = String.format("https://shop.example/item/itemlist.html"
                );
                params.put("tempkey", "keyss");
                params.put("key", keyB);
                // 请求
                HttpRequestTask task = new HttpRequestTask(this, responseHandler);
                // The 201 given here is the what code that responseHandler switches on for the
                // reply.
                task.post(params, url, 201, cookie);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if ("order".equals(uiType)) {
            cookie = this.getIntent().getStringExtra("cookie");
            canal = this.getIntent().getStringExtra("canal");
            titleList = new ArrayList<String>();
            nameList = new ArrayList<String>();
            // Both sub-branches send identical requests; canal only changes what the pages
            // receive.
            if ("canal".equals(canal)) {
                String key = "tempkey" + "=" + "keyss";
                String keyA = DigestUtils.md5Hex(key);
                try {
                    String keyB = RequestSigner.getInstance().encrypt(keyA);
                    String url = String.format("https://shop.example/item/itemlist.html"
                    );
                    params.put("tempkey", "keyss");
                    params.put("key", keyB);
                    // 请求
                    HttpRequestTask task = new HttpRequestTask(this, responseHandler);
                    task.post(params, url, 201, cookie);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                String key = "tempkey" + "=" + "keyss";
                String keyA = DigestUtils.md5Hex(key);
                try {
                    String keyB = RequestSigner.getInstance().encrypt(keyA);
                    String url = String.format("https://shop.example/item/itemlist.html"
                    );
                    params.put("tempkey", "keyss");
                    params.put("key", keyB);
                    // 请求
                    HttpRequestTask task = new HttpRequestTask(this, responseHandler);
                    task.post(params, url, 201, cookie);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // The "cookie" extra is ignored here. A missing index yields the literal text
            // "JSESSIONID=null".
            cookie = "JSESSIONID=" + index;
            titleList = new ArrayList<String>();
            nameList = new ArrayList<String>();
            // 参数
            String key = "tempkey" + "=" + "fullName";
            String keyA = DigestUtils.md5Hex(key);
            try {
                String keyB = RequestSigner.getInstance().encrypt(keyA);
                String url = String.format("https://shop.example/item/itemlist.html"
                );
                params.put("tempkey", "fullName");
                params.put("key", keyB);
                // 请求
                HttpRequestTask task = new HttpRequestTask(this, responseHandler);
                task.post(params, url, 201, cookie);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 初始化
     */
    private void initViews() {
        columnScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
        radioGroupContent = (LinearLayout) findViewById(R.id.mRadioGroup_content);
        columnLayout = (RelativeLayout) findViewById(R.id.rl_column);
        backIcon = (ImageView) findViewById(R.id.all_iv);
        okButton = (Button) findViewById(R.id.commodity_ok_btn);
        titleView = (TextView) findViewById(R.id.all_tv);
        commodityContainer = (LinearLayout) findViewById(R.id.commodity_liner);
        titleView.setText("商品信息");
        // The confirm button is shown only in "contract" and "order" modes; otherwise the layout's
        // own visibility applies.
        if ("contract".equals(uiType)) {
            okButton.setVisibility(View.VISIBLE);
        }
        if ("order".equals(uiType)) {
            okButton.setVisibility(View.VISIBLE);
        }
        okButton.setOnClickListener(this);
        // Runs after every view lookup, because the reply handler writes to these views.
        loadData();
        backIcon.setOnClickListener(this);
    }

    private void loadData() {
        requestClassifies();
    }


    /**
     * 根据标题生成对应的商品分类布局
     *
     * @param groupTabs 标签栏左右滑动标题的集合
     * @param lstData   对应商品分类集合
     */
    private void buildClassifyViews(List<CommodityClassify> groupTabs, List<CommodityClassify> lstData) {
        // Makes commodityContainer hold exactly groupTabs.size() rows, then titles them from
        // lstData. lstData needs at least that many entries. If the counts already match, no row
        // is added or removed, but the rows are still titled.
        GridView[] grid = new GridView[groupTabs.size()];
        TextView[] name = new TextView[groupTabs.size()];
        // 布局个数与分类个数不一致时才调整
        if (commodityContainer.getChildCount() != groupTabs.size()) {
            if (groupTabs.size() > commodityContainer.getChildCount()) { //基于item的个数来增加布局
                for (int i = commodityContainer.getChildCount(); i < groupTabs.size(); i++) {
                    LinearLayout itemLin = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.gridview_commo, null);
                    // Copies the layout params of the first row, so the layout must already hold
                    // at least one row.
                    itemLin.setLayoutParams(commodityContainer.getChildAt(0).getLayoutParams());
                    commodityContainer.addView(itemLin);
                }
            } else {
                // Drops trailing rows. For example, 5 rows and 3 tabs gives removeViews(3, 2).
                commodityContainer.removeViews(groupTabs.size(),
                        commodityContainer.getChildCount() - groupTabs.size());
            }
        }
        for (int i = 0; i < groupTabs.size(); i++) {
            // Each row must contain both the grid and the name view, or the lookups return null.
            grid[i] = (GridView) commodityContainer.getChildAt(i)
                    .findViewById(R.id.ccommodity_gridv1);
            name[i] = (TextView) commodityContainer.getChildAt(i)
                    .findViewById(R.id.ccommodity_name);
        }

        // 设置分类名称并选中对应tab
        for (int i = 0; i < groupTabs.size(); i++) {
            CommodityClassify commodity = lstData.get(i);
            name[i].setText(commodity.getTitle());
            // Called once per row, so the last call wins: with 4 categories, tab 3 ends up
            // selected.
            selectTab(i);
        }
    }


    /**
     * 显示标签栏
     */
    private void buildTopTabs() {
        // Clears the old tabs so that rebuilding does not duplicate them.
        radioGroupContent.removeAllViews();
        // 生成类别名称
        int count = classifyItems.size();
        columnScrollView.setParams(this, screenWidth,
                radioGroupContent, columnLayout);
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Raw pixel margins, 10 on each side of every tab.
            params.leftMargin = 10;
            params.rightMargin = 10;
            TextView localTextView = new TextView(this);
            localTextView.setTextAppearance(this, R.style.top_category_scroll_view_item_text);
            localTextView
                    .setBackgroundResource(R.drawable.radio_buttong_bg);
            // An 11-character title is centred and a 12-character one is left-aligned.
            if (classifyItems.get(i).getTitle().length() < 12) {
                localTextView.setGravity(Gravity.CENTER);
            } else {
                localTextView.setGravity(Gravity.LEFT);
            }

            localTextView.setPadding(5, 0, 5, 0);
            // The view id equals the tab index.
            localTextView.setId(i);
            localTextView.setText(classifyItems.get(i).getTitle());
            localTextView.setTextColor(getResources().getColorStateList(
                    R.color.top_category_scroll_text_color_day));
            // Only the tab at selectedPosition starts selected; that is index 0 on a first build.
            if (selectedPosition == i) {
                localTextView.setSelected(true);
            }
            // Tapping a tab only moves the selected state across the strip; it does not change the
            // pager page or the rows.
            localTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    for (int i = 0; i < radioGroupContent.getChildCount(); i++) {
                        View localView = radioGroupContent.getChildAt(i);
                        if (localView != v) {
                            localView.setSelected(false);
                        } else {
                            localView.setSelected(true);
                        }
                    }
                }
            });
            radioGroupContent.addView(localTextView, i, params);
        }
    }

    /**
     * 加载响应结果
     *
     * @param json 返回的json对象
     */
    public void handleReponseMessage(String json) {
        String msg = json;
        // The server answers with plain-text words for these three cases. Anything else is parsed
        // as JSON.
        if ("nologin".equals(msg)) { // 未登录
            SessionHelper.showExpiredDialog(this);
        } else if ("403".equals(msg)) { // 没有权限
            new AlertHelper(this).setMessage("对不起，您没有权限！").show();
        } else if ("error".equals(msg)) { // 参数错误
            new AlertHelper(this).setMessage("输入有误，请重新输入").show();
        } else { // 成功请求列表,解析json
            try {
                Log.i("TAG", "json=" + json);
                JSONObject jsonObj = new JSONObject(json);
                // Each category needs "name" and "id". A missing key throws and skips the rest of
                // the build, but categories read before it stay in the lists.
                JSONArray jsonArray = jsonObj.getJSONArray("categorys");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject categoryList = jsonArray.getJSONObject(i);
                    String title = categoryList.getString("name");
                    int id = categoryList.getInt("id");
                    CommodityClassify bean = new CommodityClassify();
                    bean.setId(id);
                    bean.setTitle(title);
                    titleList.add(title);
                    classifyList.add(bean);
                }
                // Parses the same array again with fastjson. buildClassifyViews uses this list
                // only for its size and takes row titles from classifyList.
                List<CommodityClassify> items = com.alibaba.fastjson.JSON.parseArray(jsonArray.toString(), CommodityClassify.class);
                nameList.add(commodityName);
                // setupTitles must run before buildTopTabs, which reads the classifyItems it
                // fills. An empty titleList sends the request again instead, once.
                setupTitles(titleList);
                buildTopTabs();
                // Row count comes from items and row titles from classifyList, so both lists need
                // the same length.
                buildClassifyViews(items, classifyList);
                // 每个分类一页商品；i 等于 count 的一页（selectedIndex，默认第一页）按名称查
                for (int i = 0; i < classifyList.size(); i++) {
                    Bundle args = new Bundle();
                    // The server id is sent as a string, while classifyItems uses plain positions.
                    args.putString("idList", String.valueOf(classifyList.get(i).getId()));
                    args.putString("cookie", cookie);
                    args.putString("UI", uiType);
                    args.putString("canal", canal);
                    args.putString("nameid", nameid);
                    args.putString("name", commodityName);
                    args.putString("region", region);
                    args.putStringArray("id", ids);
                    args.putInt("i", i);
                    // The value at reply time; later results do not reach pages that already
                    // exist.
                    args.putInt("count", selectedIndex);
                    args.putStringArrayList("titleList", titleList);
                    args.putBoolean("fristInto", loaded);
                    CommodityFrament1 fragment = new CommodityFrament1();
                    fragment.setArguments(args);
                    fragments.add(fragment);
                }
                ViewPager pager = (ViewPager) findViewById(R.id.commodity_vp);
                // A new adapter is built over the whole fragments list on every reply.
                pager.setAdapter(new CommodityFragmentPagerAdapter(getSupportFragmentManager(), fragments));
                // Links pager swipes back to selectTab.
                pager.setOnPageChangeListener(pageChangeListener);
            } catch (JSONException e) {
                // Only JSON errors are caught here.
                e.printStackTrace();
            }
        }
    }


    /**
     * Tab models created by setupTitles; each id is the list position, not the server id.
     */
    private ArrayList<CommodityClassify> classifyItems = new ArrayList<CommodityClassify>();
    private int selectedPosition = 0; //默认显示第一项

    private void selectTab(int position) {
        selectedPosition = position;
        for (int i = 0; i < radioGroupContent.getChildCount(); i++) {
            // Reads the tab at position, not at i, so the position must be below the tab count or
            // this view is null.
            View localView = radioGroupContent.getChildAt(position);
            int tabWidth = localView.getMeasuredWidth();
            int tabLeft = localView.getLeft();
            // Centres the tab on screen. A tab at left 720 and width 360 on a 1080 px screen gives
            // 720 + 180 - 540 = 360.
            int scrollX = tabLeft + tabWidth / 2 - screenWidth / 2;
            columnScrollView.smoothScrollTo(scrollX, 0);
        }
        //判断是否选中
        for (int j = 0; j < radioGroupContent.getChildCount(); j++) {
            View checkView = radioGroupContent.getChildAt(j);
            boolean ischeck;
            if (j == position) {
                ischeck = true;
            } else {
                ischeck = false;
            }
            if (ischeck) {
                //相应内容布局
                LinearLayout lin = (LinearLayout) commodityContainer.getChildAt(j);
                lin.setGravity(Gravity.TOP);
            }
            //给Tab按钮设置选中状态
            checkView.setSelected(ischeck);
        }

    }

    private void setupTitles(List<String> list) {
        if (list.size() == 0) {
            // 只再请求一次：空的回复不再无休止地重发
            if (!titlesRequested) {
                titlesRequested = true;
                requestClassifies();//请求taglayout的标题项
            }
        } else {
            Log.i("TAG", "list=" + list.size());
            // Ids run 0 to n-1 in title order, and new items are appended without clearing.
            for (int i = 0; i < list.size(); i++) {
                CommodityClassify commodity = new CommodityClassify();
                commodity.setId(i);
                commodity.setTitle(list.get(i));
                classifyItems.add(commodity);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Defaults to 0 when the extra is missing. Only the tab strip moves; the pager's
                // current page is left as it was.
                selectedIndex = data.getIntExtra("index", 0);
                selectTab(selectedIndex);
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Both buttons end the same way in every mode: RESULT_OK with an empty intent, then
        // finish.
        switch (view.getId()) {
            case R.id.all_iv: // 返回
                if ("contract".equals(uiType)) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;

            case R.id.commodity_ok_btn: // 确定
                if ("contract".equals(uiType)) {
                    // 跳转返回
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 点击返回键时
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Both branches set RESULT_OK and finish. The event still goes on to the superclass,
            // and other keys pass through untouched.
            if ("contract".equals(uiType)) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * One page per category, appended in handleReponseMessage and then handed to the pager
     * adapter.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * ViewPager切换监听方法
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // A page index equals a tab index, so a swipe selects the matching tab and row.
        @Override
        public void onPageSelected(int position) {
            // 选中对应的tab
            selectTab(position);
        }

        // No action is taken on scroll progress or on scroll state changes.
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

}
