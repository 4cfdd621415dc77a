/*
 * Builds the product list for a new order and submits it. Products picked on a selection screen
 * arrive through a shared store in ExitApplication. Each product gets a default quantity of 100
 * and a unit price, and a running total is kept in two maps keyed by row index. Tapping a row
 * opens an editor whose result either deletes the row, which reindexes both maps, or replaces its
 * quantity and price and adjusts the total by the difference. On confirm, a channel order is
 * flattened into parallel arrays plus a signed, encrypted key and posted, and the reply (message
 * 201) routes to another screen; any other order is handed to the host through OrderCallback.
 */
package ai.garravex.seedtech.fragment;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.activity.Channel_Modify1_Activity;
import ai.garravex.seedtech.activity.Commdity1Activity;
import ai.garravex.seedtech.activity.ExitApplication;
import ai.garravex.seedtech.activity.OrderActivity;
import ai.garravex.seedtech.activity.Order_Audit_Straight_Activity;
import ai.garravex.seedtech.adapter.CommodityContractAdapter;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.callback.OrderCallback;
import ai.garravex.seedtech.bean.CommodityAdd;
import ai.garravex.seedtech.bean.ContractAdd;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.LoadingDialog;
import ai.garravex.seedtech.util.RequestSigner;
import ai.garravex.seedtech.util.SessionHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 渠道的新增订单进入的商品选择
 *
 */
public class AddOrderFragment2 extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener {
    private String itemTemplate;//商品参数格式模板
    /**
     * itemParams collects one "&itemIds=…&itemUnits=…&itemQtys=…&itemPrices=…" group per product
     * and ends up in the signing string; requestParams is reset to empty for each product.
     */
    private String itemParams, requestParams;
    //前台列表id、单位、数量和单价
    private String skuIds, units, quantities, prices;
    private ImageView backIcon;//返回按钮
    private String[] contractInfo;//签约单位信息数组
    /**
     * One slot per row of commodityList, filled at the same index, so position i in all four
     * arrays describes the same product when posted.
     */
    private String[] unitArray, skuIdArray, quantityArray, priceArray;  //用于拼装订单请求的数组
    private TextView titleText, moneyText;//头部标题和合计金额
    private Button addButton, okButton;//添加商品和确定按钮
    private ListView listView;
    private ArrayList<CommodityAdd> commodityList, selectedCommodities; //商品列表和被选中的商品
    private ArrayList<ContractAdd> contractList;
    //key为索引，存放量和价格的都用map
    private HashMap<Integer, Integer> quantityMap = new HashMap<>();
    /**
     * Both maps must keep keys 0..n-1 that match the commodityList positions; a delete rebuilds
     * them so the keys stay contiguous.
     */
    private HashMap<Integer, Double> priceMap = new HashMap<>();
    //订单总金额
    private double totalAmount;
    //删除商品时用于重排索引的临时列表
    private List<Integer> quantityList = new ArrayList<>();
    private List<Double> priceList = new ArrayList<>();
    private String itemsKey;//添加商品组成的字符串
    /**
     * All filled from the fragment arguments in onCreate; canalType equal to "canal" selects the
     * channel flow everywhere (button label, pricing rule, submit path).
     */
    private String canalType, nameId, cookie, jsessionId, region, money;
    //传过来的type是canal，说明是渠道进行的操作；
    // 否则执行另一套逻辑
    private String remarkText = "";//备注内容
    private double unitPrice;//修改商品界面返回的单价
    /**
     * Handed unchanged to every adapter built in this class.
     */
    HashMap<Integer, ArrayList<ContractAdd>> contractMap = new HashMap<>();
    /**
     * Every key maps to an array so the per-item fields can carry several values; the order header
     * fields are one-element arrays.
     */
    private Map<String, String[]> postParams = new HashMap<>();//提交订单的请求参数
    private String counts;
    private Dialog progressDialog;
    /**
     * Layout as read in onClick: [0] region, [1] consignee, [2] phone, [3] address, [4] remark,
     * [5] pay mode.
     */
    private String[] idArray;  //传过来的收货和付款信息
    /**
     * Index of the last tapped row; onActivityResult for request 2 applies its edit or delete to
     * this index.
     */
    private int selectedPosition = 0;
    /**
     * Set in onAttach by casting the host, so a host that does not implement OrderCallback throws
     * ClassCastException there.
     */
    private OrderCallback listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without arguments every string field becomes "" and the arrays and list become null.
        Bundle bundle = this.getArguments();
        //先把必要的参数取出来
        cookie = bundle != null ? bundle.getString("cookie") : "";
        nameId = bundle != null ? bundle.getString("nameid") : "";
        canalType = bundle != null ? bundle.getString("canal") : "";
        region = bundle != null ? bundle.getString("region") : "";
        money = bundle != null ? bundle.getString("money") : "";
        jsessionId = bundle != null ? bundle.getString("stringExtra") : "";
        contractInfo = bundle != null ? bundle.getStringArray("strs") : null;
        idArray = bundle != null ? bundle.getStringArray("ids") : null;
        selectedCommodities = bundle != null ? bundle.getParcelableArrayList("array") : null;
        selectedIndexes = bundle != null ? bundle.getIntArray("ss") : null;
        super.onCreate(savedInstanceState);
    }

    /**
     * Maps the server's reply string to an outcome: "nologin" shows the expired-session dialog,
     * "error" an input alert, the exact success text leaves this screen, and anything else a
     * failure alert.
     */
    private void handleResult(String result) {
        // A reply that arrives after the user has left the screen has no host to show it in.
        if (getActivity() == null) {
            return;
        }
        if ("nologin".equals(result)) {
            //登录信息失效，显示一个过期提示
            ExitApplication.getInstance().registerActivity(getActivity());
            SessionHelper.showExpiredDialog(getActivity());
        } else if ("error".equals(result)) {
            //服务器返回参数有误
            new AlertHelper(getActivity()).setMessage("输入有误，请重新输入！").show();
        }
        else if ("渠道订单保存成功".equals(result)) {
            // Channel orders open the order list with empty filters; other orders open the audit
            // screen with only the cookie.
            if ("canal".equals(canalType)) {
                Intent intent = new Intent(getActivity(), OrderActivity.class);
                intent.putExtra("startTime", "");
                intent.putExtra("endTime", "");
                intent.putExtra("id", "");
                intent.putExtra("name", "");
                intent.putExtra("state", "");
                intent.putExtra("region", region);
                intent.putExtra("indexs", 1);
                //去掉JSESSIONID=的前缀；没有带来会话号（OrderActivity 不是带 index 打开的）时取 cookie
                if (jsessionId == null) {
                    jsessionId = cookie;
                }
                // split takes the segment after the first '=', e.g. "JSESSIONID=abc" gives "abc".
                if (jsessionId.contains("JSESSIONID=")) {
                    jsessionId = jsessionId.split("=")[1];
                }
                intent.putExtra("index", jsessionId);
                startActivity(intent);
                Toast.makeText(getActivity(), "渠道订单保存成功", Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(getActivity(), Order_Audit_Straight_Activity.class);
                intent.putExtra("cookie", cookie);//将必要的参数传过去
                startActivity(intent);
            }
            // The host is finished in both branches, leaving only the newly started screen.
            getActivity().finish();
        } else {
            new AlertHelper(getActivity()).setMessage("渠道订单保存失败！").show();
        }
    }

    /**
     * Bound to the Looper of the thread that constructs the fragment; only what == 201, the code
     * given to postArrays, is handled, and it dismisses the progressDialog created just before the
     * post.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 201) {
                progressDialog.cancel();
                String result = (String) msg.obj;
                handleResult(result);
            }
        }
    };
    /**
     * Sent as the "TAG" extra to Commdity1Activity to tell the two flows apart.
     */
    private String tagForCanal = "a"; //渠道操作时传给选择商品界面的标记
    private String tagForOther = "b"; //非渠道操作时的标记

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //宿主Activity实现了回调接口
        listener = (OrderCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_order2_fragment, null);
        //页面元素对象的获取
        titleText = (TextView) view.findViewById(R.id.all_tv);//标题
        titleText.setText("选择商品");//设置标题
        addButton = (Button) view.findViewById(R.id.add_order2_btn1);//添加商品按钮
        okButton = (Button) view.findViewById(R.id.add_order2_ok);//确定按钮
        listView = (ListView) view.findViewById(R.id.add_order2_lv);//商品的listView
        moneyText = (TextView) view.findViewById(R.id.add_order2_money);//订单的总金额
        backIcon = (ImageView) view.findViewById(R.id.all_iv);//返回
        //创建一个商品列表对象，用来存商品
        commodityList = new ArrayList<>();
        //增加监听事件，用于处理点击事件
        addButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        // Only the label changes; the same button serves both flows in onClick.
        if ("canal".equals(canalType)) {
            okButton.setText("提 交");
        }
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_order2_btn1://添加商品按钮
                //清空所有的商品信息，因为添加商品时先清空再添加
                commodityList.clear();
                ExitApplication.getCachedArgs();
                //进入选择商品Activity
                Intent intent = new Intent(getActivity(), Commdity1Activity.class);
                intent.putExtra("UI", "order");
                intent.putExtra("canal", canalType);
                intent.putExtra("nameid", nameId);
                intent.putExtra("cookie", cookie);//将user身份信息带过去
                if ("canal".equals(canalType)) {
                    intent.putExtra("id", idArray);//将必要的参数打包传过去
                    intent.putExtra("region", region);//添加一个字段用来记录请求过来的区域地址
                    intent.putExtra("TAG", tagForCanal);
                    //传入一个可用来区分是否是渠道操作的字段
                } else {
                    intent.putExtra("TAG", tagForOther);
                }
                // Request code 1 is handled in onActivityResult, which rebuilds the list from the
                // shared store.
                startActivityForResult(intent,1);//跳转到选择商品Activity并且有回调
                break;
            case R.id.add_order2_ok://确定按钮
                Log.i("TAG","map==="+quantityMap.size());
                //判断角色是否是渠道
                if ("canal".equals(canalType)) {
                    //判断商品是否为空，如果为空不让提交
                    if (commodityList.size() == 0) {
                        AlertHelper helper = new AlertHelper(getActivity());
                        helper.setMessage("必须添加一个商品！").show();

                    } else {
                        // Reset so that a second tap does not append the items a second time.
                        itemParams = "";
                        //把各个商品的数据，拼在一起作为参数传过去
                        skuIdArray = new String[commodityList.size()];
                        quantityArray = new String[commodityList.size()];
                        priceArray = new String[commodityList.size()];
                        unitArray = new String[commodityList.size()];
                        //for循环拼批量订单信息
                        for (int i = 0; i < commodityList.size(); i++) {
                            requestParams = "";
                            skuIds = "";
                            quantities = "";
                            prices = "";
                            units = "";
                            itemTemplate = "itemIds=%s&itemUnits=%s&itemQtys=%d&itemPrices=%s&";
                            CommodityAdd item = commodityList.get(i);
                            String skuId = item.getSkuId();
                            String price = item.getRetailPrice();
                            String unit = item.getSkuUnits();
                            skuIds += skuId;
                            quantities += String.valueOf(quantityMap.get(i));
                            prices += price;
                            units += unit;
                            skuIdArray[i] = skuId;
                            quantityArray[i] = quantityMap.get(i) + "";
                            priceArray[i] = price;
                            unitArray[i] = unit;
                            //各个商品拼起来作为签名参数的一部分
                            itemsKey = "itemIds=" + skuId + "&itemUnits=" + unit
                                    + "&itemQtys=" + quantityMap.get(i) + "&itemPrices=" + price;
                            itemParams = itemParams + "&" + itemsKey;
                        }
                        // skuIds, units, quantities and prices are reset on each pass, so here
                        // they hold only the last product; this itemsKey is used only in the log
                        // line below.
                        itemsKey = "itemIds=" + skuIds + "&itemUnits=" + units
                                + "&itemQtys=" + quantities + "&itemPrices=" + prices;
                        Log.i("TAG","key==="+itemsKey);
                        Log.i("TAG","id==="+idArray.length);
                        Log.i("TAG","arrays3==="+contractInfo.length);
                        Log.i("TAG","urlss==="+requestParams);
                        // Fixed positions are read here. contractInfo needs at least 10 entries
                        // and idArray at least 6. The remark and the delivery region picked in
                        // AddOrderFragment4 come in idArray[4] and idArray[0]; without a pick the
                        // region is the channel's own.
                        remarkText = idArray[4];
                        // Uses the delivery region picked earlier and falls back to
                        // contractInfo[6] when none was picked.
                        String regionId = idArray[0] != null ? idArray[0] : contractInfo[6];
                        String[] saleAreaId = {contractInfo[8] + ""};   //售区id
                        String[] saleId = {contractInfo[9] + ""};         //销售id
                        String[] saleManager = {contractInfo[4] + ""}; //售区订单处理人
                        String[] buyer = {contractInfo[1] + ""};       //签约单位名称
                        String[] orderType = {1 + ""};                 //订单类型
                        // The total as Double text, e.g. "650.0".
                        String[] amount = {totalAmount + ""};       //订单总金额
                        String[] payMode = {idArray[5]};               //付款方式
                        //收货信息
                        String[] consignee = {idArray[1]};           //收货人
                        String[] mob = {idArray[2]};                 //收货人电话
                        String[] region = {regionId};    //收货地区
                        String[] address = {idArray[3]};              //详细收货地址
                        String[] remark = {remarkText};                    //订单备注
                        // Joins the same values posted below in a fixed order; sign and then
                        // encrypt turn it into the "key" parameter, so a field changed here but
                        // not in postParams (or the reverse) leaves the key and the posted data
                        // out of step.
                        String rawPass = "co.saleAreaId=" + contractInfo[8] + "&co.saleId=" + contractInfo[9]  //销售信息
                                + "&co.saleManagerId=" + contractInfo[4]          //订单处理人
                                + "&co.buyer=" + contractInfo[1] + "&co.buyMode=" + 1   //签约单位、订单类型
                                + "&co.amount=" + totalAmount + "&co.payMode=" + idArray[5]//总价、付款方式
                                + "&co.consignee=" + idArray[1] + "&co.mob=" + idArray[2]  //收货人信息
                                + "&co.region=" + regionId + "&co.address=" + idArray[3] //地区、详细地址
                                + "&co.remark=" + remarkText  //备注
                                + itemParams;   //订单商品信息：id、单位、数量和单价
                        Log.i("TAG","rawPass==="+rawPass);
                        String signed = RequestSigner.getInstance().sign(rawPass);
                        Log.i("TAG","str======"+signed);
                        try {
                            String key = RequestSigner.getInstance().encrypt(signed);
                            String[] keyArray = new String[]{key};
                            String url = "https://orders.example/order/cosavenew.html" + requestParams + "key=" + keyArray;
                            Log.i("TAG","suBmitUrl==="+url);
                            // Only the bare endpoint is posted to; every value travels in
                            // postParams, and the string built above is only logged.
                            url = String.format("https://orders.example/order/cosavenew.html");
                            //以map的方式给值
                            postParams.put("co.saleAreaId", saleAreaId);
                            postParams.put("co.saleId", saleId);
                            postParams.put("co.saleManagerId", saleManager);
                            postParams.put("co.buyer", buyer);
                            postParams.put("co.buyMode", orderType);
                            postParams.put("co.amount", amount);
                            postParams.put("co.payMode", payMode);
                            postParams.put("co.consignee", consignee);
                            postParams.put("co.mob", mob);
                            postParams.put("co.region", region);
                            postParams.put("co.address", address);
                            postParams.put("co.remark", remark);

                            postParams.put("itemIds", skuIdArray);
                            postParams.put("itemUnits", unitArray);
                            postParams.put("itemQtys", quantityArray);
                            postParams.put("itemPrices", priceArray);

                            postParams.put("key", keyArray);

                            Log.i("TAG", "url----------" + url);
                            //提交前清空已选商品
                            ExitApplication.getInstance().clearCommodities();
                            progressDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在提交");
                            progressDialog.show();
                            // The reply comes back to handler as message 201 with the reply String
                            // in obj.
                            new HttpRequestTask(getActivity(), handler).postArrays(postParams, url, 201, cookie);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    //不是渠道，那就具体看是否有商品
                    if (commodityList.size() == 0) {
                        AlertHelper helper = new AlertHelper(getActivity());
                        helper.setMessage("必须添加一个商品！").show();
                    } else {
                        // The total is passed as the displayed text, not as totalAmount.
                        String total = moneyText.getText().toString();//合计下金额再传过去
                        // Hands the rows and the quantity map to the host, keyed by the same row
                        // indices.
                        listener.onCommodityListLoaded(commodityList, quantityMap, total);
                        listener.onCommodityRemoved(3);
                    }
                }
                break;
            case R.id.all_iv://返回
                listener.onQuantityChanged(1);
                break;
        }
    }
    /**
     * Filled from the "ss" argument in onCreate.
     */
    private int[] selectedIndexes;

    /**
     * Request 1 rebuilds the whole list from the shared store; request 2 applies the editor's
     * delete or its new quantity and price to selectedPosition.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //requestCode == 1 说明是从Commdity1Activity回调传递的数据，
        //然后把得到的商品放在commodities列表里面进行存储
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            CommodityContractAdapter adapter = new CommodityContractAdapter();
            contractList = new ArrayList<>();
            commodityList.clear();
            // Row order follows the map's key iteration order, and the map keys and positions
            // below come from that order.
            Map<String, CommodityAdd> map = ExitApplication.getInstance().getCommodities();
            Set<String> keys = map.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String next = iterator.next();
                CommodityAdd value = map.get(next);
                commodityList.add(value);
            }
            adapter.setData(contractList, commodityList, contractMap);//加载商品界面
            listView.setAdapter(adapter);
            // Non-channel orders use the promotion price unless it is "0". Example: prices 2.5 and
            // 4.0 at quantity 100 give 250 + 400 = 650.00, rounded to two places after each
            // addition.
            totalAmount = 0;
            for (int i = 0; i < commodityList.size(); i++) {
                //1.取commodities
                CommodityAdd commodity = commodityList.get(i);
                //2.组拼数据
                Double money = Double.parseDouble(commodity.getRetailPrice());
                if (!"canal".equals(canalType)
                        && !commodity.getRetailPromotionPrice().equals("0")) {
                    money = Double.parseDouble(commodity.getRetailPromotionPrice());
                }
                totalAmount = totalAmount + money * 100;
                totalAmount = Double.parseDouble(String.format("%.2f", totalAmount));
                quantityMap.put(i, 100);//默认数量为100
                priceMap.put(i, money);
            }
            moneyText.setText(String.format("%.2f", totalAmount));
            Log.i("TAG", "sadjashdjkahksdhf===" + commodityList.size() + "====" + commodityList);
        }
        else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            //判断下是否点击删除
            String delete = data.getStringExtra("delete");
            if ("delete".equals(delete)) {
                //删除之前先存数据
                quantityList.clear();
                priceList.clear();
                if (commodityList.size() == 0 && selectedPosition == commodityList.size()) {
                } else {
                    //删除
                    CommodityAdd commodityAdd = commodityList.get(selectedPosition);

                    ExitApplication.getInstance().removeCommodity(commodityAdd.getSkuId());
                    //按单价和数量重新计算总金额
                    Double price = Double.parseDouble(commodityAdd.getRetailPrice());
                    if (!"canal".equals(canalType)
                            && !commodityAdd.getRetailPromotionPrice().equals("0")) {
                        price = Double.parseDouble(commodityAdd.getRetailPromotionPrice());
                    }
                    // Subtracts the removed line, e.g. 4.0 × 100 = 400 from 650 leaves 250; the
                    // price is read from the commodity, not from priceMap.
                    totalAmount = totalAmount - price * quantityMap.get(selectedPosition);
                    totalAmount = Double.parseDouble(String.format("%.2f", totalAmount));
                    // Copies both maps into lists, removes the index, then rebuilds the maps so
                    // later rows shift down one key: with rows 0, 1, 2, deleting 1 moves old row 2
                    // to key 1.
                    for (int i = 0; i < quantityMap.size(); i++) {
                        quantityList.add(quantityMap.get(i));
                    }
                    for (int i = 0; i < priceMap.size(); i++) {
                        priceList.add(priceMap.get(i));
                    }
                    priceMap.clear();
                    quantityMap.clear();
                    // selectedPosition is an int, so List.remove(int) removes by index, not by
                    // value.
                    quantityList.remove(selectedPosition);
                    priceList.remove(selectedPosition);
                    for (int i = 0; i < priceList.size(); i++) {
                        priceMap.put(i, priceList.get(i));
                    }
                    for (int i = 0; i < quantityList.size(); i++) {
                        quantityMap.put(i, quantityList.get(i));
                    }
                }
                // Removed after the maps are rebuilt, so the row list and the map keys line up
                // again.
                commodityList.remove(selectedPosition);
                CommodityContractAdapter adapter = new CommodityContractAdapter();
                adapter.setData(contractList, commodityList, contractMap);
                listView.setAdapter(adapter);
                moneyText.setText(String.format("%.2f", totalAmount));
            } else {
                //接收的是数据是，单价和数量
                counts = data.getStringExtra("counts");
                String newPrice = data.getStringExtra("money");
                //根据索引，对相应的商品设置数量和价格
                CommodityAdd commodity = commodityList.get(selectedPosition);
                commodity.setCounts(counts);
                // The new price is stored as the promotion price, so the pricing check below and
                // later row taps read it.
                commodity.setRetailPromotionPrice(newPrice);
                CommodityContractAdapter adapter = new CommodityContractAdapter();
                adapter.setData(contractList, commodityList, contractMap);
                listView.setAdapter(adapter);
                //每次都是增加值，减去原来有的，再加上返回进来的
                //根据索引获得对应的列表条目
                CommodityAdd item = commodityList.get(selectedPosition);
                String retailPrice = item.getRetailPrice();
                String retailPromotionPrice = item.getRetailPromotionPrice();
                //没有促销价时用零售价
                if ("0".equals(commodity.getRetailPromotionPrice())) {
                    unitPrice = Double.parseDouble(retailPrice);
                } else {
                    if (retailPromotionPrice.equals("")) {
                        new AlertHelper(getActivity()).setMessage("必须输入商品价格！").show();
                        //单价没有值时弹出提示，并改用零售价
                        retailPromotionPrice = retailPrice;
                    }
                    unitPrice = Double.parseDouble(retailPromotionPrice);
                }
                // Integer.parseInt throws NumberFormatException if counts is not a whole number.
                int quantity = Integer.parseInt(counts);
                double totalWithNewLine = totalAmount + unitPrice * quantity;
                totalAmount = totalWithNewLine - priceMap.get(selectedPosition) * quantityMap.get(selectedPosition);//减去原来存的乘积
                totalAmount = Double.parseDouble(String.format("%.2f", totalAmount));
                quantityMap.put(selectedPosition, quantity);
                priceMap.put(selectedPosition, unitPrice);
                // Shown with Double's toString (e.g. "950.0"), unlike the "%.2f" used for the
                // other totals.
                moneyText.setText(totalAmount + "");
            }

        }

    }

    //点击商品条目，进入修改数量和价格的界面
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Remembered so that the editor's result for request code 2 is applied to this row.
        selectedPosition = position;
        Intent intent = new Intent(getActivity(), Channel_Modify1_Activity.class);
        CommodityAdd commodityAdd = commodityList.get(position);
        String retailPrice = commodityAdd.getRetailPrice();
        String name = commodityAdd.getSkuName();
        String units = commodityAdd.getSkuUnits();
        String price = commodityAdd.getRetailPromotionPrice();
        // With no promotion price, or for a channel order (priced at retail), the editor is given
        // the retail price.
        if (price == null || price.equals("0") || "canal".equals(canalType)) {
            price = retailPrice;
        }
        if ("canal".equals(canalType)) {
            intent.putExtra("canal", canalType);
        }
        intent.putExtra("money", price);
        intent.putExtra("skuname", name);
        intent.putExtra("units", units);
        // The row's current quantity, sent as the "map" extra.
        intent.putExtra("map", quantityMap.get(selectedPosition));
        // The result comes back to onActivityResult under request code 2.
        startActivityForResult(intent, 2);
    }
}
