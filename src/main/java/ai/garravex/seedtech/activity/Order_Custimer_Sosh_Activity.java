/*
 * Lets the user search for a customer by name and/or phone and hands the tapped one back to the
 * calling activity through setResult. The intent extra "order" sets the mode. With "sign", the
 * region rows are hidden and searches go to one endpoint. With any other value, a signed search
 * goes to another endpoint, and cascading province, city and district pickers load their options
 * from a child-region endpoint. Every request is posted with what 201 and returns through
 * handleMessage to handleResponse, where the mode and searchPending decide whether the body is
 * read as customers or as regions. Popup choices come back as message 1 and fill the region rows
 * one level at a time.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.adapter.AddressOptionAdapter;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.bean.CustomerList;
import ai.garravex.seedtech.bean.NoCustomer;
import ai.garravex.seedtech.bean.OrderSearchByCustomer;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.LoadingDialog;
import ai.garravex.seedtech.util.PunctuationChecker;
import ai.garravex.seedtech.util.RequestSigner;
import ai.garravex.seedtech.util.SessionHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Handler callback, click listener and row listener, so replies, popup choices,
 * clicks and taps all land in this one object on the main thread.
 */
public class Order_Custimer_Sosh_Activity extends Activity implements Handler.Callback, View.OnClickListener, AdapterView.OnItemClickListener {
    private EditText phoneEdit;
    private EditText nameEdit;
    private ListView listView;
    private Button submitButton;
    private TextView provinceText;
    private TextView districtText;
    private ImageView provinceImage;
    private ImageView cityImage;
    private ImageView districtImage;
    /**
     * Session cookie from the caller, passed unchanged with every post.
     */
    private String cookie;
    private List<CustomerList> signCustomers;//签到的信息
    private List<OrderSearchByCustomer> orderCustomers;//订货的信息
    private Handler handler;
    private LinearLayout provinceLayout;
    private LinearLayout cityLayout;
    private LinearLayout districtLayout;
    /**
     * Phone text parsed as a long; it keeps the value from the last search that had a phone, but
     * it is only sent when the phone box is not empty.
     */
    private long accountNumber;
    private LinearLayout sanjiLayout;
    /**
     * Only the exact value "sign" selects sign mode; null or any other value falls to order mode,
     * since every test is "sign".equals(mode).
     */
    private String mode = "";
    private ImageView backIcon;
    private Dialog loadingDialog;
    private TextView titleText;
    private TextView cityText;
    /**
     * Width of the province row, used for every region popup; it is read in initViews, once layout
     * is done.
     */
    private int popupWidth;
    private PopupWindow popupWindow = null;//弹出选择下拉框
    private AddressOptionAdapter optionAdapter = null;
    /**
     * Options of the level being chosen: cleared in loadRegions and filled from the next region
     * reply, so the index in message 1 points into this list.
     */
    private ArrayList<NoCustomer> regions = new ArrayList<NoCustomer>();
    private ListView popupListView = null;
    /**
     * Guards initViews so it runs on the first focus gain only.
     */
    private boolean dataLoaded = false;
    private boolean pendingReset = false;//重置
    /**
     * Maps a level key to a region id: key 0 holds "0" as the top parent, key 1 the chosen
     * province, key 2 the chosen city, key 3 the chosen district.
     */
    private HashMap<Integer, String> levelIds = new HashMap<Integer, String>();
    private int currentLevel = 0;//当前可选等级
    /**
     * Key in levelIds under which the next popup choice is stored; it is incremented after each
     * choice.
     */
    private int nextLevel = 1;//下级可选等级
    private String selectedId = "";//选择的id
    /**
     * True from an order-mode search click until its reply, so handleResponse reads that reply as
     * customers rather than regions.
     */
    private boolean searchPending = false;
    private String parentRegionId;

    private Map<String, String> requestParams = new HashMap<String, String>();
    private List<CustomerList> parsedCustomers;//解析ysjson
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 不使用标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Title removal was requested before this call because requestWindowFeature after
        // setContentView throws an AndroidRuntimeException.
        setContentView(R.layout.activity_order_custimer_sosh);
        Intent intent = getIntent();
        cookie = intent.getStringExtra("cookie");
        mode = intent.getStringExtra("order");
        // Created once and reused: shown when a sign search or region load is posted, and
        // cancelled at the start of every reply.
        loadingDialog= LoadingDialog.createLoadingDialog(Order_Custimer_Sosh_Activity.this,"正在加载数据");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Views are looked up on first focus rather than in onCreate because by then layout has
        // run, so provinceLayout.getWidth() gives the real row width instead of 0. The body runs
        // once, since dataLoaded becomes true inside it.
        while (!dataLoaded) {
            initViews();
            dataLoaded = true;
        }
    }
    private void initViews() {
        // Built on the main thread with this activity as callback, so replies and popup choices
        // are handled on the UI thread; it must exist before any request is posted.
        handler = new Handler(this);
        phoneEdit = (EditText) findViewById(R.id.soho_order_cusrimer_phone);
        nameEdit = (EditText) findViewById(R.id.soho_order_cusrimer_name);
        provinceLayout = (LinearLayout) findViewById(R.id.soho_contract_shengfen);
        cityLayout = (LinearLayout) findViewById(R.id.soho_contract_chengshi);
        districtLayout = (LinearLayout) findViewById(R.id.soho_contract_quxian);
        provinceLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        districtLayout.setOnClickListener(this);
        provinceText = (TextView) findViewById(R.id.soho_contract_shengfen_edit);
        cityText = (TextView) findViewById(R.id.soho_contract_chengshi_edit);
        districtText = (TextView) findViewById(R.id.soho_contract_quxian_edit);
        provinceImage = (ImageView) findViewById(R.id.soho_contract_shengfen_image);
        cityImage = (ImageView) findViewById(R.id.soho_contract_chengshi_image);
        districtImage = (ImageView) findViewById(R.id.soho_contract_quxian_image);
        listView = (ListView) findViewById(R.id.soho_order_cusrimer_lv);
        submitButton = (Button) findViewById(R.id.soho_order_cusrimer_btn);
        backIcon = (ImageView) findViewById(R.id.all_iv);
        titleText = (TextView) findViewById(R.id.all_tv);
        sanjiLayout = (LinearLayout) findViewById(R.id.sanji);
        titleText.setText("选择客户");
        popupWidth = provinceLayout.getWidth();
        provinceImage.setOnClickListener(this);
        cityImage.setOnClickListener(this);
        districtImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        backIcon.setOnClickListener(this);
        // With the region rows hidden in sign mode, every JSON reply there is treated as a
        // customer list.
        if ("sign".equals(mode)) {
            //隐藏三级地址
            sanjiLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes the same list that CustomerAdapter reads for this mode.
        if ("sign".equals(mode)) {
            CustomerList customerList = signCustomers.get(position);
            String name = customerList.getClientName();
            String account = customerList.getAccount();
            String clientId = customerList.getId();
            String address = customerList.getAddress();
            String managerId = customerList.getManagerId();
            String regionId = customerList.getRegionId();
            String regionName = customerList.getRegionName();
            String salesAreaId = customerList.getSalesAreaId();
            String salesId = customerList.getSalesId();
            // Sign mode returns the full record, including address, manager, region, sales area
            // and sales ids; the customer id goes out under the key "nameid".
            Intent intent = new Intent();
            intent.putExtra("name",name);
            intent.putExtra("account",account);
            intent.putExtra("nameid",clientId);
            intent.putExtra("address", address);
            intent.putExtra("managerId", managerId);
            intent.putExtra("regionId", regionId);
            intent.putExtra("regionName", regionName);
            intent.putExtra("salesAreaId", salesAreaId);
            intent.putExtra("salesId", salesId);
            // RESULT_OK with these extras ends the picker and delivers them to the caller.
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Order mode returns only name, account and id, the three fields parsed from its
            // search reply.
            OrderSearchByCustomer orderCustomer = orderCustomers.get(position);
            String name = orderCustomer.getClientName();
            String account = orderCustomer.getAccount();
            String clientId = orderCustomer.getId();
            Intent intent = new Intent();
            intent.putExtra("name",name);
            intent.putExtra("account",account);
            intent.putExtra("nameid",clientId);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Routes the body of each 201 reply. Three literal bodies are checked first: "nologin" opens
     * the session-expired dialog, while "error" and "请传参数" show alerts. Anything else is JSON
     * whose meaning depends on mode and searchPending.
     */
    private void handleResponse(String response) {
        // Cancelled first so the dialog closes whatever the reply turns out to be.
        loadingDialog.cancel();
        if ("nologin".equals(response)) {
            ExitApplication.getInstance().registerActivity(Order_Custimer_Sosh_Activity.this);
            SessionHelper.showExpiredDialog(Order_Custimer_Sosh_Activity.this);
        } else if ("error".equals(response)) {
            AlertHelper alertHelper= new AlertHelper(Order_Custimer_Sosh_Activity.this);
            alertHelper.setMessage("输入有误，请重新输入").show();
        } else if (response.equals("请传参数")) {
            AlertHelper alertHelper= new AlertHelper(Order_Custimer_Sosh_Activity.this);
            alertHelper.setMessage("请输入查询条件").show();
        } else {
            if ("sign".equals(mode)) {
                try {
                    // fastjson maps each array element onto a CustomerList by field name.
                    parsedCustomers = JSON.parseArray(response, CustomerList.class);
                } catch (com.alibaba.fastjson.JSONException e) {
                    // A reply that is not JSON (网络问题) adds nothing.
                    e.printStackTrace();
                    return;
                }
                // Appends to the list that onClick replaced before posting, so only this search's
                // rows are shown.
                signCustomers.addAll(parsedCustomers);
                refreshList();

            } else if (searchPending) {
                // Cleared at once so a later region reply is not read as customers.
                searchPending = false;
                try {
                    // A new list for each search. If a JSONException stops parsing, the rows read
                    // so far stay in it and are shown.
                    orderCustomers = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        // Each row needs account, clientName and id; getString throws
                        // JSONException for a missing key.
                        String account = obj.getString("account");
                        String clientName = obj.getString("clientName");
                        String id = obj.getString("id");
                        OrderSearchByCustomer orderCustomer =new OrderSearchByCustomer();
                        orderCustomer.setAccount(account);
                        orderCustomer.setClientName(clientName);
                        orderCustomer.setId(id);
                        orderCustomers.add(orderCustomer);
                    }
                    refreshList();

                } catch (JSONException e) {
                    e.printStackTrace();
                    refreshList();
                }
            } else {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String id = obj.getString("id");
                        // Region rows give an id and a display name; the name is stored as the
                        // option's address text.
                        String address = obj.getString("name");
                        NoCustomer noCustomer = new NoCustomer();//订货的客户信息
                        noCustomer.setId(id);
                        noCustomer.setAddress(address);
                        regions.add(noCustomer);
                    }
                    // A new popup and adapter are built for each reply, then anchored under the
                    // row of the level being chosen.
                    initPopup();
                    showPopupAt(currentLevel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a focusable dropdown over regions. The adapter is given the handler, and
     * handleMessage reads message 1 with selIndex as the chosen option.
     */
    private void initPopup() {
        // init options adapter
        View view = getLayoutInflater().inflate(R.layout.options, null);
        popupListView = (ListView) view.findViewById(R.id.list);
        optionAdapter =  new AddressOptionAdapter(Order_Custimer_Sosh_Activity.this,handler);
        optionAdapter.setAddresses(regions);
        popupListView.setAdapter(optionAdapter);
        // init pop
        popupWindow = new PopupWindow(view,popupWidth,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        // 设置点击外围关闭悬浮对话框
        popupWindow.setOutsideTouchable(true);
        // setOutsideTouchable only dismisses on outside touches when the popup has a background,
        // so an empty BitmapDrawable is set.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Levels 0, 1 and 2 anchor the popup under the province, city and district rows, 3 pixels up
     * so it overlaps the row's lower edge; any other level shows nothing.
     */
    public void showPopupAt(int level) {
        switch (level) {
            case 0:
                popupWindow.showAsDropDown(provinceLayout,0,-3);
                break;
            case 1:
                popupWindow.showAsDropDown(cityLayout,0,-3);
                break;
            case 2:
                popupWindow.showAsDropDown(districtLayout,0,-3);
                break;
        }
    }

    /**
     * A fresh adapter is set instead of notifying the old one. It reads signCustomers or
     * orderCustomers at call time, so the current mode's list must be non-null before this runs.
     */
    private void refreshList() {
        CustomerAdapter adapter = new CustomerAdapter();
        listView.setAdapter(adapter);
    }
    private class CustomerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The same mode test as onItemClick, so counts and taps index the same list.
            if ("sign".equals(mode)) {
                return signCustomers.size();
            }
            return orderCustomers.size();
        }

        @Override
        public Object getItem(int position) {

            if ("sign".equals(mode)) {
                return signCustomers.get(position);
            }
            return orderCustomers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses convertView and its tagged holder when one is given; otherwise it inflates
            // the row and tags it.
            View view = null;
            ViewHolder viewHolder;
            if (convertView != null) {
                view = convertView;
                viewHolder= (ViewHolder)convertView.getTag();
            }else{
                viewHolder=new ViewHolder();
                view= LayoutInflater.from(parent.getContext()).inflate(R.layout.contract_soho_itemt_adapter,null);
                viewHolder.label = (TextView) view.findViewById(R.id.contract_soho_item_tv);
                view.setTag(viewHolder);
            }
            // Each row shows the account, a space, then the name; account "1001" with name "North"
            // shows "1001 North".
            if ("sign".equals(mode)) {
                CustomerList customerList = signCustomers.get(position);
                viewHolder.label.setText(customerList.getAccount() + " " + customerList.getClientName());
            } else {
                OrderSearchByCustomer orderCustomer = orderCustomers.get(position);
                viewHolder.label.setText(orderCustomer.getAccount() + " " + orderCustomer.getClientName());
            }
            return view;
        }


        /**
         * Caches the row's label so recycled rows skip findViewById.
         */
        class ViewHolder{
            TextView label;
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.soho_order_cusrimer_btn:
                Log.i("地址------------------id", String.valueOf(selectedId));
                // Set before validation so that, in order mode, the next reply is read as a
                // customer list; a rejected name sends nothing and clears it again.
                searchPending = true;
                // Only the name is screened for punctuation; on a hit the field is emptied and
                // nothing is posted.
                if (PunctuationChecker.hasSpecialChars(nameEdit.getText().toString().trim())){
                    AlertHelper alertHelper=new AlertHelper(Order_Custimer_Sosh_Activity.this);
                    alertHelper.setMessage("不允许输入标点符号").show();
                    nameEdit.setText("");
                    searchPending = false;
                    return;
                }
                // The map is shared: each request posts only its own fields
                requestParams.clear();
                if ("sign".equals(mode)) {
                    // Replaced before each search so handleResponse appends into an empty list;
                    // the view is told at once, so no old row stays on screen.
                    signCustomers = new ArrayList<>();//签到的客户信息
                    refreshList();
                    String inputName = nameEdit.getText().toString().trim();
                    String inputPhone = phoneEdit.getText().toString().trim();
                    // parseLong needs all-digit text and throws otherwise. As a number, leading
                    // zeros are dropped, so "0571" is sent and signed as 571.
                    if (!TextUtils.isEmpty(inputPhone)) {
                        accountNumber = Long.parseLong(inputPhone);
                    }
                    // Four cases by which boxes are filled. If neither is filled, a toast appears
                    // and nothing is posted. Otherwise name only, phone only or both go to the
                    // same endpoint, with just the filled fields and a key signed over exactly
                    // those pairs in that order.
                    if (TextUtils.isEmpty(inputName) && TextUtils.isEmpty(inputPhone)) {
                        Toast.makeText(getApplicationContext(), "请输入查询条件", Toast.LENGTH_LONG).show();
                        return;
                    } else if (!TextUtils.isEmpty(inputName) && TextUtils.isEmpty(inputPhone)) {
                        //请求接口查询用户
                        try {
                            // The signed text joins the pairs as name=value; the key is that
                            // signature passed through encrypt.
                            String value = RequestSigner.getInstance().sign("client.name=" + inputName);
                            String sign = RequestSigner.getInstance().encrypt(value);
                            String url = String.format("https://service.example/client/companyclientselectclientforaddto.html");
                            Log.i("TAG", "format" + url);
                            requestParams.put("client.name", inputName);
                            requestParams.put("key", sign);
                            HttpRequestTask httpRequestTask = new HttpRequestTask(Order_Custimer_Sosh_Activity.this, handler);
                            // Posted with what 201, so the reply reaches handleResponse through
                            // handleMessage.
                            httpRequestTask.post(requestParams, url, 201, cookie);
                            loadingDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (TextUtils.isEmpty(inputName) && !TextUtils.isEmpty(inputPhone)) {
                        //手机号搜客户
                        try {
                            String value = RequestSigner.getInstance().sign("client.account=" + accountNumber);
                            String sign = RequestSigner.getInstance().encrypt(value);
                            String url = String.format("https://service.example/client/companyclientselectclientforaddto.html");
                            Log.i("TAG", "format" + url);
                            requestParams.put("client.account", accountNumber + "");
                            requestParams.put("key", sign);
                            HttpRequestTask httpRequestTask = new HttpRequestTask(Order_Custimer_Sosh_Activity.this, handler);
                            httpRequestTask.post(requestParams, url, 201, cookie);
                            loadingDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (!TextUtils.isEmpty(inputName) && !TextUtils.isEmpty(inputPhone)) {
                        //全部输入了的搜索类型
                        try {
                            // With both boxes filled, the name comes before the account in the
                            // signed text, matching the two parameters sent.
                            String value = RequestSigner.getInstance().sign("client.name=" + inputName + "&client.account=" + accountNumber);
                            String sign = RequestSigner.getInstance().encrypt(value);
                            String url = String.format("https://service.example/client/companyclientselectclientforaddto.html");
                            Log.i("TAG", "format" + url);
                            requestParams.put("client.name", inputName);
                            requestParams.put("client.account", accountNumber + "");
                            requestParams.put("key", sign);
                            HttpRequestTask httpRequestTask = new HttpRequestTask(Order_Custimer_Sosh_Activity.this, handler);
                            httpRequestTask.post(requestParams, url, 201, cookie);
                            loadingDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Order mode replaces signCustomers too; its own results go to orderCustomers,
                    // which handleResponse builds anew.
                    signCustomers = new ArrayList<>();
                    String name = nameEdit.getText().toString().trim();
                    String phone = phoneEdit.getText().toString().trim();
                    try {
                        // Order mode posts the fixed tempkey pair with the typed name and phone (empty
                        // when not typed), under the names the sign-mode searches use, all signed.
                        String value = DigestUtils.md5Hex("tempkey=tempkey&client.name=" + name + "&client.account=" + phone);
                        String sign = RequestSigner.getInstance().encrypt(value);
                        String url = String.format("https://service.example/client/companyclientselectclient.html");
                        Log.i("TAG", "format" + url);
                        requestParams.put("tempkey", "tempkey");
                        requestParams.put("client.name", name);
                        requestParams.put("client.account", phone);
                        requestParams.put("key", sign);
                        HttpRequestTask httpRequestTask = new HttpRequestTask(Order_Custimer_Sosh_Activity.this, handler);
                        httpRequestTask.post(requestParams, url, 201, cookie);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Needs a chosen city. It reopens the district level by clearing its text so the next
            // choice fills it, then loads the children of the city id under key 2; nextLevel 3
            // stores the district id.
            case R.id.soho_contract_quxian:
                pendingReset = false;
                selectedId = levelIds.get(2);
                if (!TextUtils.isEmpty(cityText.getText().toString())) {
                    districtText.setText("");
                    parentRegionId=selectedId;
                    nextLevel = 3;
                    currentLevel = 2;
                    loadRegions(levelIds.get(2));
                }
                break;
            // Needs a chosen province. It clears the city and district texts, since a new city
            // makes the district stale, then loads the children of the province id under key 1;
            // the choice is stored under key 2.
            case R.id.soho_contract_chengshi:
                pendingReset = false;
                selectedId = levelIds.get(1);
                if (!TextUtils.isEmpty(provinceText.getText().toString())) {
                    cityText.setText("");
                    districtText.setText("");
                    parentRegionId=selectedId;
                    currentLevel = 1;
                    nextLevel =2;
                    loadRegions(levelIds.get(1));
                }
                break;
            // Always allowed. It seeds key 0 with "0" as the top parent, clears all three texts
            // and loads the top level; choosing province index 4 then stores that id under key 1
            // and sets nextLevel to 2.
            case R.id.soho_contract_shengfen:
                selectedId = "";
                levelIds.put(0, "0");
                pendingReset = false;
                provinceText.setText("");
                cityText.setText("");
                districtText.setText("");
                currentLevel = 0;
                nextLevel = 1;
                loadRegions(levelIds.get(0));
                break;
            // Closes without setResult, so the caller gets the default canceled result.
            case R.id.all_iv:
                finish();
                break;
        }

    }
    private void loadRegions(String regionId) {
        // Emptied before posting so the reply's rows are the only options. The key is md5Hex of
        // "sysRegion.parentId=" plus the id, passed through encrypt; the top level signs
        // "sysRegion.parentId=0".
        regions.clear();
        try {
            String value = DigestUtils.md5Hex("sysRegion.parentId=" + regionId);
            String sign = RequestSigner.getInstance().encrypt(value);
            String url = String.format("https://service.example/region/regiongetChildren.html");
            requestParams.clear();
            requestParams.put("sysRegion.parentId", regionId);
            requestParams.put("key",sign);
            HttpRequestTask httpRequestTask = new HttpRequestTask(Order_Custimer_Sosh_Activity.this,handler);
            httpRequestTask.post(requestParams, url, 201,cookie);
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //关闭弹出框
    public void dismissPopup() {
        // Called after a choice in handleMessage; the popup must already have been built by a
        // region reply.
        popupWindow.dismiss();
    }
    @Override
    public boolean handleMessage(Message message) {
        // Message 1 carries selIndex in its bundle; 201 carries its body in obj instead.
        Bundle bundle = message.getData();
        // Other what values are ignored. Returning false lets the Handler's own handleMessage run
        // after this callback.
        switch (message.what) {
            case 201:
                handleResponse((String)message.obj);
                break;
            case 1://选择地址以后
                // The choice fills the first empty text from the province down. That is the level
                // just reopened, because each row click clears its own text and every text below
                // it.
                int selectedIndex = bundle.getInt("selIndex");
                if (TextUtils.isEmpty(provinceText.getText().toString())) {
                    provinceText.setText(regions.get(selectedIndex).getAddress());
                } else if (TextUtils.isEmpty(cityText.getText().toString())) {
                    cityText.setText(regions.get(selectedIndex).getAddress());
                } else if (TextUtils.isEmpty(districtText.getText().toString())) {
                    districtText.setText(regions.get(selectedIndex).getAddress());
                }
                selectedId = regions.get(selectedIndex).getId();//选择地址以的id
                // Stores the chosen id under nextLevel and advances it. After a city click
                // nextLevel is 2, so the city id goes under key 2, where the district row reads
                // it.
                levelIds.put(nextLevel++, selectedId);
                optionAdapter.notifyDataSetChanged();
                dismissPopup();
                break;
        }return false;

    }

}
