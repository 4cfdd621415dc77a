/*
 * Collects the delivery details and payment choice for an order, pre-filled from the "strs"
 * argument array, and either hands them back to the host activity (canal channel) or signs and
 * posts the order itself. onCreate reads the arguments, onCreateView binds the views and calls
 * initObjects to fill the fields and wire the listeners, and onAttach casts the host to
 * OrderCallback, which the submit and back clicks report to. Network replies return through
 * handler by message code: 201 goes to handleSaveResult and 204 to handleRegionList. Region
 * picking is a two-level cascade: loadData fetches children into the shared regions list, a grid
 * shows them, and onItemClick records the pick in regionId and pickedRegionIds.
 */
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
    /**
     * cookie is passed with every HttpRequestTask, and money is posted unchanged as the order
     * amount.
     */
    private String cookie, money, canal;
    /**
     * Quantities read by index alongside commodities, so quantities[i] belongs to
     * commodities.get(i).
     */
    private int[] quantities;
    private EditText consigneeEdit, phoneEdit, addressEdit, remarkEdit;
    private Button okButton;
    private ImageView offlineImage, onlineImage;
    private LinearLayout offlineLayout, onlineLayout;
    /**
     * 1 for online payment and 2 for offline; it starts at 1, so online is the default until the
     * offline option is tapped.
     */
    private int paymentMode = 1;
    /**
     * Form fields for the region request, shared by every loadData call.
     */
    private Map<String, String> regionParams = new HashMap<>();
    /**
     * Field map of array values posted by postArrays for the order save.
     */
    private Map<String, String[]> orderParams = new HashMap<>();
    private ArrayList<CommodityAdd> commodities;
    private String formattedItems;
    /**
     * Per-item arrays built on submit, each the same length as commodities and filled at the same
     * index.
     */
    private String[] skuIdArray, priceArray, quantityArray, unitArray, contractInfo;
    private GridView firstRegionGrid, secondRegionGrid;
    private String itemsKey;
    // true: the loaded regions go into the first grid, false: into the second one
    private boolean loadIntoFirstGrid = false;
    /**
     * Selection flags keyed by position in regions, shared with the adapter that handleRegionList
     * creates.
     */
    private HashMap<Integer, Boolean> selectionStates = new HashMap<>();
    /**
     * Key 0 holds the level-0 prefix taken from contractInfo[6]; keys 1, 2, ... hold ids picked in
     * the grids.
     */
    private HashMap<Integer, String> pickedRegionIds = new HashMap<>();
    /**
     * Shared by loadData (clears), handleRegionList (appends) and onItemClick (reads by position).
     */
    private ArrayList<NoCustomer> regions = new ArrayList<>();
    /**
     * Next key in pickedRegionIds for a grid pick; resets to 1 when the first-level picker is
     * opened.
     */
    private int pickIndex = 1;
    private TextView firstRegionText;
    private TextView secondRegionText;
    private ImageView firstSelectImage;
    private ImageView secondSelectImage;
    private TextView titleText, regionText, stepText;
    private ImageView backIcon;
    private String parentId;
    private OrderCallback listener;
    private LinearLayout firstRegionLayout, secondRegionLayout, firstRegionPicker, secondRegionPicker;
    /**
     * Values handed to the host on a canal submit, in the order region id, consignee, phone,
     * address, remark, payment mode.
     */
    private String[] deliveryInfo;
    private String ids, quantity, price, unit, paramsToSign, itemParams, regionId;
    private String formattedItem, itemTemplate;
    private HashMap<String, String> stringHashMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are read before super.onCreate, and everything later in the fragment uses
        // the values stored here.
        Bundle arguments = getArguments();
        // cookie, canal and money fall back to "" when there are no arguments; contractInfo, array and quantities
        // fall back to null.
        cookie = arguments != null ? arguments.getString("cookie") : "";
        canal = arguments != null ? arguments.getString("canal") : "";
        money = arguments != null ? arguments.getString("money") : "";
        contractInfo = arguments != null ? arguments.getStringArray("strs") : null;
        commodities = arguments != null ? arguments.getParcelableArrayList("array") : null;
        quantities = arguments != null ? arguments.getIntArray("ss") : null;


        super.onCreate(savedInstanceState);
    }

    /**
     * A Handler built without a Looper binds to the thread that creates the fragment, so
     * handleSaveResult and handleRegionList run there and can touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 201:
                    String saveReply = (String) msg.obj;

                    handleSaveResult(saveReply);
                    break;

                case 204:
                    String regionReply = (String) msg.obj;
                    handleRegionList(regionReply);
                    break;
            }
        }

    };
    /**
     * Trimmed remark from the last submit, used both in the signed string and in the posted
     * fields.
     */
    private String remark = "";

    /**
     * Parses a JSON array of objects with "id" and "name", storing the name through setAddress,
     * after checking for the "nologin" and "error" reply strings. A parse failure prints the stack
     * trace and skips setAdapter, so the grid keeps its previous adapter.
     */
    private void handleRegionList(String result) {
        if ("nologin".equals(result)) {
            ExitApplication.getInstance().registerActivity(getActivity());
            SessionHelper.showExpiredDialog(getActivity());

        } else if ("error".equals(result)) {

            AlertHelper alertHelper = new AlertHelper(getActivity());
            alertHelper.setMessage("输入有误，请重新输入！").show();
        } else {
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String id = jsonObject.getString("id");
                    String name = jsonObject.getString("name");

                    NoCustomer noCustomer = new NoCustomer();
                    noCustomer.setId(id);
                    noCustomer.setAddress(name);
                    regions.add(noCustomer);
                }

                // Every loaded entry starts unselected, and selectionStates keys follow the new list indexes.
                for (int i = 0; i < regions.size(); i++) {
                    selectionStates.put(i, false);
                }


                // A new adapter is created for every reply, and each one is given the same regions
                // list and selectionStates map.
                NoCustomerAdapter noCustomerAdapter = new NoCustomerAdapter();
                noCustomerAdapter.setData(regions, selectionStates);

                // onClick sets loadIntoFirstGrid to true on every click and only the second-level
                // picker sets it back to false, so first-level children go to the first grid and
                // second-level children to the second.
                if (loadIntoFirstGrid) {
                    firstRegionGrid.setAdapter(noCustomerAdapter);
                } else {
                    secondRegionGrid.setAdapter(noCustomerAdapter);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means the layout's root layout parameters are not applied
        // against a parent.
        View view = inflater.inflate(R.layout.add_order3_fragment, null);
        backIcon = (ImageView) view.findViewById(R.id.all_iv);
        backIcon.setOnClickListener(this);
        titleText = (TextView) view.findViewById(R.id.all_tv);
        titleText.setText("提交订单");
        consigneeEdit = (EditText) view.findViewById(R.id.add_order3_name);
        phoneEdit = (EditText) view.findViewById(R.id.add_order3_phone);
        addressEdit = (EditText) view.findViewById(R.id.add_order3_xxaddress);
        remarkEdit = (EditText) view.findViewById(R.id.add_order3_remarks);
        regionText = (TextView) view.findViewById(R.id.add_order3_address);
        stepText = (TextView) view.findViewById(R.id.add_order3_tv1);
        okButton = (Button) view.findViewById(R.id.add_order3_ok);
        offlineImage = (ImageView) view.findViewById(R.id.add_order3_iv_Offline);
        onlineImage = (ImageView) view.findViewById(R.id.add_order3_iv_Online);
        offlineLayout = (LinearLayout) view.findViewById(R.id.add_order3_Offline);
        onlineLayout = (LinearLayout) view.findViewById(R.id.add_order3_Online);
        firstRegionPicker = (LinearLayout) view.findViewById(R.id.add_order3_parent);
        secondRegionPicker = (LinearLayout) view.findViewById(R.id.add_order3_parent1);

        firstRegionPicker.setOnClickListener(this);
        secondRegionPicker.setOnClickListener(this);

        firstRegionLayout = (LinearLayout) view.findViewById(R.id.add_order3_LL1);
        secondRegionLayout = (LinearLayout) view.findViewById(R.id.add_order3_LL2);
        firstRegionGrid = (GridView) view.findViewById(R.id.add_order3_gv);
        secondRegionGrid = (GridView) view.findViewById(R.id.add_order3_gv1);

        firstRegionText = (TextView) view.findViewById(R.id.add_order3_text);
        secondRegionText = (TextView) view.findViewById(R.id.add_order3_text1);
        firstSelectImage = (ImageView) view.findViewById(R.id.add_order3_select);
        secondSelectImage = (ImageView) view.findViewById(R.id.add_order3_select1);


        // Outside the canal channel the two pickers that start region loading are hidden, so
        // region loading and grid picks come only from the canal path.
        if ("canal".equals(canal)) {
            okButton.setText("下一步");
            stepText.setText("第二步：选择收货地址");
        } else {
            firstRegionPicker.setVisibility(View.GONE);
            secondRegionPicker.setVisibility(View.GONE);

        }


        initObjects();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the host activity does not implement OrderCallback.
        listener = (OrderCallback) activity;
    }

    /**
     * Must run after the views are bound in onCreateView. contractInfo must be non-null with at
     * least 8 elements for canal (index 7 is read) or at least 6 otherwise. For example, a value
     * of "A B" at index 7 shows "A" as the region label.
     */
    private void initObjects() {
        if ("canal".equals(canal)) {
            // contractInfo is laid out per channel. Canal uses 3 for the consignee, 5 for the phone, 2 for
            // the address, and the first space-separated part of 7 as the region label. Other
            // channels use 0, 1, 2 and 5.
            consigneeEdit.setText(contractInfo[3]);
            phoneEdit.setText(contractInfo[5]);
            addressEdit.setText(contractInfo[2]);
            regionText.setText(contractInfo[7].split(" ")[0]);
        } else {
            consigneeEdit.setText(contractInfo[0]);
            phoneEdit.setText(contractInfo[1]);
            addressEdit.setText(contractInfo[2]);
            regionText.setText(contractInfo[5]);
        }
        okButton.setOnClickListener(this);
        offlineLayout.setOnClickListener(this);
        onlineLayout.setOnClickListener(this);
        firstSelectImage.setOnClickListener(this);
        secondSelectImage.setOnClickListener(this);

        firstRegionGrid.setOnItemClickListener(this);
        secondRegionGrid.setOnItemClickListener(this);
    }

    /**
     * Signs a single field: the key is the encrypted MD5 hex of "sysRegion.parentId=" plus the id.
     * For example, id "11" is signed as the text "sysRegion.parentId=11". If signing throws, the
     * stack trace is printed and no request goes out, but regions has already been emptied.
     */
    private void loadData(String id) {
        // The list is cleared before the request so that handleRegionList appends only the children of
        // this parent.
        regions.clear();
        try {
            String s = DigestUtils.md5Hex("sysRegion.parentId=" + id);
            String encrypt = RequestSigner.getInstance().encrypt(s);

            // regionParams is reused across calls, and both keys are overwritten each time.
            regionParams.put("sysRegion.parentId", id);
            regionParams.put("key", encrypt);

            // String.format with no arguments returns the URL text as written.
            String url = String.format("https://api.seedshop.example/region/regiongetChildren.html");
            // Code 204 routes the reply to handleRegionList.
            new HttpRequestTask(getActivity(), handler).post(regionParams, url, 204, cookie);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        // Set before the switch so that every click except the second-level picker makes the next
        // region load fill the first grid.
        loadIntoFirstGrid = true;
        switch (v.getId()) {
           /*
           图片切换
            */
            case R.id.add_order3_Offline:
                // Each of the two payment options swaps the two images and sets paymentMode, which
                // is read again only at submit time.
                onlineImage.setBackgroundResource(R.drawable.dddd);
                offlineImage.setBackgroundResource(R.drawable.ddddd);
                paymentMode = 2;
                break;
            case R.id.add_order3_Online:
                onlineImage.setBackgroundResource(R.drawable.ddddd);
                offlineImage.setBackgroundResource(R.drawable.dddd);
                paymentMode = 1;
                break;
           /*
           确认按钮
            */
            case R.id.add_order3_ok:
                // Values are trimmed before use, so input made only of spaces becomes an empty
                // string in both the signed text and the posted fields.
                String receiptStr = consigneeEdit.getText().toString().trim();
                String phoneStr = phoneEdit.getText().toString().trim();
                String addressStr = addressEdit.getText().toString().trim();
                remark = remarkEdit.getText().toString().trim();
                // Both region labels return to the placeholder text on submit, whichever channel
                // is active.
                firstRegionText.setText("--请选择--");
                secondRegionText.setText("--请选择--");


                if ("canal".equals(canal)) {
                    // Canal does not post here: it clears the stored commodities and passes
                    // deliveryInfo to the host. regionId is null there if no region was picked in
                    // the grids.
                    ExitApplication.getInstance().clearCommodities();
                    deliveryInfo = new String[]{regionId, receiptStr, phoneStr, addressStr, remark, String.valueOf(paymentMode)};//传入下一个fragment的参数

                    listener.onSkuIdsSelected(deliveryInfo);
                    // Both host callbacks run before the return, onSkuIdsSelected first and then
                    // onCommodityRemoved with 3.
                    listener.onCommodityRemoved(3);
                    return;
                }
            /*
            拼接参数
             */
                itemParams = "";
                // These four arrays stay parallel to commodities by index. quantities must hold at least
                // commodities.size() quantities, one per commodity, in the same order.
                skuIdArray = new String[commodities.size()];
                quantityArray = new String[commodities.size()];
                priceArray = new String[commodities.size()];
                unitArray = new String[commodities.size()];
                // For one item with skuId "A", unit "box", quantity 3 and price "9", the loop
                // leaves itemParams as "&itemIds=A&itemUnits=box&itemQtys=3&itemPrices=9" and sets
                // each array's index 0 to the matching value.
                for (int i = 0; i < commodities.size(); i++) {
                    ids = "";
                    unit = "";
                    quantity = "";
                    price = "";
                    formattedItems = "";
                    itemTemplate = "itemIds=%s&itemUnits=%s&itemQtys=%d&itemPrices=%s&";
                    CommodityAdd commodityAdd = commodities.get(i);
                    String skuId = commodityAdd.getSkuId();
                    String itemPrice = commodityAdd.getRetailPrice();
                    // The promotion price replaces the retail price unless it is exactly the
                    // string "0". For example, retail "12.5" with promotion "10" gives "10", and
                    // retail "12.5" with promotion "0" gives "12.5".
                    if (!commodityAdd.getRetailPromotionPrice().equals("0")) {
                        itemPrice = commodityAdd.getRetailPromotionPrice();
                    }

                    String itemUnit = commodityAdd.getSkuUnits();
                    ids += skuId;
                    quantity += quantities[i];
                    price += itemPrice;
                    unit += itemUnit;

                    skuIdArray[i] = skuId;
                    // Quantities are posted as strings, so the int is converted with string
                    // concatenation.
                    quantityArray[i] = quantities[i] + "";

                    priceArray[i] = itemPrice;
                    unitArray[i] = itemUnit;


                    formattedItem = String.format(itemTemplate, skuId, itemUnit, quantities[i], itemPrice);
                    itemsKey = "itemIds=" + skuId + "&itemUnits=" + itemUnit + "&itemQtys=" + quantities[i] + "&itemPrices=" + itemPrice;
                    // Each item adds its own leading "&". Two items give
                    // "&itemIds=A&...&itemPrices=p1&itemIds=B&...", so paramsToSign below can append
                    // itemParams straight after the remark.
                    itemParams += "&" + itemsKey;


                    formattedItems += formattedItem;
                }
                itemsKey = "itemIds=" + skuIdArray + "&itemUnits=" + unitArray + "&itemQtys=" + quantityArray + "&itemPrices=" + priceArray;
                Log.i("TAG", "key===" + itemsKey);
                if ("canal".equals(canal)) {
                    String saleAreaId[] = new String[]{contractInfo[8]};
                    String saleId[] = new String[]{contractInfo[9]};
                    String saleManagerId[] = new String[]{contractInfo[4]};
                    String buyer[] = new String[]{contractInfo[1]};
                    String buyMode[] = new String[]{"1"};
                    String amount[] = new String[]{money};
                    String payMode[] = new String[]{paymentMode + ""};
                    String consignee[] = new String[]{receiptStr};
                    String mob[] = new String[]{phoneStr};
                    String region[] = new String[]{contractInfo[6]};
                    String address[] = new String[]{addressStr};
                    String remark1[] = new String[]{remark};


                    String rawPass = "co.saleAreaId=" + contractInfo[8] + "&co.saleId=" + contractInfo[9] + "&co.saleManagerId=" + contractInfo[4] + "&co.buyer=" + contractInfo[1] + "&co.buyMode=1&co.amount=" + money + "&co.payMode=" + paymentMode + "&co.consignee=" + receiptStr + "&co.mob=" + phoneStr + "&co.region=" + contractInfo[6] + "&co.address=" + addressStr + "&co.remark=" + remark + "&" + itemParams;
                    Log.i("TAG", "rawPass===" + rawPass);

                    try {
                        String sign = RequestSigner.getInstance().sign(rawPass);
                        String encrypt = RequestSigner.getInstance().encrypt(sign);
                        String url = String.format("https://api.seedshop.example/order/cosavenew.html");
                        String key[] = new String[]{encrypt};
                        orderParams.put("co.saleAreaId", saleAreaId);
                        orderParams.put("co.saleId", saleId);
                        orderParams.put("co.saleManagerId", saleId);
                        orderParams.put("co.buyer", buyer);
                        orderParams.put("co.buyMode", buyMode);
                        orderParams.put("co.amount", amount);
                        orderParams.put("co.payMode", payMode);
                        orderParams.put("co.consignee", consignee);
                        orderParams.put("co.mob", mob);
                        orderParams.put("co.region", region);
                        orderParams.put("co.address", address);
                        orderParams.put("co.remark", remark1);

                        orderParams.put("itemIds", skuIdArray);
                        orderParams.put("itemUnits", unitArray);
                        orderParams.put("itemQtys", quantityArray);
                        orderParams.put("itemPrices", priceArray);
                        orderParams.put("key", key);
                        Log.i("TAG", "url----------" + url);
                        new HttpRequestTask(getActivity(), handler).postArrays(orderParams, url, 201, cookie);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return;
                }
                // Outside the canal channel, contractInfo supplies the sale area at 6, sale id at 8, sale
                // manager at 3, buyer at 7 and region at 4.
                String saleAreaId1[] = new String[]{contractInfo[6]};
                String saleId1[] = new String[]{contractInfo[8]};
                String saleManagerId1[] = new String[]{contractInfo[3]};
                String buyer1[] = new String[]{contractInfo[7]};
                String buyMode1[] = new String[]{"1"};
                String amount1[] = new String[]{money};
                String payMode1[] = new String[]{paymentMode + ""};
                String consignee1[] = new String[]{receiptStr};
                String mob1[] = new String[]{phoneStr};
                String region1[] = new String[]{contractInfo[4]};
                String address1[] = new String[]{addressStr};
                String remark2[] = new String[]{remark};

                // The signed string is built from the same values that go into orderParams below.
                // Changing a posted field without changing it here, or the reverse, makes the key
                // disagree with the posted values.
                paramsToSign = "to.saleAreaId=" + contractInfo[6] + "&to.saleId=" + contractInfo[8] + "&to.saleManagerId=" + contractInfo[3] + "&to.buyer=" + contractInfo[7] + "&to.amount=" + money + "&to.payMode=" + paymentMode + "&to.consignee=" + receiptStr + "&to.mob=" + phoneStr + "&to.region=" + contractInfo[4] + "&to.address=" + addressStr + "&to.remark=" + remark + itemParams;
                Log.i("TAG", "rawPass===" + paramsToSign);

                try {
                    // The signature is made first and then encrypted, and an exception at either
                    // step, or at the post, is only printed, so nothing is sent and no message is
                    // shown.
                    String sign = RequestSigner.getInstance().sign(paramsToSign);
                    // The key is the encrypted signature of paramsToSign, sent as a one-element array
                    // alongside the fields.
                    String encrypt = RequestSigner.getInstance().encrypt(sign);
                    String url = String.format("https://api.seedshop.example/order/tosavenew.html");
                    String key[] = new String[]{encrypt};
                    // orderParams is a field, so keys from an earlier submit stay in the map and
                    // same-named keys are overwritten.
                    orderParams.put("to.saleAreaId", saleAreaId1);
                    orderParams.put("to.saleId", saleId1);
                    orderParams.put("to.saleManagerId", saleManagerId1);
                    orderParams.put("to.buyer", buyer1);
                    orderParams.put("to.amount", amount1);
                    orderParams.put("to.payMode", payMode1);
                    orderParams.put("to.consignee", consignee1);
                    orderParams.put("to.mob", mob1);
                    orderParams.put("to.region", region1);
                    orderParams.put("to.address", address1);
                    orderParams.put("to.remark", remark2);
                    // The item arrays go in as whole arrays, one posted value per commodity, in
                    // the same order as the item part of the signed string.
                    orderParams.put("itemIds", skuIdArray);
                    orderParams.put("itemUnits", unitArray);
                    orderParams.put("itemQtys", quantityArray);
                    orderParams.put("itemPrices", priceArray);
                    orderParams.put("key", key);
                    Log.i("TAG", "idssz----------" + url);

                    // Code 201 routes the reply to handleSaveResult.
                    new HttpRequestTask(getActivity(), handler).postArrays(orderParams, url, 201, cookie);


                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The save result arrives later through handler as code 201.
                break;
          /*
          返回按钮
           */
            case R.id.all_iv:
                // Going back resets both region labels and then asks the host, through
                // onQuantityChanged(1), to change what is shown.
                firstRegionText.setText("--请选择--");
                secondRegionText.setText("--请选择--");
                listener.onQuantityChanged(1);
                break;
          /*
         区域选择button
          */
            case R.id.add_order3_parent:

                // Opening the first-level picker empties both labels, so the second-level picker
                // stays closed until a first-level pick sets the first label again.
                firstRegionText.setText("");
                secondRegionText.setText("");
                // This starts over from the first level, so the next pick is stored as pickedRegionIds key 1.
                pickIndex = 1;
                parentId = "11";
                // Level 0 is the first two characters of contractInfo[6]. If contractInfo[6] has fewer than two
                // characters, substring throws here.
                pickedRegionIds.put(0, contractInfo[6].substring(0, 2));
                Log.i("TAB", "map2=======" + pickedRegionIds.get(0));
                // The first load uses the level-0 prefix as its parent id, and its children fill
                // the first grid because loadIntoFirstGrid is true at this point.
                loadData(pickedRegionIds.get(0));
                firstRegionLayout.setVisibility(View.VISIBLE);
                secondRegionLayout.setVisibility(View.GONE);

                break;
            case R.id.add_order3_parent1:
                loadIntoFirstGrid = false;
                // The check only tests that the label is non-empty, and the placeholder text set
                // on submit or back also passes it.
                if (!TextUtils.isEmpty(firstRegionText.getText().toString())) {
                    secondRegionText.setText("");
                    parentId = regionId;
                    // pickedRegionIds.get(1) is the id picked in the first grid. Choosing the first level
                    // resets pickIndex to 1, and that pick is stored under index 1.
                    loadData(pickedRegionIds.get(1));
                    secondRegionLayout.setVisibility(View.VISIBLE);
                    firstRegionLayout.setVisibility(View.GONE);

                }

                break;
            default:
                break;
        }
    }

    /**
     * Three exact reply strings are recognised here: "nologin" leads to the session-expired
     * dialog, "error" to an input alert, and the success text to the success handling. Any other
     * reply shows the save-failed alert.
     */
    private void handleSaveResult(String result) {
        // A reply that arrives after the user has left the screen has no host to show it in.
        if (getActivity() == null) {
            return;
        }
        if ("nologin".equals(result)) {
            ExitApplication.getInstance().registerActivity(getActivity());
            SessionHelper.showExpiredDialog(getActivity());
        } else if ("error".equals(result)) {
            AlertHelper alertHelper = new AlertHelper(getActivity());
            alertHelper.setMessage("输入有误，请重新输入！").show();
        } else if ("直采订单保存成功".equals(result)) {
            // Only canal opens the audit screen, passing the cookie along. Both channels then
            // finish the host activity and show the success toast.
            if ("canal".equals(canal)) {
                Intent intent = new Intent(getActivity(), Order_Audit_Canal_Activity.class);
                ExitApplication.getInstance().clearCommodities();
                intent.putExtra("cookie", cookie);
                startActivity(intent);
            }
            getActivity().finish();
            Toast.makeText(getActivity(), "直采订单保存成功", Toast.LENGTH_LONG).show();

        } else {
            AlertHelper alertHelper = new AlertHelper(getActivity());
            alertHelper.setMessage("直采订单保存失败！").show();

        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes regions, which loadData clears and handleRegionList refills. It therefore
        // matches whichever grid was filled last.
        NoCustomer noCustomer = regions.get(position);
        String address = noCustomer.getAddress();
        // regionId keeps the last picked region id. The canal submit passes it as the first element of
        // deliveryInfo.
        regionId = noCustomer.getId();

        // pickIndex counts picks since the last first-level reset, so pickedRegionIds keys 1, 2, ... hold the
        // picked ids in order.
        pickedRegionIds.put(pickIndex, regionId);

        // The counter rises on every pick in either grid, so a second pick without reopening the
        // first-level picker is stored under key 2.
        pickIndex++;

        // The clicked grid is identified by its view id, and each branch writes the picked name to
        // its own label and hides that grid's layout.
        switch (parent.getId()) {
            case R.id.add_order3_gv:
                // Only picks in the first grid are marked as selected in selectionStates.
                selectionStates.put(position, true);
                firstRegionText.setText(address);
                firstRegionLayout.setVisibility(View.GONE);
                break;
            // A second-grid pick changes only the second label and hides the second layout. The
            // first label and selectionStates stay as they were.
            case R.id.add_order3_gv1:
                secondRegionText.setText(address);
                secondRegionLayout.setVisibility(View.GONE);
                break;
        }
    }
}
