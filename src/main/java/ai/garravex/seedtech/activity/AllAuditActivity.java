/*
 * Shows one order for review. On creation it reads the order id, session cookie and channel flag
 * from the launching intent and posts a signed detail request. The reply comes back through
 * resultHandler under code 201, and handleResult either reacts to a fixed status text or parses
 * the order JSON into the amount fields and the auditItems list. fillViews then copies those
 * fields onto the screen and gives the list a fresh AuditListAdapter. Tapping a line opens a price
 * editor with request code 2, and onActivityResult writes the returned price back and recomputes
 * the goods total.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.adapter.AuditListAdapter;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.bean.AuditAllList;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.RequestSigner;
import ai.garravex.seedtech.util.SessionHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllAuditActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private TextView titleView, auditIdView, auditNameView, orderView, orderNameView, orderTimeView;
    private TextView remarkView, receivingNameView, phoneView, addressView, payView, goodsPayView;
    private TextView discountView, couponDiscountView, getPointsView, payAmountView, transportPayView, totalView;
    private Button okButton;
    private EditText remarksEdit;
    
    private ImageView backImage;
    private ListView itemListView;

    /**
     * Filled from the intent extras "cookie", "canal", "id" and "audit" in initViews. The cookie
     * goes with the detail request and with every intent that opens an Order_Audit list screen.
     */
    private String cookie, canal, sourceId, auditType;
    
    /**
     * Order lines in server order. A list position indexes this list directly, and
     * onActivityResult changes prices in place on its elements.
     */
    private List<AuditAllList> auditItems;
    private String orderId, buyerName, onlineFlag, payMode, remark, consignee, mobile, regionName, address;
    private String addedPerson, addedTime;
    private String pendingValue;

    /**
     * Keyed by item id and handed to the adapter together with auditItems; each parsed line stores
     * pendingValue under its id.
     */
    private Map<String, String> itemValues;
    /**
     * Form fields for the detail request: either co.id or to.id, plus key, depending on canal.
     */
    private Map<String, String> formParams = new HashMap<String, String>();
    private double feeAmount = 0f;// 运费
    /**
     * Not read from the server: handleResult and onActivityResult build it as the sum of price ×
     * qty over the lines.
     */
    private double goodsTotal = 0f;// 总价
    private double discount = 0f;// 折扣
    private double retailPayAmount = 0f;// 支付
    private double couponDiscount = 0f;
    private String pointsText = "";

    private Map<String, String> extraParams;
    /**
     * Created when the activity is constructed on the main thread, so handleMessage runs there.
     * requestDetail passes 201 to HttpRequestTask, and only messages with that what are acted on;
     * obj is the response text.
     */
    private Handler resultHandler = new Handler(){
        public void handleMessage(Message msg){
            if(msg.what == 201){
                String json = (String)msg.obj;            
                handleResult(json);
            }
        }
    };

    /**
     * Both maps exist before onCreate, so they are ready by the time parsing adds to itemValues or
     * the adapter reads it.
     */
    public AllAuditActivity(){
        itemValues = new HashMap<String, String>();
        extraParams = new HashMap<String, String>();
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Android requires window features to be requested before content is set, so this has to
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_audit);

        initViews();
    }

    private void initViews()
    {
        titleView = (TextView)findViewById(R.id.all_tv);
        titleView.setText("审核订单");
        auditItems = new ArrayList<AuditAllList>();
        
        auditIdView = (TextView)findViewById(R.id.all_audit_id);
        auditNameView = (TextView)findViewById(R.id.all_audit_name);
        transportPayView = (TextView) findViewById(R.id.transport_pay);
        orderView = (TextView)findViewById(R.id.all_audit_order);
        orderNameView = (TextView)findViewById(R.id.all_audit_ordername);
        orderTimeView = (TextView)findViewById(R.id.all_audit_ordertime);
        remarkView = (TextView)findViewById(R.id.all_audit_remark);
        receivingNameView = (TextView)findViewById(R.id.all_audit_receivingname);
        phoneView = (TextView)findViewById(R.id.all_audit_phone);
        addressView = (TextView)findViewById(R.id.all_audit_address);
        payView = (TextView)findViewById(R.id.all_audit_pay);
        itemListView = (ListView)findViewById(R.id.all_audit_item_lv);

        discountView = (TextView)findViewById(R.id.audit_discount);
        couponDiscountView = (TextView)findViewById(R.id.audit_coupon_discount);
        getPointsView = (TextView)findViewById(R.id.audit_get_points);
        discountView = (TextView)findViewById(R.id.audit_discount);
        couponDiscountView = (TextView)findViewById(R.id.audit_coupon_discount);
        getPointsView = (TextView)findViewById(R.id.audit_get_points);        
        payAmountView = (TextView)findViewById(R.id.audit_pay_amount);

        backImage = (ImageView)findViewById(R.id.all_iv);
        remarksEdit = (EditText)findViewById(R.id.all_audit_remarks);
        okButton = (Button)findViewById(R.id.all_audit_okbtn);

        goodsPayView = (TextView) findViewById(R.id.goods_pay);
        totalView = (TextView) findViewById(R.id.channdel_item_total);
        
        // requestDetail uses canal, sourceId and cookie, so it has to run after these extras are
        // read. Its reply arrives later through resultHandler.
        Intent intent = getIntent();
        sourceId = intent.getStringExtra("id");
        cookie = intent.getStringExtra("cookie");
        canal = intent.getStringExtra("canal");
        auditType = intent.getStringExtra("audit");
        requestDetail();
        
        itemListView.setOnItemClickListener(this);
        okButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
    }
    
    /**
     * Checks the body against fixed status strings in order: session expired, input error, save
     * success or failure for channel and direct-purchase orders, and detail fetch errors. Only
     * text that matches none of them is parsed as order JSON. On "nologin" the activity is
     * registered with ExitApplication before the expiry dialog is shown. A success string opens
     * the matching list screen, Order_Audit_Straight1_Activity for channel orders or
     * Order_Audit_Straight_Activity for direct purchase, and finishes this one.
     */
    private void handleResult(String json) {
        if ("nologin".equals(json)) {
            ExitApplication.getInstance().registerActivity(this);
            SessionHelper.showExpiredDialog(this);
        } else if ("error".equals(json)) {
            new AlertHelper(this).setMessage("输入有误，请重新输入").show();
        } else if ("审核渠道订单保存成功".equals(json)) {
            new AlertHelper(this).setMessage("审核渠道订单保存成功").show();
            Intent intent = new Intent(this, Order_Audit_Straight1_Activity.class);
            intent.putExtra("cookie", cookie);
            startActivity(intent);
            finish();
        } else if ("审核直采订单保存成功".equals(json)) {
            new AlertHelper(this).setMessage("审核直采订单保存成功").show();
            Intent intent = new Intent(this, Order_Audit_Straight_Activity.class);
            intent.putExtra("cookie", cookie);
            startActivity(intent);
            finish();
        }else if("审核渠道订单保存失败".equals(json)){
            new AlertHelper(this).setMessage("审核渠道订单保存失败").show();
        }else if("审核直采订单保存失败".equals(json)){
            new AlertHelper(this).setMessage("审核直采订单保存失败").show();
        }else if("直采订单信息获取错误".equals(json)){
            new AlertHelper(this).setMessage("直采订单信息获取错误").show();
        }else if("渠道订单信息获取错误".equals(json)){
            new AlertHelper(this).setMessage("渠道订单信息获取错误").show();
        }else {
            // Amounts arrive as strings and go through Double.parseDouble, so non-numeric text
            // throws NumberFormatException, which this catch does not take. A missing key raises
            // JSONException and stops parsing part-way.
            try {
                JSONObject data = new JSONObject(json);
                discount = Double.parseDouble(data.getString("discount"));
                retailPayAmount = Double.parseDouble(data.getString("retailPayAmount"));
                couponDiscount = Double.parseDouble(data.getString("couponDiscount"));
                pointsText = data.getString("getPoints");
                
                addedPerson = data.getString("addedPerson");
                addedTime = data.getString("addedTime");
                address = data.getString("address");
                feeAmount = Double.parseDouble(data.getString("feeAmount"));
                buyerName = data.getString("buyerName");
                consignee = data.getString("consignee");
                orderId = data.getString("id");
                onlineFlag = data.getString("isOnline");
                mobile = data.getString("mob");
                payMode = data.getString("payMode");
                regionName = data.getString("regionName");
                remark = data.getString("remark");
                
                // Each line's item id sits one level deeper, inside its "id" object under
                // "itemId".
                JSONArray itemArray = data.getJSONArray("item");
                for(int i = 0 ; i < itemArray.length() ; i++)
                {
                    JSONObject obj = itemArray.getJSONObject(i);
                    String itemId = obj.getJSONObject("id").getString("itemId");
                    String itemName = obj.getString("itemName");
                    String price = obj.getString("price");
                    String qty = obj.getString("qty");
                    String units = obj.getString("units");
                    
                        // Adds price × qty for each line; for example, price "12.5" with qty "4"
                        // adds 50.0. qty goes through Integer.parseInt, so a value such as "2.0"
                        // throws.
                        goodsTotal += Double.parseDouble(price) * Integer.parseInt(qty);
                        
                    AuditAllList auditAllList = new AuditAllList();
                    auditAllList.setItemId(itemId);
                    auditAllList.setItemName(itemName);
                    
                    auditAllList.setPrice(price);
                    auditAllList.setQty(qty);
                    auditAllList.setUnits(units);
                    auditItems.add(auditAllList);
                    itemValues.put(auditAllList.getItemId(), pendingValue);
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
       
            // Runs even after a JSONException, so the views show whatever fields were set before
            // parsing stopped.
            fillViews();
        }
    }
    
    /**
     * Only the value "1" gives 是 for the online flag and 线上支付 for the pay mode; any other value,
     * null included, gives 否 or 线下支付. Money is shown to two decimals with 元, and discounts get a
     * minus sign, so a discount of 3.5 shows as "-3.50 元". String.format uses the default locale,
     * so the decimal mark follows the device.
     */
    private void fillViews() {
        auditIdView.setText(orderId);
        auditNameView.setText(buyerName);
        if("1".equals(onlineFlag)) {
            orderView.setText("是");
        }else {
            orderView.setText("否");
        }
        orderNameView.setText(addedPerson);
        orderTimeView.setText(addedTime);
        if ("1".equals(payMode)) {
            payView.setText("线上支付");
        } else {
            payView.setText("线下支付");
        }
        remarkView.setText(remark);
        receivingNameView.setText(consignee);
        phoneView.setText(mobile);
        addressView.setText(regionName+" "+address);

        goodsPayView.setText(String.format("%.2f", goodsTotal)+" 元");
        transportPayView.setText(String.format("%.2f", feeAmount)+" 元");

        discountView.setText("-"+String.format("%.2f", discount)+" 元");
        couponDiscountView.setText("-"+String.format("%.2f", couponDiscount)+" 元");
        payAmountView.setText(String.format("%.2f", retailPayAmount)+" 元");
        getPointsView.setText(pointsText);
        
        // A new adapter is built on each call rather than the old one being updated.
        AuditListAdapter auditListAdapter = new AuditListAdapter();
        auditListAdapter.setData(itemValues, auditItems);
        itemListView.setAdapter(auditListAdapter);
    }
    
    /**
     * When canal equals "canal", the channel-order id is sent as co.id to the channel endpoint;
     * any other value sends to.id to the other endpoint. In both cases the text "<field>=<id>" is
     * signed, then encrypted into key, and posted alongside the plain id with the cookie and reply
     * code 201.
     */
    private void requestDetail() {
        if("canal".equals(canal)) {
            try {
                String data = "co.id="+sourceId;
                data = RequestSigner.getInstance().sign(data);
                String key = RequestSigner.getInstance().encrypt(data);
                String url = String.format("https://api.seedorders.example/order/cospauth.html");
                
                formParams.put("co.id", sourceId);
                formParams.put("key", key);
                new HttpRequestTask(this, resultHandler).post(formParams, url, 201, cookie);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            try {
                String data = "to.id="+sourceId;
                data = RequestSigner.getInstance().sign(data);
                String key = RequestSigner.getInstance().encrypt(data);
                String url = String.format("https://api.seedorders.example/order/tospauth.html");
    
                formParams.put("to.id", sourceId);
                formParams.put("key", key);
                new HttpRequestTask(this, resultHandler).post(formParams, url, 201, cookie);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        // The back icon and the OK button do the same thing: open Order_Audit_Straight1_Activity
        // with the cookie and finish.
        switch(v.getId()) {
        case R.id.all_iv:
            Intent intent = new Intent(this, Order_Audit_Straight1_Activity.class);
            intent.putExtra("cookie", cookie);
            startActivity(intent);
            finish();
            break;
        case R.id.all_audit_okbtn:
            Intent intent1 = new Intent(this, Order_Audit_Straight1_Activity.class);
            intent1.putExtra("cookie", cookie);
            startActivity(intent1);
            finish();
            break;
        default:
            break;
        }
    }

    public boolean onKeyDown(int keyCode , KeyEvent event)
    {
        // Only the back key is intercepted here; every key, back included, is still passed to
        // super afterwards.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent intent = new Intent(this, Order_Audit_Straight1_Activity.class);
            intent.putExtra("cookie", cookie);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode , event);
    }
    
    /**
     * Request code 2 matches onItemClick. Every line whose item id equals the returned "itemId"
     * takes the returned "money" as its price. Only the goods label is refreshed; discount, coupon
     * and pay amount keep their server values.
     */
    public void onActivityResult(int requestCode , int resultCode , Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 2 && resultCode == RESULT_OK)
        {
            String money = data.getStringExtra("money");
            String id = data.getStringExtra("itemId");            
            goodsTotal = 0;
            for (AuditAllList item : auditItems) {
                if (item.getItemId().equals(id)) {
                    item.setPrice(money);
                }
                goodsTotal += Double.parseDouble(item.getPrice()) * Integer.parseInt(item.getQty());
            }
            goodsPayView.setText(String.format("%.2f", goodsTotal)+" 元");
            // The list is rebuilt with a new adapter so the changed price appears.
            AuditListAdapter auditListAdapter = new AuditListAdapter();
            auditListAdapter.setData(itemValues, auditItems);
            itemListView.setAdapter(auditListAdapter);
        }
        
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // position indexes auditItems, the same list handed to the adapter in fillViews. The item
        // id travels under "itemId" and the name under "skuname".
        Intent intent = new Intent(AllAuditActivity.this , Channel_Modify3_Activity.class);
        AuditAllList item = auditItems.get(position);
        String price = item.getPrice();
        String name = item.getItemName();
        String units = item.getUnits();
        intent.putExtra("itemId", item.getItemId());
        intent.putExtra("money", price);
        intent.putExtra("skuname", name);
        intent.putExtra("units", units);
        // onActivityResult picks up the result under code 2 and reads "money" and "itemId" from
        // it.
        startActivityForResult(intent , 2);        
    }
}
