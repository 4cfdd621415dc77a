/*
 * Collects a phone number and a province, city and district choice, then passes them to
 * CustomerActivity, or to ChannelActivity when title1 is not the phone-query label. Region picking
 * loops through one Handler. Tapping a region field calls loadData with a parent code, and the
 * reply (what 201) fills regionArray and shows it in the grid. A grid tap posts what 1, which
 * writes the name into the first empty field and stores the id in currentRegions under nextLevel.
 * So currentRegions maps level to code: 0 holds the root "0", 1 the province, 2 the city and 3 the
 * district.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.adapter.AddressOptionAdapter;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.bean.NoCustomer;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.LoadingDialog;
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.apache.commons.codec.digest.DigestUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户查询页面
 */
public class Customer_SoSh_Activity extends Activity implements Handler.Callback,
        View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView titleView1, titleView2;
    private String title1, title2;
    private EditText searchInput;
    private Button searchButton;

    private TextView provinceText,cityText,districtText;

    private ImageView back;

    /**
     * Null until the first successful region reply runs showPopup; dismissPopup needs it set.
     */
    private PopupWindow popupWindow = null;
    private AddressOptionAdapter adapter = null;
    /**
     * Holds only the level being loaded: loadData clears it before each request and the reply
     * refills it, and handleMessage reads tapped positions from it.
     */
    private ArrayList<NoCustomer> regionArray = new ArrayList<NoCustomer>();
    private ArrayList<NoCustomer> regionArraytemp = new ArrayList<NoCustomer>();
    private ListView lvRegion = null;

    private Handler handler;
    private TextView titleText;

    /**
     * Id of the last picked region, which a phone search sends as address. Reopening the city or
     * district field resets it to that level's parent code. It is null until the first pick.
     */
    private String currentRegionCode;
    private String index;
    private String cookie;
    private int currentLevel = 0;

    private int parentWidth;
    /**
     * Key in currentRegions under which the next picked id is stored; each pick stores the id and
     * then adds one.
     */
    private int nextLevel = 1;
    private HashMap<Integer, String> currentRegions = new HashMap<Integer, String>();
    private Dialog dialog;

    /**
     * Key of the currentRegions entry that the latest region-field tap used as parent; it is
     * passed to onLevelSelected after each reply.
     */
    private int level = 0;
    /**
     * Set once initViews has run, so later focus changes do nothing.
     */
    private boolean loaded = false;
    private HashMap<String, String> params = new HashMap<>();
    private String currentRegionName;
    private String pid;
    private GridView gridView;
    private String phone="";
    private String address="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
        setContentView(R.layout.activity_sosh_customer);
        Intent intent = getIntent();
        title1 = intent.getStringExtra("title1");
        title2 = intent.getStringExtra("title2");
        index = intent.getStringExtra("index");
        cookie = "JSESSIONID=" + index;

    }


    /**
     * Focus changes arrive on each gain and each loss, after the layout is attached; the loaded
     * check lets setup run only once. Until the first focus no click listener is set, so taps do
     * nothing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 首次获得焦点时初始化视图
        while (loaded) return;
        initViews();
        loaded = true;
    }

    private void initViews() {

        // Handler(this) sends both network replies and grid taps to handleMessage below, on the
        // main thread.
        handler = new Handler(this);
        titleView1 = (TextView) findViewById(R.id.soho_tv1);
        titleView2 = (TextView) findViewById(R.id.soho_tv2);
        titleView1.setText(title1);
        titleView2.setText(title2);
        searchInput = (EditText) findViewById(R.id.sosh_et1);
        searchButton = (Button) findViewById(R.id.customer_sosh2_iv);
        titleText = (TextView) findViewById(R.id.all_tv);
        titleText.setText("客户查询");
        back = (ImageView) findViewById(R.id.all_iv);
        back.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        provinceText = (TextView) findViewById(R.id.usershengfen_edit_text);
        cityText = (TextView) findViewById(R.id.userchengshi_edit_text1);
        districtText = (TextView) findViewById(R.id.userquxian_edit_text2);
        gridView = (GridView) findViewById(R.id.nocustomer);
        provinceText.setOnClickListener(this);
        cityText.setOnClickListener(this);
        districtText.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
    }

    /**
     * Runs after each successful reply. A new AddressOptionAdapter gets the freshly filled
     * regionArray and the handler, and becomes the grid's adapter, so the grid now lists this
     * level. The popup is rebuilt each time with focus enabled.
     */
    private void showPopup() {


        View view = getLayoutInflater().inflate(R.layout.options, null);
        lvRegion = (ListView) view.findViewById(R.id.list);
        adapter = new AddressOptionAdapter(this, handler);
        adapter.setAddresses(regionArray);
        gridView.setAdapter(adapter);
        popupWindow = new PopupWindow(view, parentWidth, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_iv:
                // title1 is set by the launcher; only the exact label "电话查询:" routes to
                // CustomerActivity, and any other value routes to ChannelActivity.
                if ("电话查询:".equals(title1)) {
                    Intent intent = new Intent(this, CustomerActivity.class);
                    intent.putExtra("phone",phone);

                    intent.putExtra("index", index);
                    intent.putExtra("address",address);
                    startActivity(intent);
                } else {
                    Intent intentChannel = new Intent(this, ChannelActivity.class);
                    intentChannel.putExtra("phone",phone);

                    intentChannel.putExtra("index", index);
                    intentChannel.putExtra("address",address);
                    startActivity(intentChannel);
                }
                finish();
                break;
            // In the phone-query case the selected region code is sent as address; the channel
            // case sends the address field instead.
            case R.id.customer_sosh2_iv:
                // The input is trimmed, so " 123 " becomes "123", and an empty field sends "".
                if(searchInput.getText().toString()!=null)
                phone=searchInput.getText().toString().trim();
                if ("电话查询:".equals(title1)) {
                    Intent intent = new Intent(this, CustomerActivity.class);
                    intent.putExtra("phone",phone);

                    intent.putExtra("index", index);
                    // If no region was picked, currentRegionCode is still null and the address
                    // extra is null.
                    intent.putExtra("address",currentRegionCode);
                    startActivity(intent);
                } else {
                    Intent intentChannel = new Intent(this, ChannelActivity.class);
                    intentChannel.putExtra("phone",phone);

                    intentChannel.putExtra("index", index);
                    intentChannel.putExtra("address",address);
                    startActivity(intentChannel);
                }
                finish();
                break;
            case R.id.customer_sosh1_iv:
                phone=searchInput.getText().toString().trim();
                if ("电话查询:".equals(title1)) {
                    Intent intent = new Intent(this, CustomerActivity.class);
                    intent.putExtra("phone",phone);

                    intent.putExtra("index", index);
                    intent.putExtra("address",currentRegionCode);
                    startActivity(intent);
                } else {
                    Intent intentChannel = new Intent(this, ChannelActivity.class);
                    intentChannel.putExtra("phone",phone);

                    intentChannel.putExtra("index", index);
                    intentChannel.putExtra("address",address);
                    startActivity(intentChannel);
                }
                finish();
                break;
            case R.id.usershengfen_edit_text:
                // Resetting all counters restarts the chain: the next pick is stored under key 1,
                // and putting "0" under key 0 makes the root the parent for this load. Clearing
                // provinceText makes the next grid tap land in the province field, since
                // handleMessage fills the first empty field.
                currentLevel = 0;
                level = 0;
                nextLevel = 1;
                gridView.setVisibility(View.VISIBLE);
                provinceText.setText("");
                currentRegions.put(0, "0");
                loadData(currentRegions.get(currentLevel));
                break;
            case R.id.userchengshi_edit_text1:
                // The city list needs a province picked first; with an empty province field the
                // tap does nothing.
                if(!TextUtils.isEmpty(provinceText.getText().toString())){
                gridView.setVisibility(View.VISIBLE);
                cityText.setText("");
                    pid = currentRegionCode;
                    // Until a city is picked again, a search covers the province.
                    currentRegionCode = currentRegions.get(1);
                    level = 1;
                    nextLevel = 2;
                    loadData(currentRegions.get(level));
                    currentRegionName = currentRegions.get(1);
                }
                break;
            case R.id.userquxian_edit_text2:
                if(!TextUtils.isEmpty(cityText.getText().toString())){
                    // Reopening the district is allowed only when currentRegionName is the very
                    // object stored under key 1, 2 or 3. After a city reopen it is the key 1
                    // object, so the check passes. Before any city reopen it is null, which
                    // matches while key 3 is still absent.
                    if(currentRegionName==currentRegions.get(1)||currentRegionName==currentRegions.get(2)||currentRegionName==currentRegions.get(3)){
                        gridView.setVisibility(View.VISIBLE);
                        districtText.setText("");
                        pid = currentRegionCode;
                        // The city id under key 2 becomes both the search code and the parent for
                        // the district list.
                        currentRegionCode = currentRegions.get(2);
                        level = 2;
                        nextLevel = 3;
                        loadData(currentRegions.get(level));
                        currentRegionName = currentRegions.get(2);
                    }

                }



                break;
        }
    }


    /**
     * The signed text for parentCode "0" is "sysRegion.parentId=0"; its MD5 hex is passed through
     * RequestSigner's encrypt to give key. params is a field, so its two keys are overwritten on
     * each call.
     */
    private void loadData(String parentCode) {
        regionArray.clear();
        try {
            String s = "sysRegion.parentId=" + parentCode;
            String key = null;
            String digest = DigestUtils.md5Hex(s);
            key = RequestSigner.getInstance().encrypt(digest);
            String url = "https://service.example/region/regiongetChildren.html";
            params.put("sysRegion.parentId", parentCode);
            params.put("key", key);
            HttpRequestTask task = new HttpRequestTask(this, handler);
            task.post(params, url, 201, cookie);

            // The loading dialog is cancelled in handleMessage when the reply arrives, whatever it is.
            dialog = LoadingDialog.createLoadingDialog(this, "正在加载数据");
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two message kinds arrive here. what 1 comes from onItemClick and carries the tapped position
     * as "selIndex"; what 201 comes from HttpRequestTask and carries the reply string in obj.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        switch (msg.what) {

            case 1: {
                int pos = bundle.getInt("selIndex");
                // 下一级还没到时 regionArray 已清空，格子里还是上一级：这一下不算数
                if (pos >= regionArray.size()) {
                    break;
                }
                // A region field that opens its list clears itself, so the next pick lands there
                // once the fields above it are filled. For example, with province set and city
                // empty, the tap fills city.
                if(TextUtils.isEmpty(provinceText.getText().toString())){
                    provinceText.setText(regionArray.get(pos).getAddress());
                    gridView.setVisibility(View.GONE);
                    currentLevel = 1;
                }else if(TextUtils.isEmpty(cityText.getText().toString())){
                    cityText.setText(regionArray.get(pos).getAddress());
                    gridView.setVisibility(View.GONE);
                }else if(TextUtils.isEmpty(districtText.getText().toString())){
                    districtText.setText(regionArray.get(pos).getAddress());
                    gridView.setVisibility(View.GONE);
                    currentLevel = 0;
                }

                // Example: after a province tap nextLevel is 1, so picking id "11" stores {1:"11"}
                // and nextLevel becomes 2. Picking city "1101" next stores {2:"1101"}.
                currentRegionCode = regionArray.get(pos).getId();
                currentRegions.put(nextLevel++,currentRegionCode);
                currentLevel++;
                adapter.notifyDataSetChanged();
                // popupWindow is already set here, because the grid only has items after showPopup
                // has given it an adapter.
                dismissPopup();
            }
            break;

            case 201: { //获取列表

                String jsonStr = (String) msg.obj;
                Log.i("TAG","jsonssss=" + jsonStr);
                // dialog is not null here. Only loadData posts under 201, and this handler cannot
                // run before loadData has created the dialog, since both run on the main thread.
                dialog.cancel();
                // String replies are checked before parsing; anything else is parsed as a JSON
                // array.
                if ("nologin".equals(jsonStr)) {
                    ExitApplication.getInstance().registerActivity(Customer_SoSh_Activity.this);
                    SessionHelper.showExpiredDialog(Customer_SoSh_Activity.this);
                } else if("403".equals(jsonStr)){

                    AlertHelper helper = new AlertHelper(this);
                    helper.setMessage("对不起，您没有权限！").show();

                }
                else if ("error".equals(jsonStr)) {
                    AlertHelper helper = new AlertHelper(this);
                    helper.setMessage("输入有误，请重新输入！").show();

                } else {
                    try {
                        // Each element needs "id" and "name". A missing key throws at that
                        // element, so regionArray keeps the earlier elements and the grid and
                        // popup are not rebuilt.
                        JSONArray jsonArray = new JSONArray(jsonStr);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String regionId = object.getString("id");
                            String regionName = object.getString("name");

                            NoCustomer region = new NoCustomer();
                            region.setId(regionId);
                            region.setAddress(regionName);
                            regionArray.add(region);

                        }
                        regionArraytemp.addAll(regionArray);
                        dialog.cancel();
                        showPopup();
                        // loaded is already true here: loadData is reached only from click
                        // listeners set in initViews, and loaded is set right after initViews
                        // returns.
                        if (loaded) {
                            onLevelSelected(level);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
            break;
        }
        // Returning false lets the Handler go on to its own handleMessage, which is empty for a
        // plain Handler.
        return false;
    }

    public void onLevelSelected(int level) {

    }


    public void dismissPopup() {
        popupWindow.dismiss();
    }


    /**
     * The tap is posted rather than handled at once, so it runs in the same handleMessage as the
     * replies, on a later pass of the main loop.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("selIndex", position);
        msg.setData(bundle);
        msg.what = 1;
        handler.sendMessage(msg);
    }
}
