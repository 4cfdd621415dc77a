package ai.garravex.seedtech.fragment;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.activity.ExitApplication;
import ai.garravex.seedtech.activity.Order_Audit_Canal_Activity;
import ai.garravex.seedtech.adapter.NoCustomerAdapter;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.bean.CommodityAdd;
import ai.garravex.seedtech.bean.NoCustomer;
import ai.garravex.seedtech.callback.OrderCallback;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.RequestSigner;
import ai.garravex.seedtech.util.SessionHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.codec.digest.DigestUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddOrderFragment4 extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private String cookie, money, canal;
    private int[] ss;
    private EditText receipt, phone, address1, remarks;
    private Button ok;
    private ImageView iv_Offline, iv_Online;
    private LinearLayout offlineLayout, onlineLayout;
    private int ModeOfPayment = 1;
    private Map<String, String> map = new HashMap<>();
    private Map<String, String[]> mapstr = new HashMap<>();
    private ArrayList<CommodityAdd> arrayList;
    private String idssz;
    private String[] idss, pricess, quantitys, units, strs;
    private GridView gridView, gridView1;
    private String x;
    // true: the loaded regions go into the first grid, false: into the second one
    private boolean b = false;
    private HashMap<Integer, Boolean> map1 = new HashMap<>();
    private HashMap<Integer, String> map2 = new HashMap<>();
    private ArrayList<NoCustomer> noCustomers = new ArrayList<>();
    private int postion = 1;
    private TextView textView;
    private TextView textView1;
    private ImageView iv;
    private ImageView iv1;
    private TextView title, address, tv1;
    private ImageView callback;
    private String parentId;
    private OrderCallback mListener;
    private LinearLayout ll1, ll2, parent, parent1;
    private String[] paras;
    private String ids, quantity, price, unit, str1, itemsz, str4;
    private String str2, str3;
    private HashMap<String, String> stringHashMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // cookie, canal and money fall back to "" when there are no arguments; strs, array and ss
        // fall back to null.
        cookie = arguments != null ? arguments.getString("cookie") : "";
        canal = arguments != null ? arguments.getString("canal") : "";
        money = arguments != null ? arguments.getString("money") : "";
        strs = arguments != null ? arguments.getStringArray("strs") : null;
        arrayList = arguments != null ? arguments.getParcelableArrayList("array") : null;
        ss = arguments != null ? arguments.getIntArray("ss") : null;


        super.onCreate(savedInstanceState);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // 201 carries the order-save reply, and 204 carries the region list requested by
            // loadData.
            switch (msg.what) {
                case 201:
                    String str = (String) msg.obj;

                    handleData1(str);
                    break;

                case 204:
                    String str1 = (String) msg.obj;
                    handleData(str1);
                    break;
            }
        }

    };
    private String remark = "";

    private void handleData(String str) {
        // "nologin" and "error" are plain-text replies. Any other text is parsed as a JSON array
        // of objects with "id" and "name".
        if ("nologin".equals(str)) {
            ExitApplication.getInstance().registerActivity(getActivity());
            SessionHelper.showExpiredDialog(getActivity());

        } else if ("error".equals(str)) {

            AlertHelper alertHelper = new AlertHelper(getActivity());
            alertHelper.setMessage("输入有误，请重新输入！").show();
        } else {
            try {
                JSONArray jsonArray = new JSONArray(str);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String id = jsonObject.getString("id");
                    String name = jsonObject.getString("name");

                    NoCustomer noCustomer = new NoCustomer();
                    noCustomer.setId(id);
                    // The region name is stored as the address, which onItemClick shows in the
                    // selection label.
                    noCustomer.setAddress(name);
                    noCustomers.add(noCustomer);
                }

                // Every loaded entry starts unselected, and map1 keys follow the new list indexes.
                for (int i = 0; i < noCustomers.size(); i++) {
                    map1.put(i, false);
                }


                NoCustomerAdapter noCustomerAdapter = new NoCustomerAdapter();
                noCustomerAdapter.setData(noCustomers, map1);

                if (b) {
                    gridView.setAdapter(noCustomerAdapter);
                } else {
                    gridView1.setAdapter(noCustomerAdapter);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.add_order3_fragment, null);
        callback = (ImageView) inflate.findViewById(R.id.all_iv);
        callback.setOnClickListener(this);
        title = (TextView) inflate.findViewById(R.id.all_tv);
        title.setText("提交订单");
        receipt = (EditText) inflate.findViewById(R.id.add_order3_name);
        phone = (EditText) inflate.findViewById(R.id.add_order3_phone);
        address1 = (EditText) inflate.findViewById(R.id.add_order3_xxaddress);
        remarks = (EditText) inflate.findViewById(R.id.add_order3_remarks);
        address = (TextView) inflate.findViewById(R.id.add_order3_address);
        tv1 = (TextView) inflate.findViewById(R.id.add_order3_tv1);
        ok = (Button) inflate.findViewById(R.id.add_order3_ok);
        iv_Offline = (ImageView) inflate.findViewById(R.id.add_order3_iv_Offline);
        iv_Online = (ImageView) inflate.findViewById(R.id.add_order3_iv_Online);
        offlineLayout = (LinearLayout) inflate.findViewById(R.id.add_order3_Offline);
        onlineLayout = (LinearLayout) inflate.findViewById(R.id.add_order3_Online);
        parent = (LinearLayout) inflate.findViewById(R.id.add_order3_parent);
        parent1 = (LinearLayout) inflate.findViewById(R.id.add_order3_parent1);

        parent.setOnClickListener(this);
        parent1.setOnClickListener(this);

        ll1 = (LinearLayout) inflate.findViewById(R.id.add_order3_LL1);
        ll2 = (LinearLayout) inflate.findViewById(R.id.add_order3_LL2);
        gridView = (GridView) inflate.findViewById(R.id.add_order3_gv);
        gridView1 = (GridView) inflate.findViewById(R.id.add_order3_gv1);

        textView = (TextView) inflate.findViewById(R.id.add_order3_text);
        textView1 = (TextView) inflate.findViewById(R.id.add_order3_text1);
        iv = (ImageView) inflate.findViewById(R.id.add_order3_select);
        iv1 = (ImageView) inflate.findViewById(R.id.add_order3_select1);


        // Only the canal channel shows the region pickers and the next-step button. Other channels
        // hide both pickers.
        if ("canal".equals(canal)) {
            ok.setText("下一步");
            tv1.setText("第二步：选择收货地址");
        } else {
            parent.setVisibility(View.GONE);
            parent1.setVisibility(View.GONE);

        }


        initObjects();

        return inflate;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement OrderCallback. Any other host throws ClassCastException
        // here.
        mListener = (OrderCallback) activity;
    }

    private void initObjects() {
        if ("canal".equals(canal)) {
            // strs is laid out per channel. Canal uses 3 for the consignee, 5 for the phone, 2 for
            // the address, and the first space-separated part of 7 as the region label. Other
            // channels use 0, 1, 2 and 5.
            receipt.setText(strs[3]);
            phone.setText(strs[5]);
            address1.setText(strs[2]);
            address.setText(strs[7].split(" ")[0]);
        } else {
            receipt.setText(strs[0]);
            phone.setText(strs[1]);
            address1.setText(strs[2]);
            address.setText(strs[5]);
        }
        ok.setOnClickListener(this);
        offlineLayout.setOnClickListener(this);
        onlineLayout.setOnClickListener(this);
        iv.setOnClickListener(this);
        iv1.setOnClickListener(this);

        gridView.setOnItemClickListener(this);
        gridView1.setOnItemClickListener(this);
    }

    private void loadData(String id) {
        // The list is cleared before the request so that handleData appends only the children of
        // this parent.
        noCustomers.clear();
        try {
            // The key is derived from "sysRegion.parentId=" plus the same id that is posted as a
            // field, so the two must stay in step.
            String s = DigestUtils.md5Hex("sysRegion.parentId=" + id);
            String encrypt = RequestSigner.getInstance().encrypt(s);

            // map is reused across calls, and both keys are overwritten each time.
            map.put("sysRegion.parentId", id);
            map.put("key", encrypt);

            String url = String.format("https://api.seedshop.example/region/regiongetChildren.html");
            // Code 204 routes the reply to handleData.
            new HttpRequestTask(getActivity(), handler).post(map, url, 204, cookie);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        // Every click sends the next region load to the first grid. Only the second-level picker
        // below sets this back to false.
        b = true;
        switch (v.getId()) {
           /*
           图片切换
            */
            case R.id.add_order3_Offline:
                iv_Online.setBackgroundResource(R.drawable.dddd);
                iv_Offline.setBackgroundResource(R.drawable.ddddd);
                // Payment mode 2 is offline and 1 is online. 1 is the default before any choice.
                ModeOfPayment = 2;
                break;
            case R.id.add_order3_Online:
                iv_Online.setBackgroundResource(R.drawable.ddddd);
                iv_Offline.setBackgroundResource(R.drawable.dddd);
                ModeOfPayment = 1;
                break;
           /*
           确认按钮
            */
            case R.id.add_order3_ok:
                String receiptStr = receipt.getText().toString().trim();
                String phoneStr = phone.getText().toString().trim();
                String addressStr = address1.getText().toString().trim();
                remark = remarks.getText().toString().trim();
                textView.setText("--请选择--");
                textView1.setText("--请选择--");


                // The canal channel stops here. It hands the form values to the next step through
                // the callback and posts nothing.
                if ("canal".equals(canal)) {
                    ExitApplication.getInstance().clearCommodities();
                    paras = new String[]{str4, receiptStr, phoneStr, addressStr, remark, String.valueOf(ModeOfPayment)};//传入下一个fragment的参数

                    mListener.onSkuIdsSelected(paras);
                    mListener.onCommodityRemoved(3);
                    return;
                }
            /*
            拼接参数
             */
                itemsz = "";
                // These four arrays stay parallel to arrayList by index. ss must hold at least
                // arrayList.size() quantities, one per commodity, in the same order.
                idss = new String[arrayList.size()];
                quantitys = new String[arrayList.size()];
                pricess = new String[arrayList.size()];
                units = new String[arrayList.size()];
                for (int i = 0; i < arrayList.size(); i++) {
                    ids = "";
                    unit = "";
                    quantity = "";
                    price = "";
                    idssz = "";
                    str3 = "itemIds=%s&itemUnits=%s&itemQtys=%d&itemPrices=%s&";
                    CommodityAdd commodityAdd = arrayList.get(i);
                    String sku_id = commodityAdd.getSkuId();
                    String price1 = commodityAdd.getRetailPrice();
                    // The promotion price wins unless it is the string "0". For example, retail
                    // "12.5" with promotion "10" sends 10, and with promotion "0" sends 12.5.
                    if (!commodityAdd.getRetailPromotionPrice().equals("0")) {
                        price1 = commodityAdd.getRetailPromotionPrice();
                    }

                    String unit1 = commodityAdd.getSkuUnits();
                    ids += sku_id;
                    quantity += ss[i];
                    price += price1;
                    unit += unit1;

                    idss[i] = sku_id;
                    quantitys[i] = ss[i] + "";

                    pricess[i] = price1;
                    units[i] = unit1;


                    str2 = String.format(str3, sku_id, unit1, ss[i], price1);
                    x = "itemIds=" + sku_id + "&itemUnits=" + unit1 + "&itemQtys=" + ss[i] + "&itemPrices=" + price1;
                    // Each item adds its own leading "&". Two items give
                    // "&itemIds=A&...&itemPrices=p1&itemIds=B&...", so str1 below can append
                    // itemsz straight after the remark.
                    itemsz += "&" + x;


                    idssz += str2;
                }
                x = "itemIds=" + idss + "&itemUnits=" + units + "&itemQtys=" + quantitys + "&itemPrices=" + pricess;
                Log.i("TAG", "key===" + x);
                if ("canal".equals(canal)) {
                    String saleAreaId[] = new String[]{strs[8]};
                    String saleId[] = new String[]{strs[9]};
                    String saleManagerId[] = new String[]{strs[4]};
                    String buyer[] = new String[]{strs[1]};
                    String buyMode[] = new String[]{"1"};
                    String amount[] = new String[]{money};
                    String payMode[] = new String[]{ModeOfPayment + ""};
                    String consignee[] = new String[]{receiptStr};
                    String mob[] = new String[]{phoneStr};
                    String region[] = new String[]{strs[6]};
                    String address[] = new String[]{addressStr};
                    String remark1[] = new String[]{remark};


                    String rawPass = "co.saleAreaId=" + strs[8] + "&co.saleId=" + strs[9] + "&co.saleManagerId=" + strs[4] + "&co.buyer=" + strs[1] + "&co.buyMode=1&co.amount=" + money + "&co.payMode=" + ModeOfPayment + "&co.consignee=" + receiptStr + "&co.mob=" + phoneStr + "&co.region=" + strs[6] + "&co.address=" + addressStr + "&co.remark=" + remark + "&" + itemsz;
                    Log.i("TAG", "rawPass===" + rawPass);

                    try {
                        String sign = RequestSigner.getInstance().sign(rawPass);
                        String encrypt = RequestSigner.getInstance().encrypt(sign);
                        String url = String.format("https://api.seedshop.example/order/cosavenew.html");
                        String key[] = new String[]{encrypt};
                        mapstr.put("co.saleAreaId", saleAreaId);
                        mapstr.put("co.saleId", saleId);
                        mapstr.put("co.saleManagerId", saleId);
                        mapstr.put("co.buyer", buyer);
                        mapstr.put("co.buyMode", buyMode);
                        mapstr.put("co.amount", amount);
                        mapstr.put("co.payMode", payMode);
                        mapstr.put("co.consignee", consignee);
                        mapstr.put("co.mob", mob);
                        mapstr.put("co.region", region);
                        mapstr.put("co.address", address);
                        mapstr.put("co.remark", remark1);

                        mapstr.put("itemIds", idss);
                        mapstr.put("itemUnits", units);
                        mapstr.put("itemQtys", quantitys);
                        mapstr.put("itemPrices", pricess);
                        mapstr.put("key", key);
                        Log.i("TAG", "url----------" + url);
                        new HttpRequestTask(getActivity(), handler).postArrays(mapstr, url, 201, cookie);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return;
                }
                // Outside the canal channel, strs supplies the sale area at 6, sale id at 8, sale
                // manager at 3, buyer at 7 and region at 4.
                String saleAreaId1[] = new String[]{strs[6]};
                String saleId1[] = new String[]{strs[8]};
                String saleManagerId1[] = new String[]{strs[3]};
                String buyer1[] = new String[]{strs[7]};
                String buyMode1[] = new String[]{"1"};
                String amount1[] = new String[]{money};
                String payMode1[] = new String[]{ModeOfPayment + ""};
                String consignee1[] = new String[]{receiptStr};
                String mob1[] = new String[]{phoneStr};
                String region1[] = new String[]{strs[4]};
                String address1[] = new String[]{addressStr};
                String remark2[] = new String[]{remark};

                // The signed string is built from the same values that go into mapstr below.
                // Changing a posted field without changing it here, or the reverse, makes the key
                // disagree with the posted values.
                str1 = "to.saleAreaId=" + strs[6] + "&to.saleId=" + strs[8] + "&to.saleManagerId=" + strs[3] + "&to.buyer=" + strs[7] + "&to.amount=" + money + "&to.payMode=" + ModeOfPayment + "&to.consignee=" + receiptStr + "&to.mob=" + phoneStr + "&to.region=" + strs[4] + "&to.address=" + addressStr + "&to.remark=" + remark + itemsz;
                Log.i("TAG", "rawPass===" + str1);

                try {
                    String sign = RequestSigner.getInstance().sign(str1);
                    // The key is the encrypted signature of str1, sent as a one-element array
                    // alongside the fields.
                    String encrypt = RequestSigner.getInstance().encrypt(sign);
                    String url = String.format("https://api.seedshop.example/order/tosavenew.html");
                    String key[] = new String[]{encrypt};
                    // mapstr is a field, so keys from an earlier submit stay in the map and
                    // same-named keys are overwritten.
                    mapstr.put("to.saleAreaId", saleAreaId1);
                    mapstr.put("to.saleId", saleId1);
                    mapstr.put("to.saleManagerId", saleManagerId1);
                    mapstr.put("to.buyer", buyer1);
                    mapstr.put("to.amount", amount1);
                    mapstr.put("to.payMode", payMode1);
                    mapstr.put("to.consignee", consignee1);
                    mapstr.put("to.mob", mob1);
                    mapstr.put("to.region", region1);
                    mapstr.put("to.address", address1);
                    mapstr.put("to.remark", remark2);
                    mapstr.put("itemIds", idss);
                    mapstr.put("itemUnits", units);
                    mapstr.put("itemQtys", quantitys);
                    mapstr.put("itemPrices", pricess);
                    mapstr.put("key", key);
                    Log.i("TAG", "idssz----------" + url);

                    // Code 201 routes the reply to handleData1.
                    new HttpRequestTask(getActivity(), handler).postArrays(mapstr, url, 201, cookie);


                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
          /*
          返回按钮
           */
            case R.id.all_iv:
                // Going back clears both selection labels before asking the host to switch.
                textView.setText("--请选择--");
                textView1.setText("--请选择--");
                mListener.onQuantityChanged(1);
                break;
          /*
         区域选择button
          */
            case R.id.add_order3_parent:

                textView.setText("");
                textView1.setText("");
                // This starts over from the first level, so the next pick is stored as map2 key 1.
                postion = 1;
                parentId = "11";
                // Level 0 is the first two characters of strs[6]. If strs[6] has fewer than two
                // characters, substring throws here.
                map2.put(0, strs[6].substring(0, 2));
                Log.i("TAB", "map2=======" + map2.get(0));
                loadData(map2.get(0));
                ll1.setVisibility(View.VISIBLE);
                ll2.setVisibility(View.GONE);

                break;
            case R.id.add_order3_parent1:
                // Region results from this click go into the second grid.
                b = false;
                // Second-level choices load only after a first-level region is shown.
                if (!TextUtils.isEmpty(textView.getText().toString())) {
                    textView1.setText("");
                    parentId = str4;
                    // map2.get(1) is the id picked in the first grid. Choosing the first level
                    // resets postion to 1, and that pick is stored under index 1.
                    loadData(map2.get(1));
                    ll2.setVisibility(View.VISIBLE);
                    ll1.setVisibility(View.GONE);

                }

                break;
            default:
                break;
        }
    }

    private void handleData1(String str) {
        // A reply that arrives after the user has left the screen has no host to show it in.
        if (getActivity() == null) {
            return;
        }
        if ("nologin".equals(str)) {
            ExitApplication.getInstance().registerActivity(getActivity());
            SessionHelper.showExpiredDialog(getActivity());
        } else if ("error".equals(str)) {
            AlertHelper alertHelper = new AlertHelper(getActivity());
            alertHelper.setMessage("输入有误，请重新输入！").show();
        } else if ("直采订单保存成功".equals(str)) {
            if ("canal".equals(canal)) {
                Intent intent = new Intent(getActivity(), Order_Audit_Canal_Activity.class);
                ExitApplication.getInstance().clearCommodities();
                intent.putExtra("cookie", cookie);
                startActivity(intent);
            }
            // The host activity closes on success in both channels. The canal channel first opens
            // the audit screen with the same cookie.
            getActivity().finish();
            Toast.makeText(getActivity(), "直采订单保存成功", Toast.LENGTH_LONG).show();

        } else {
            AlertHelper alertHelper = new AlertHelper(getActivity());
            alertHelper.setMessage("直采订单保存失败！").show();

        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes noCustomers, which loadData clears and handleData refills. It therefore
        // matches whichever grid was filled last.
        NoCustomer noCustomer = noCustomers.get(position);
        String address = noCustomer.getAddress();
        // str4 keeps the last picked region id. The canal submit passes it as the first element of
        // paras.
        str4 = noCustomer.getId();

        // postion counts picks since the last first-level reset, so map2 keys 1, 2, ... hold the
        // picked ids in order.
        map2.put(postion, str4);

        postion++;

        switch (parent.getId()) {
            case R.id.add_order3_gv:
                // Only picks in the first grid are marked as selected in map1.
                map1.put(position, true);
                textView.setText(address);
                ll1.setVisibility(View.GONE);
                break;
            case R.id.add_order3_gv1:
                textView1.setText(address);
                ll2.setVisibility(View.GONE);
                break;
        }
    }
}
