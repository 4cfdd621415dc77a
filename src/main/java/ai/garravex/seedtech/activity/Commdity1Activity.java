/*
 * Shows a server-supplied product list grouped by category, with a scrollable row of category tabs
 * above it, and returns RESULT_OK to the caller on confirm, on a tap of the title icon, or on
 * back. onCreate reads the intent extras and calls initViews, which wires the views and starts
 * loadData. loadData sends one of four signed POST requests, and every reply comes back through
 * responseHandler to handleResponse. handleResponse fills categoryKeys and commodityListMap (and
 * selectionMap on order pages), then buildClassifies and buildColumnTabs turn the keys into tabs,
 * and a CommodityGroupAdapter is attached. Tab taps, the top button, and onActivityResult through
 * selectColumn move the list to the index that matches a tab.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.adapter.CommodityGroupAdapter;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.bean.CommodityAdd;
import ai.garravex.seedtech.bean.CommodityClassify;
import ai.garravex.seedtech.bean.ContractAdd;
import ai.garravex.seedtech.util.DisplayUtil;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.RequestSigner;
import ai.garravex.seedtech.util.SessionHelper;
import ai.garravex.seedtech.view.ColumnHorizontalScrollView;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.commons.codec.digest.DigestUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Commdity1Activity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Item id from the "nameid" extra; the non-canal order request signs it and sends it as
     * tempint.
     */
    private String itemId;
    private String cookie;
    private String region;
    /**
     * Together with pageType, picks both the request and the parse path. "contract" and "order"
     * are the values tested, and either one also makes the confirm button visible.
     */
    private String uiType;
    private String[] idArray;
    /**
     * Category names in the order the JSON keys were iterated. Every loadData call replaces it
     * with a new empty list, and handleResponse appends to it, so it sets both the tab order and
     * the key list given to the adapter.
     */
    private ArrayList<String> categoryKeys;
    /**
     * Passed unchanged to CommodityGroupAdapter.
     */
    private String tag;
    /**
     * Read from the "index" extra, the same extra as sessionId. Only the value "index" is tested,
     * and uiType is checked before it in both loadData and handleResponse.
     */
    private String pageType;
    private String pageName = "";
    private String sessionId;
    private String channelId;
    private String companyId;
    /**
     * Read only on order pages, from the "canal" extra. The value "canal" picks the
     * itemselectforaddco request and the parse branch that skips retailPromotionPrice.
     */
    private String channelType;
    private ImageView topButton;
    private ImageView allImageView;
    private TextView allTitleView;
    private TextView titleView;
    private TextView okButton ;
    /**
     * Created while the activity is constructed, so it is bound to the UI thread and replies are
     * handled there. Every request in loadData posts with what 201; any other message is ignored.
     */
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 201) {
                String json = (String) msg.obj;
                Log.i("TAG", "json=" + json);
                handleResponse(json);
            }
        }
    };
    private ListView commodityList;
    private CommodityGroupAdapter commodityGroupAdapter;
    private ArrayList<CommodityClassify> classifyList = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Per-category selection flags keyed by product index, all false when built. A new map is made
     * for each category during parsing.
     */
    private Map<Integer, Boolean> selectedMap;
    /**
     * Working list, rebuilt for each category during parsing. In the default branch that very
     * instance is stored in commodityListMap; the order branches copy it first.
     */
    private ArrayList<CommodityAdd> commodityAddList;
    private Map<ContractAdd, ContractAdd> contractMap;
    private Map<CommodityAdd, CommodityAdd> commodityMap;
    /**
     * A TreeMap, so it iterates in sorted category-name order, not in the JSON order kept by
     * categoryKeys. A repeated category name replaces the earlier product list.
     */
    private Map<String, List<CommodityAdd>> commodityListMap = new TreeMap<>();
    /**
     * Filled only by the order parse branches and handed to the adapter through
     * setSelectionStates.
     */
    private Map<String, Map<Integer, Boolean>> selectionMap = new TreeMap<>();
    /**
     * Guards the single retry that buildClassifies makes when a reply yields no categories.
     */
    private boolean isFirstLoad = true;

    private ColumnHorizontalScrollView columnScrollView;
    private RelativeLayout columnLayout;
    private LinearLayout radioGroupContent;
    private int screenW=0;
    /**
     * One third of the screen width. For example, 1080 px gives 360 px tabs; with 10 px margins on
     * each side, three tabs need 1140 px, so the row scrolls.
     */
    private int columnW =0;
    /**
     * Index of the tab that buildColumnTabs marks selected; selectColumn updates it.
     */
    private int selectedPosition =0;
    private int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contractMap = new HashMap<ContractAdd, ContractAdd>();
        commodityMap = new HashMap<CommodityAdd, CommodityAdd>();
        setContentView(R.layout.activity_commdity1);
        Intent intent = getIntent();
        itemId = intent.getStringExtra("nameid");
        pageName = intent.getStringExtra("name");
        cookie = intent.getStringExtra("cookie");
        region =  intent.getStringExtra("region");
        uiType = intent.getStringExtra("UI");
        idArray = intent.getStringArrayExtra("id");
        tag = intent.getStringExtra("TAG");
        pageType = intent.getStringExtra("index");
        companyId = intent.getStringExtra("id1");
        channelId = intent.getStringExtra("id2");
        // Read before initViews, since both the tab width and the centering in selectColumn depend
        // on it.
        screenW = DisplayUtil.getScreenWidth(this);
        columnW = screenW/3;
        // Same extra as pageType. On the default path of loadData the cookie becomes "JSESSIONID="
        // followed by this value; for example, "abc" gives "JSESSIONID=abc".
        sessionId = getIntent().getStringExtra("index");
        // allTitleView and the titleView set in initViews both resolve R.id.all_tv, so they refer
        // to the same TextView.
        allTitleView = (TextView) findViewById(R.id.all_tv);
        initViews();
    }



    /**
     * 商品菜单请求框接口
     */
    private Map<String, String> params = new HashMap<>();
    private String name = "";
    /**
     * Builds and posts one request per call. The branch is chosen by uiType "contract", then
     * "order", then pageType "index", and otherwise falls to a default. Each branch adds its
     * fields to the shared params map, which is never cleared, so a second call, such as the retry
     * in buildClassifies, also posts any keys left from earlier. An exception while signing or
     * posting is only printed, which leaves the screen with no data.
     */
    private void loadData() {

        if("contract".equals(uiType)){
            cookie = getIntent().getStringExtra("cookie");
            categoryKeys = new ArrayList<>();
            // The hashed string names the same tempkey field and value that are posted below.
            // md5Hex returns its 32-character lowercase hex digest, which RequestSigner then
            // encrypts into key.
            String code = "tempkey="+"keyss";

            code = DigestUtils.md5Hex(code);

            String url = null;
            String key = null;
            try {
                key = RequestSigner.getInstance().encrypt(code);
                // String.format with no arguments returns the literal unchanged.
                url = String.format("https://service.example/item/itemlist.html");
                params.put("tempkey", "keyss");
                params.put("key", key);
                // The task receives the handler and code 201, which is how the reply reaches
                // handleResponse.
                new HttpRequestTask(Commdity1Activity.this, responseHandler).post(params, url, 201, cookie);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if("order".equals(uiType)){

            cookie = getIntent().getStringExtra("cookie");
            channelType = getIntent().getStringExtra("canal");
            commodityAddList = new ArrayList<>();
            categoryKeys = new ArrayList<>();
            String code,key,url;

            // The canal request signs region and tempint through RequestSigner.sign instead of
            // md5Hex, and its reply is parsed by the branch that reads no retailPromotionPrice.
            if("canal".equals(channelType)){
                code = "region="+"340102001"+"&tempint="+"10000108";
                code = RequestSigner.getInstance().sign(code);
                try {
                    key = RequestSigner.getInstance().encrypt(code);
                    url = String.format("https://service.example/item/itemselectforaddco.html");
                    params.put("region", "340102001");
                    params.put("tempint", "10000108");
                    params.put("key", key);
                    new HttpRequestTask(Commdity1Activity.this, responseHandler).post(params, url, 201, cookie);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                // A null itemId yields the string "tempint=null" here, and the same null is put
                // into params below.
                code = "tempint="+itemId;
                code = DigestUtils.md5Hex(code);
                try {
                    key = RequestSigner.getInstance().encrypt(code);
                    url = String.format("https://service.example/item/itemselectforaddto.html");
                    params.put("tempint", itemId);
                    params.put("key", key);
                    new HttpRequestTask(Commdity1Activity.this, responseHandler).post(params, url, 201, cookie);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }


        }else if("index".equals(pageType)){
            cookie = getIntent().getStringExtra("cookie");
            categoryKeys = new ArrayList<>();
            String code,key,url;
            // Fields are joined as channelId then companyId, matching the params below; for
            // example, channelId 7 and companyId 3 give "channelId=7&companyId=3".
            code = "channelId"+"="+channelId+"&"+"companyId"+"="+companyId;
            try {
                code = RequestSigner.getInstance().sign(code);
                key = RequestSigner.getInstance().encrypt(code);
                url = "https://service.example/channel/getitemschannel.html";

                params.put("channelId", channelId);
                params.put("companyId", companyId);
                params.put("key", key);
                new HttpRequestTask(Commdity1Activity.this, responseHandler).post(params, url, 201, cookie);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            // Unlike the other branches, this one takes the cookie from sessionId rather than from
            // the "cookie" extra.
            cookie = "JSESSIONID=" + sessionId;
            commodityAddList = new ArrayList<>();
            categoryKeys = new ArrayList<>();
            String code = "tempkey="+"fullName";
            code = DigestUtils.md5Hex(code);

            String url = null;
            String key = null;
            try {
                key = RequestSigner.getInstance().encrypt(code);
                url = String.format("https://service.example/item/itemlist.html");
                params.put("tempkey", "fullName");
                params.put("key", key);
                new HttpRequestTask(Commdity1Activity.this, responseHandler).post(params, url, 201, cookie);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Looks up every view before refreshData starts the request, because handleResponse later uses
     * commodityList and radioGroupContent.
     */
    private void initViews() {
        columnScrollView = (ColumnHorizontalScrollView)findViewById(R.id.cmColumnHorizontalScrollView);
        radioGroupContent = (LinearLayout)findViewById(R.id.cmRadioGroup_content);
        topButton = (ImageView)findViewById(R.id.commodty_imagebuttuo);
        columnLayout = (RelativeLayout)findViewById(R.id.rl_column);
        commodityList = (ListView)findViewById(R.id.ccommdity_list);
        allImageView = (ImageView)findViewById(R.id.all_iv);
        okButton = (TextView)findViewById(R.id.ccommodity_ok_btn);
        titleView = (TextView)findViewById(R.id.all_tv);
        titleView.setText("商品信息");

        topButton.setOnClickListener(this);
        commodityList.setOnItemClickListener(this);

        if("contract".equals(uiType)){
            okButton.setVisibility(View.VISIBLE);
        }
        if ("order".equals(uiType)){
            okButton.setVisibility(View.VISIBLE);
            topButton.setVisibility(View.GONE);
        }
        okButton.setOnClickListener(this);
        refreshData();
        allImageView.setOnClickListener(this);
    }

    private void refreshData() {
            loadData();
    }

    /**
     * 初始化标签
     */
    private void buildColumnTabs(){
        // Cleared first so that only the tabs for the current classifyList remain.
        radioGroupContent.removeAllViews();
        int count = classifyList.size();
        columnScrollView.setParams(this, screenW, radioGroupContent, columnLayout);
        for (int i = 0; i< count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columnW, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 10;
            params.rightMargin = 10;
            final TextView columnTextView = new TextView(this);
            columnTextView.setTextAppearance(this, R.style.top_category_scroll_view_item_text);
            columnTextView.setBackgroundResource(R.drawable.radio_buttong_bg);
            columnTextView.setGravity(Gravity.CENTER);
            columnTextView.setPadding(5, 0, 5, 0);
            // Tab ids run from 0 to count-1, matching each tab's position in radioGroupContent and
            // in classifyList.
            columnTextView.setId(i);
            columnTextView.setText(classifyList.get(i).getTitle());
            columnTextView.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
            // Preselects the tab stored by selectColumn, which is 0 at start.
            if(selectedPosition== i){
                columnTextView.setSelected(true);
            }
            columnTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This i counts the children. When it reaches the tapped view, i is that tab's
                    // position, and the list moves to the same index; for example, tapping the
                    // third tab calls setSelection(2).
                    for(int i = 0; i< radioGroupContent.getChildCount(); i++){
                        View localView = radioGroupContent.getChildAt(i);
                        if (localView != v)
                            localView.setSelected(false);
                        else{
                            localView.setSelected(true);
                            columnTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                            columnTextView.getLeft();
                            commodityList.setSelection(i);
                        }
                    }
                }
            });
            // Added at index i, so the order of the children matches the order of classifyList.
            radioGroupContent.addView(columnTextView, i ,params);
        }
    }

    /**
     * Handles one reply string. "nologin" shows the expired-session dialog, and "403" and "error"
     * show a message; none of these builds tabs or the adapter. Any other string is parsed as
     * JSON.
     */
    public void handleResponse(String json) {
            if ("nologin".equals(json)) {
                SessionHelper.showExpiredDialog(this);
                return;
            } else if ("403".equals(json)) {
                AlertHelper alert = new AlertHelper(Commdity1Activity.this);
                alert.setMessage("对不起，您没有权限！").show();
            } else if ("error".equals(json)) {
                AlertHelper alert = new AlertHelper(Commdity1Activity.this);
                alert.setMessage("输入有误，请重新输入").show();
            } else {
                Log.i("TAG", "json=" + json);
                    // Order replies have "data" as an array of objects. Each object's keys are
                    // category names, and each value is an array of products.
                    if ("order".equals(uiType)) {

                        if ("canal".equals(channelType))
                        {
                            try {
                                JSONObject root = null;
                                root = new JSONObject(json);
                                JSONArray data = root.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject item = data.getJSONObject(i);
                                    final Iterator keyIterator = item.keys();
                                    while (keyIterator.hasNext()) {

                                        final String idKey = (String) keyIterator.next();
                                        // Keys are appended to the shared list; the loop below
                                        // walks only this object's keys, the last item.length()
                                        // ones, since an earlier object's keys are not in it.
                                        categoryKeys.add(idKey);
                                    }
                                    // For example, two keys from earlier objects plus three in
                                    // this one give a size of 5, so j runs from 2 to 4.
                                    for (int j = categoryKeys.size() - item.length(); j < categoryKeys.size(); j++)
                                    {
                                        String categoryKey = categoryKeys.get(j);
                                        JSONArray productArray = item.getJSONArray(categoryKey);

                                        // commodityAddList is rebuilt for each category and copied
                                        // into productList, so the stored list is a separate
                                        // ArrayList.
                                        ArrayList<CommodityAdd> productList = new ArrayList<>();
                                        commodityAddList = new ArrayList<>();
                                        selectedMap = new TreeMap<>();
                                        for (int m = 0; m < productArray.length(); m++) {
                                            JSONObject value = productArray.getJSONObject(m);

                                            // getString throws JSONException on a missing field,
                                            // which ends parsing of the whole reply. Categories
                                            // already stored remain, and the failing category's
                                            // key is already in categoryKeys, so it still becomes
                                            // a tab.
                                            String name = value.getString("name");
                                            String categoryName = value.getString("categoryName");
                                            String defaultImg = value.getString("defaultImg");
                                            String norm = value.getString("norm");
                                            String retailPrice = value.getString("retailPrice");
                                            String skuId = value.getString("skuId");
                                            String skuName = value.getString("skuName");
                                            String skuUnits = value.getString("skuUnits");

                                            CommodityAdd ad = new CommodityAdd();
                                            ad.setName(name);
                                            ad.setCategoryName(categoryName);
                                            ad.setDefaultImg(defaultImg);
                                            ad.setNorm(norm);
                                            ad.setRetailPrice(retailPrice);
                                            ad.setSkuId(skuId);
                                            ad.setSkuName(skuName);
                                            ad.setSkuUnits(skuUnits);
                                            // One false flag per product index; for example, three
                                            // products give {0=false, 1=false, 2=false}.
                                            selectedMap.put(m, false);
                                            commodityAddList.add(ad);
                                        }
                                        productList.addAll(commodityAddList);
                                        commodityListMap.put(categoryKey, productList);
                                        selectionMap.put(categoryKey, selectedMap);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else{

                            // Same parse as the canal branch, except that retailPromotionPrice is
                            // also read, so a reply without that field fails here.
                            try {
                                JSONObject root = null;
                                root = new JSONObject(json);
                                JSONArray data = root.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject item = data.getJSONObject(i);

                                    final Iterator keyIterator = item.keys();
                                    while (keyIterator.hasNext()) {

                                        final String idKey = (String) keyIterator.next();
                                        categoryKeys.add(idKey);
                                    }
                                    for (int j = categoryKeys.size() - item.length(); j < categoryKeys.size(); j++)
                                    {
                                        String categoryKey = categoryKeys.get(j);
                                        JSONArray productArray = item.getJSONArray(categoryKey);

                                        ArrayList<CommodityAdd> productList = new ArrayList<>();
                                        commodityAddList = new ArrayList<>();
                                        selectedMap = new TreeMap<>();
                                        for (int m = 0; m < productArray.length(); m++) {
                                            JSONObject value = productArray.getJSONObject(m);

                                            String name = value.getString("name");
                                            String categoryName = value.getString("categoryName");
                                            String defaultImg = value.getString("defaultImg");
                                            String norm = value.getString("norm");
                                            String retailPrice = value.getString("retailPrice");
                                            String retailPromotionPrice = value.getString("retailPromotionPrice");
                                            String skuId = value.getString("skuId");
                                            String skuName = value.getString("skuName");
                                            String skuUnits = value.getString("skuUnits");

                                            CommodityAdd ad = new CommodityAdd();
                                            ad.setName(name);
                                            ad.setCategoryName(categoryName);
                                            ad.setDefaultImg(defaultImg);
                                            ad.setNorm(norm);
                                            ad.setRetailPrice(retailPrice);
                                            ad.setRetailPromotionPrice(retailPromotionPrice);
                                            ad.setSkuId(skuId);
                                            ad.setSkuName(skuName);
                                            ad.setSkuUnits(skuUnits);
                                            selectedMap.put(m, false);
                                            commodityAddList.add(ad);
                                        }
                                        productList.addAll(commodityAddList);
                                        commodityListMap.put(categoryKey, productList);
                                        selectionMap.put(categoryKey, selectedMap);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    else if ("index".equals(pageType))
                        {
                            // Index replies use the same array shape, but each product carries
                            // only name and id. No entry is put into selectionMap in this branch.
                            try {
                                JSONObject root = null;
                                root = new JSONObject(json);
                                JSONArray data = root.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject item = data.getJSONObject(i);

                                    final Iterator keyIterator = item.keys();
                                    while (keyIterator.hasNext()) {

                                        final String idKey = (String) keyIterator.next();
                                        categoryKeys.add(idKey);
                                    }
                                    for (int j = categoryKeys.size() - item.length(); j < categoryKeys.size(); j++)
                                    {
                                        String categoryKey = categoryKeys.get(j);
                                        JSONArray productArray = item.getJSONArray(categoryKey);

                                        ArrayList<CommodityAdd> productList = new ArrayList<>();
                                        commodityAddList = new ArrayList<>();
                                        selectedMap = new TreeMap<>();
                                        for (int m = 0; m < productArray.length(); m++) {
                                            JSONObject value = productArray.getJSONObject(m);

                                            String name = value.getString("name");
                                            String id = value.getString("id");


                                            CommodityAdd ad = new CommodityAdd();
                                            ad.setName(name);
                                            ad.setId(id);

                                            selectedMap.put(m, false);
                                            commodityAddList.add(ad);
                                        }
                                        productList.addAll(commodityAddList);
                                        commodityListMap.put(categoryKey, productList);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        else {


                    // Default replies have "data" as a single object whose keys are the
                    // categories, so j starts at 0. categoryKeys holds only this reply's keys,
                    // because loadData created it anew.
                    try {
                        JSONObject root = new JSONObject(json);//转化成JSONObject 获取文档根节点
                        JSONObject data = root.getJSONObject("data");
                        JSONObject item = null;

                        final Iterator keyIterator = data.keys();
                        while (keyIterator.hasNext()) {

                            final String idKey = (String) keyIterator.next();
                            categoryKeys.add(idKey);
                        }
                        for (int j = 0; j < categoryKeys.size(); j++) {
                            String categoryKey = categoryKeys.get(j);

                            JSONArray array = data.getJSONArray(categoryKey);
                            this.commodityAddList = new ArrayList<>();
                            for (int m = 0; m < array.length(); m++) {
                                item = array.getJSONObject(m);

                                String name = item.getString("name");
                                String id = item.getString("id");
                                String categoryName = item.getString("categoryName");

                                CommodityAdd ad = new CommodityAdd();
                                ad.setName(name);
                                ad.setId(id);
                                ad.setCategoryName(categoryName);
                                commodityAddList.add(ad);
                            }

                            // The list is stored directly; the next category gets a new
                            // commodityAddList, so no two entries share a list.
                            commodityListMap.put(categoryKey, commodityAddList);
                        }

                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }
                Log.i("sss", "idList--------" + categoryKeys.toString());
                Log.i("sss", "map--------" + commodityListMap);

                // Tabs follow categoryKeys in JSON order, and the adapter receives the same
                // categoryKeys, so a tab's position and the key at that index agree. An empty key
                // list may trigger the retry in buildClassifies, and the adapter is still set with
                // no categories.
                buildClassifies(categoryKeys);
                buildColumnTabs();
                /**
                 * 获取商品列表数据
                 */
                commodityGroupAdapter = new CommodityGroupAdapter(getSupportFragmentManager(), commodityListMap, categoryKeys, cookie, tag, uiType);
                // Outside order pages selectionMap stays empty, so the adapter receives an empty
                // map there.
                commodityGroupAdapter.setSelectionStates(selectionMap);
                commodityList.setAdapter(commodityGroupAdapter);

            }
    }

    /**
     * Centers the tab at position in the scroll row and marks only that tab selected. position
     * must be below the tab count, because getChildAt returns null otherwise.
     */
    private void selectColumn(int position){
        selectedPosition = position;
        for(int i=0; i < radioGroupContent.getChildCount(); i++){
                View childView = radioGroupContent.getChildAt(position);
                int measuredWidth = childView.getMeasuredWidth();
                // The offset places the tab's center at the screen center; for example, left 760,
                // width 360 and screen 1080 give 760 + 180 - 540 = 400. Each pass reads the child
                // at position, so the target is the same every time.
                int left= childView.getLeft() + measuredWidth /2 - screenW/2;
                columnScrollView.smoothScrollTo(left, 0);
        }

        for(int j = 0; j < radioGroupContent.getChildCount(); j++){
            View checkView = radioGroupContent.getChildAt(j);
            if(j==position){
                checkView.setSelected(true);

                // The list index equals the tab index, matching the tap handler in
                // buildColumnTabs.
                commodityList.setSelection(j);
                for(int k = 0; k < radioGroupContent.getChildCount(); k++)
                {
                    View localView = radioGroupContent.getChildAt(k);
                    if(k == position){
                        localView.setSelected(true);
                    }
                    else{
                        localView.setSelected(false);
                    }
                }

            }
        }
    }

    /**
     * Turns category names into CommodityClassify entries, each with its index as id and its name
     * as title; buildColumnTabs reads these.
     */
    private void buildClassifies(List<String> list){
        // No categories triggers one more request with the same shared params, once only, so
        // empty replies do not ask again without end. Existing classifies are never cleared, so
        // repeated responses append more tabs.
        if(list.size()==0){
            if(isFirstLoad){
                isFirstLoad = false;
                loadData();
            }
        }else{

            Log.i("TAG","list="+list.size());
            for(int i = 0; i< list.size(); i++) {

                CommodityClassify commodityClassify = new CommodityClassify();
                commodityClassify.setId(i);
                commodityClassify.setTitle(list.get(i));
                classifyList.add(commodityClassify);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 with RESULT_OK is handled. The "index" extra defaults to 0, which
        // selects the first tab, and the result intent must be non-null because getIntExtra is
        // called on it.
        if(requestCode == 1 && resultCode == RESULT_OK){
            selectedIndex = data.getIntExtra("index", 0);
            selectColumn(selectedIndex);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Handles the back-to-top button, the confirm button and the title icon. The last two both
     * finish with RESULT_OK.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){

            /**回到列表第一个位置，左边类别第一项背景高亮*/
            case R.id.commodty_imagebuttuo:
                commodityList.setSelection(0);
                // Tab 0 is marked selected on every pass and each later tab is cleared, so
                // afterwards only the first tab is selected; with no tabs, nothing changes.
                for(int i=0; i < radioGroupContent.getChildCount(); i++){
                    View tabView = radioGroupContent.getChildAt(0);
                    tabView.setSelected(true);
                    tabView = radioGroupContent.getChildAt(i);
                    if(i>0){
                        tabView.setSelected(false);
                    }

                }
                break;

            /**确定：返回上一界面*/
            case R.id.ccommodity_ok_btn:
                // Both branches return RESULT_OK (-1) with an empty intent, so uiType does not
                // change the result.
                if ("contract".equals(uiType)) {
                    Intent intent = new Intent();
                    setResult(-1,intent);
                    finish();
                }
                else{
                    Intent intent = new Intent();
                    setResult(-1,intent);
                    finish();
                }
                break;

            /**点击图标：返回上一界面*/
            case R.id.all_iv:
                if("contract".equals(uiType)){
                    Intent intent = new Intent();
                    setResult(-1,intent);
                    finish();
                }
                else{
                    Intent intent = new Intent();
                    setResult(-1,intent);
                    finish();
                }

                break;

            default:
                break;
        }

    }

    /**
     * For the back key, the result is set to RESULT_OK before finishing, so the caller sees OK
     * rather than the RESULT_CANCELED that a plain back press gives. Other keys go straight to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_BACK) {

            if ("contract".equals(uiType)){
                Intent intent = new Intent();
                setResult(-1,intent);
                finish();
            }
            else{
                Intent intent = new Intent();
                setResult(-1,intent);
                finish();
            }

        }

        return super.onKeyDown(keyCode, event);
    }
}
