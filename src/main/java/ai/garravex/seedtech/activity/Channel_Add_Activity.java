/*
 * Builds a channel authorization: the user picks a channel (buyer) in a picker activity, then
 * picks items in a commodity picker whose choices come back through ExitApplication's shared
 * contract map. Each item can then be opened in Channel_Modify_Activity to edit its SKU prices,
 * quantity and regions. Edits are kept in maps keyed by item id (ischeckSku, sku2modify,
 * skuRegions) and by list position (rightSkuID), and each result rebuilds the list adapter from
 * them. On confirm, once the dates pass the check, submitContract turns all items into one signed
 * GET query whose reply reaches showResult through the handler under code 201. A channel must be
 * chosen before items, because the item picker receives contractId.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.adapter.CommodityContractAdapter;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.bean.CommodityAdd;
import ai.garravex.seedtech.bean.ContractAdd;
import ai.garravex.seedtech.util.DatePickerHelper;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.RequestSigner2;
import ai.garravex.seedtech.util.SessionHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 新建渠道
 */

public class Channel_Add_Activity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String mergedIds;
    private String countsBuffer;
    private String skusJson = "";
    private int selectedPosition = 0;
    private String itemCounts;
    /**
     * startDate and endDate hold the year年month月day日 form used as field hints and as the initial
     * value handed to DatePickerHelper; initViews replaces these defaults with today. regionName
     * and regionId come from the channel picker and are forwarded to the edit screen.
     */
    private String startDate = "2015年1月1日", endDate = "2015年1月1日", requestUrl, skuIds, urlParams, cookie, skuParams, regionName, regionList,
            skuPrices, itemParam, contractIdFormat, regionFormat, regionParam, itemIds, priceKeys, regionId, regionJoined;
    private EditText inputDate, inputDate2, contractNameInput;
    private Button addItemsButton, ok;
    private ArrayList<CommodityAdd> list;
    private ImageView backImage;
    private TextView titleView;
    private String selectedRegions;
    private String[] regionId2;
    private ListView itemListView;
    private boolean isAgo = false;
    private ArrayList<ContractAdd> contracts;
    /**
     * Value 0 means the item still uses the SKU list parsed from its JSON, and 1 means its prices
     * were edited and sku2modify holds the current list; onItemClick and onActivityResult unbox
     * this value, so each listed item needs an entry.
     */
    private Map<String, Integer> ischeckSku = new HashMap<String, Integer>();//判断商品是否修改
    /**
     * onActivityResult assigns ischeckSku itself to this field, so writes through it land in
     * ischeckSku.
     */
    private Map<String, Integer> checkSkuTemp = new HashMap<String, Integer>();
    private Map<String, ArrayList<ContractAdd>> addSkus = new HashMap<String, ArrayList<ContractAdd>>();//本次新加入商品的子商品集合
    /**
     * Buyer id returned by the channel picker as nameid; it is sent as contract.buyer, passed to
     * the item picker, and placed first in the signed text.
     */
    private String contractId;
    /**
     * 列表位置与该商品子商品集合的映射关系
     */
    private HashMap<Integer, ArrayList<ContractAdd>> rightSkuID = new HashMap<Integer, ArrayList<ContractAdd>>();
    /**
     * Keyed by item id. The value is the comma-joined region ids chosen for that item, sent
     * as itemRegions.
     */
    private HashMap<String, String> skuRegions = new HashMap<String, String>();
    /**
     * Holds the SKU list of the item last opened in onItemClick while it was unedited; the request
     * 3 result writes prices into this list in place, relying on onItemClick having set it for the
     * same item.
     */
    private ArrayList<ContractAdd> skus;
    private ArrayList<ContractAdd> addedContracts = new ArrayList<ContractAdd>();
    private String skuKeys;
    private String signBase;
    /**
     * Overwritten with the counts extra returned by the edit screen before being stored on the
     * item.
     */
    private String itemCountPosition = "100";//存储商品数量（默认100）
    private Map<String, ArrayList<ContractAdd>> sku2modify = new HashMap<String, ArrayList<ContractAdd>>();//各商品的子商品集合（含修改后的价格）
    /**
     * 201 is the code submitContract passes to HttpRequestTask, so only the save reply reaches
     * showResult.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 201) {
                String result = (String) msg.obj;
                showResult(result);
            }
        }
    };

    /**
     * Matches the reply text exactly; any text other than these five is ignored with no feedback.
     * Only a success reply closes the screen, and nologin registers this activity with
     * ExitApplication before the expiry dialog is shown.
     */
    private void showResult(String result) {
        if ("nologin".equals(result)) {
            ExitApplication.getInstance().registerActivity(this);
            SessionHelper.showExpiredDialog(this);
        } else if ("error".equals(result)) {
            Toast.makeText(Channel_Add_Activity.this,
                    "非法访问", Toast.LENGTH_SHORT).show();
        } else if ("操作成功".equals(result)) {
            Toast.makeText(Channel_Add_Activity.this,
                    "操作成功", Toast.LENGTH_SHORT).show();
            finish();
        } else if ("操作失败".equals(result)) {
            Toast.makeText(Channel_Add_Activity.this,
                    "操作失败", Toast.LENGTH_SHORT).show();
        } else if ("请至少选择添加一件商品".equals(result)) {
            Toast.makeText(Channel_Add_Activity.this,
                    "请至少选择添加一件商品", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_add);
        initViews();
    }

    private void initViews() {
        list = new ArrayList<>();
        skus = new ArrayList<>();
        // 系统日期获取
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date();//获取当前时间
        // 打印系统日期
        Log.i("系统日期------------------------", formatter.format(curDate));
        // Today's yyyy-MM-dd text split on dashes gives year, month and day, which are rejoined
        // with 年, 月 and 日 so that both hints and both pickers start at today.
        String date[] = formatter.format(new Date()).toString().split("-");
        startDate = date[0] + "年" + date[1] + "月" + date[2] + "日";
        endDate = date[0] + "年" + date[1] + "月" + date[2] + "日";
        inputDate = (EditText) findViewById(R.id.inputDate);
        inputDate2 = (EditText) findViewById(R.id.inputDate2);
        contractNameInput = (EditText) findViewById(R.id.add_contract_name);
        addItemsButton = (Button) findViewById(R.id.add_contract_btn1);
        ok = (Button) findViewById(R.id.channel_add_ok);
        itemListView = (ListView) findViewById(R.id.channel_add_lv);
        titleView = (TextView) findViewById(R.id.all_tv);
        titleView.setText("新增授权");
        backImage = (ImageView) findViewById(R.id.all_iv);
        // The session cookie from the caller is forwarded to every picker and to the save request.
        cookie = getIntent().getStringExtra("cookie");
        inputDate.setHint(startDate);
        inputDate2.setHint(endDate);

        addItemsButton.setOnClickListener(this);
        inputDate.setOnClickListener(this);
        ok.setOnClickListener(this);
        contractNameInput.setOnClickListener(this);
        backImage.setOnClickListener(this);
        inputDate2.setOnClickListener(this);
        itemListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_iv:
                finish();
                break;
            case R.id.add_contract_name:

                // Choosing a channel again empties the item list and binds a fresh adapter, since
                // items picked for the previous channel no longer apply; the picker's reply is
                // handled under request code 2.
                if (contracts != null) {
                    contracts.clear();
                    CommodityContractAdapter ad = new CommodityContractAdapter();
                    ad.setData(contracts, list, rightSkuID);
                    itemListView.setAdapter(ad);
                } else {
                    contracts = new ArrayList<ContractAdd>();
                }
                Intent add_contract_intent = new Intent(this,
                        Contract_sosh_Activity.class);
                add_contract_intent.putExtra("cookie", cookie);
                startActivityForResult(add_contract_intent, 2);
                break;
            case R.id.add_contract_btn1:
                if (contracts != null) {
                    contracts.clear();
                }
                // Items can only be picked after a channel has filled the name field, because
                // contractId is sent to the picker as nameid; the picked items come back under
                // request code 1.
                if (!TextUtils.isEmpty(contractNameInput.getText().toString()
                        .trim())) {
                    Intent intent = new Intent(this, CommodityActivity.class);
                    intent.putExtra("UI", "contract");
                    intent.putExtra("nameid", contractId);
                    intent.putExtra("cookie", cookie);
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(this, "必须添加渠道商！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.inputDate:
                // If the field already holds a picked yyyy-MM-dd date, it is converted to 年月日 form
                // so the picker reopens on it; otherwise the previous startDate, initially today,
                // is used.
                String dateString = inputDate.getText().toString().trim();
                String dateParts[] = dateString.split("-");
                if (dateParts.length == 3) {
                    startDate = dateParts[0] + "年" + dateParts[1] + "月" + dateParts[2] + "日";
                }
                DatePickerHelper datePicker = new DatePickerHelper(
                        this, startDate);
                datePicker.showDialog(inputDate);
                break;
            case R.id.inputDate2:
                // Same conversion for the end date, so the picker reopens on the chosen end date.
                String dateString2 = inputDate2.getText().toString().trim();
                String dateParts2[] = dateString2.split("-");
                if (dateParts2.length == 3) {
                    endDate = dateParts2[0] + "年" + dateParts2[1] + "月" + dateParts2[2] + "日";
                    Log.i("", "");
                }
                DatePickerHelper datePicker2 = new DatePickerHelper(
                        this, endDate);
                datePicker2.showDialog(inputDate2);
                break;
            case R.id.channel_add_ok:
                // s is the end date text and s1 the start date text.
                String s = inputDate2.getText().toString();
                String s1 = inputDate.getText().toString();
                if (!s.equals("") && !s1.equals("")) {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        Date d1 = null;
                        Date d2 = null;
                        try {
                            d1 = df.parse(s1);
                            d2 = df.parse(s);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // A date that fails to parse is left null and treated like an end before
                        // the start; equal dates pass because before is strict.
                        if (d1 == null || d2 == null || d2.before(d1)) {
                            new AlertHelper(Channel_Add_Activity.this)
                                    .setMessage("开始和结束日期不合理,请重新输入")
                                    .setTitle("输入格式有误").show();
                            return;
                        }
                        if (TextUtils.isEmpty(s1) || TextUtils.isEmpty(s)) {
                            new AlertHelper(Channel_Add_Activity.this)
                                    .setTitle("时间不能为空").show();
                            break;
                        } else {

                            // With no items picked yet, an empty list is created, so
                            // submitContract sends only the buyer, the dates and the key.
                            if (contracts == null) {
                                contracts = new ArrayList<ContractAdd>();
                                submitContract();
                            } else {
                                submitContract();
                            }
                        }
                    } catch (android.net.ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    new AlertHelper(this).setTitle("时间不允许为空").show();
                }
                break;
            default:
                break;
        }

    }

    /**
     * For each item in list order, this method appends itemIds, itemQtys, itemRegions, skuIds and
     * skuPrices pairs to urlParams. In parallel it concatenates the same values without separators
     * into the text that is signed. The totals are reset first so that a repeated tap does not
     * append to the previous attempt.
     */
    private void submitContract() {
        urlParams = "";
        countsBuffer = "";
        itemIds = "";
        itemCounts = "";
        regionList = "";
        skuKeys = "";
        priceKeys = "";
        mergedIds = "";
        for (int i = 0; i < contracts.size(); i++) {
            requestUrl = "itemIds=%s&itemQtys=%s&";
            ContractAdd contract = contracts.get(i);
            String itemId = contract.getId();
            // Local list parsed from the item's JSON, used when no list is stored for this
            // position in rightSkuID.
            List<ContractAdd> skus = JSON.parseArray(contract.getSkus(), ContractAdd.class);
            skuParams = "";
            skuIds = "";
            skuPrices = "";
            regionJoined = "";
            contractIdFormat = "skuIds=%s&skuPrices=%s&";
            regionFormat = "itemRegions=%s&";

            // Region text is looked up by item id. Items never edited send an empty
            // itemRegions.
            if (skuRegions.size() != 0) {
                if (skuRegions.containsKey(contract.getId())) {
                    regionJoined = skuRegions.get(contract.getId());
                }
                regionParam = String.format(regionFormat, regionJoined);
            } else {
                regionParam = String.format(regionFormat,
                        "");
            }

            // rightSkuID is keyed by list position i, so it must match the current order of
            // contracts; when it has an entry for i, that list, with any edited prices, wins over
            // the JSON.
            if (rightSkuID.size() != 0) {
                if (rightSkuID.containsKey(i)) {
                    ArrayList<ContractAdd> skus2 = rightSkuID.get(i);
                    for (int z = 0; z < skus2.size(); z++) {
                        ContractAdd skusContract = skus2.get(z);
                        // Ids and prices are prepended with a trailing comma, so SKUs A then B
                        // give B,A, and the prices follow the same reversed order. A SKU whose
                        // promotion price is the text 0 sends its wholesale price; any other SKU
                        // sends its promotion price.
                        skuIds = skusContract.getId() + "," + skuIds;
                        if ("0".equals(skusContract.getWholesalePromotionPrice())) {
                            skuPrices = skusContract.getWholesalePrice() + "," + skuPrices;
                        } else {
                            skuPrices = skusContract.getWholesalePromotionPrice() + "," + skuPrices;
                        }
                    }
                } else {
                    for (int j = 0; j < skus.size(); j++) {
                        ContractAdd skusContract = skus.get(j);
                        skuIds = skusContract.getId() + "," + skuIds;
                        if ("0".equals(skusContract.getWholesalePromotionPrice())) {
                            skuPrices = skusContract.getWholesalePrice() + "," + skuPrices;
                        } else {
                            skuPrices = skusContract.getWholesalePromotionPrice() + "," + skuPrices;
                        }
                    }
                }
                skuParams = String.format(contractIdFormat, skuIds,
                        skuPrices);
            } else {
                for (int j = 0; j < skus.size(); j++) {
                    ContractAdd skusContract = skus.get(j);
                    skuIds = skusContract.getId() + "," + skuIds;
                    if ("0".equals(skusContract.getWholesalePromotionPrice())) {
                        skuPrices = skusContract.getWholesalePrice() + "," + skuPrices;
                    } else {
                        skuPrices = skusContract.getWholesalePromotionPrice() + "," + skuPrices;
                    }
                }
                skuParams = String.format(contractIdFormat, skuIds,
                        skuPrices);
            }

            // These concatenations have no separators between items; the signed text is all item
            // ids, then all counts, regions, SKU ids and prices, each group joined across items.
            itemIds = itemIds + itemId;

            regionList = regionList + regionJoined;
            skuKeys = skuKeys + skuIds;
            priceKeys = priceKeys + skuPrices;
            itemCounts = itemCounts + contract.getCouns();
            itemParam = String.format(requestUrl, itemId,
                    contract.getCouns());
            urlParams = urlParams + itemParam + regionParam + skuParams;

        }

        Log.i("TAG", "urlss====" + urlParams);
        signBase = itemIds + itemCounts + regionList + skuKeys + priceKeys;
        Log.i("TAG", "keys====" + signBase);
        // The signature covers contractId, the two date texts and signBase in that order, so any
        // change to the query values must change this text in step.
        String key = RequestSigner2.convert(contractId + inputDate.getText().toString() + inputDate2.getText().toString() + signBase,
                "YOUR_SIGN_KEY");

        // The three placeholders in this prefix are filled by the format call below with
        // contractId and the two dates; urlParams is already formatted, and key comes last.
        requestUrl = "https://api.shop.example/channel/contractsave.html?contract.buyer=%s&contract.startDate=%s&contract.endDate=%s&"
                + urlParams + "key=" + key;

        requestUrl = String.format(requestUrl, contractId,
                inputDate.getText().toString(), inputDate2.getText()
                        .toString());
        Log.i("TAG", "url=====" + requestUrl);
        // Code 201 is the value the handler checks before calling showResult.
        new HttpRequestTask(this, handler).get(requestUrl, 201,
                cookie);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2 is the channel picker, which supplies the channel name, its id as nameid, and
        // its region name and id.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            String name = data.getStringExtra("name");
            contractId = data.getStringExtra("nameid");
            regionName = data.getStringExtra("regionName");
            regionId = data.getStringExtra("region");
            contractNameInput.setText(name);
            // Selections held by ExitApplication belong to the previous channel, so they are
            // cleared, and so are the regions chosen for its items.
            ExitApplication.getInstance().clearContracts();
            skuRegions.clear();
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            // Request 1 rebuilds the item list from ExitApplication's map, so list order is the
            // map's iteration order and positions may differ from earlier rounds.
            Map<String, ContractAdd> map = ExitApplication.getInstance().getContracts();
            Iterator iterator = map.keySet().iterator();
            contracts = new ArrayList<>();
            while (iterator.hasNext()) {
                Object key = iterator.next();
                ContractAdd contract = map.get(key);
                contracts.add(contract);
            }

            //  若修改过,则用修改的商品的集合作为源进行初始化
            addSkus.clear();
            // The same map object is assigned, so puts through checkSkuTemp go straight into
            // ischeckSku and the copy loop below writes each entry back onto itself.
            checkSkuTemp = ischeckSku;
            Set<String> modifiedIds = sku2modify.keySet();
            for (int i = 0; i < contracts.size(); i++) {
                ContractAdd contract = contracts.get(i);
                addedContracts.add(contract);
                String id = contract.getId();
                skus = (ArrayList<ContractAdd>) JSON.parseArray(contract.getSkus(), ContractAdd.class);
                // When no item has been edited yet, every item is flagged 0 and addSkus stays
                // empty. Otherwise items already in sku2modify keep their flag and list, and only
                // newly seen items get flag 0 and their parsed SKUs.
                if (sku2modify.size() == 0) {
                    checkSkuTemp.put(id, 0);
                } else {
                    boolean isModified = false;
                    for (String modifiedId : modifiedIds) {
                        if (id.equals(modifiedId)) {
                            isModified = true;
                        }
                    }
                    if (isModified) {
                        // 若该商品修改过,则不用特殊初始化单独赋值添加
                    } else {
                        addSkus.put(id, skus);
                        checkSkuTemp.put(id, 0);
                    }
                }
            }


            // Newly seen items enter sku2modify with their original SKU lists, so later lookups by
            // id find a list for them.
            for (String key : addSkus.keySet()) {
                sku2modify.put(key, addSkus.get(key));
            }

            for (String key : checkSkuTemp.keySet()) {
                ischeckSku.put(key, checkSkuTemp.get(key));
            }

            // Position i is mapped to a fresh parse for unedited items and to the stored list
            // otherwise; the adapter reads rightSkuID by position.
            for (int i = 0; i < contracts.size(); i++) {
                skus = (ArrayList<ContractAdd>) JSON.parseArray(contracts.get(i).getSkus(), ContractAdd.class);
                if (ischeckSku.get(contracts.get(i).getId()) == 0) {
                    rightSkuID.put(i, skus);
                } else {
                    ArrayList<ContractAdd> skuss = sku2modify.get(contracts.get(i).getId());
                    rightSkuID.put(i, skuss);
                }
            }
            CommodityContractAdapter ad = new CommodityContractAdapter();
            ad.setData(contracts, list, rightSkuID);
            itemListView.setAdapter(ad);

        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            // Request 3 is the edit screen for the item at selectedPosition. A delete removes that
            // item from ExitApplication and rebuilds the list with the same steps as request 1,
            // then returns without reading prices.
            String delete = data.getStringExtra("delete");
            if ("delete".equals(delete)) {
                String id = contracts.get(selectedPosition).getId();
                ExitApplication.getInstance().removeContract(id);
                contracts.clear();
                Map<String, ContractAdd> map = ExitApplication.getInstance().getContracts();
                for (Iterator iterator = map.keySet().iterator(); iterator.hasNext(); ) {

                    Object key = iterator.next();
                    ContractAdd contract = map.get(key);
                    contracts.add(contract);
                }

                // 若商品修改过,则用修改的商品的Map作为源进行初始化
                addSkus.clear();
                checkSkuTemp = ischeckSku;
                Set<String> modifiedIds = sku2modify.keySet();
                for (int i = 0; i < contracts.size(); i++) {
                    ContractAdd contract = contracts.get(i);
                    addedContracts.add(contract);
                    String itemId = contract.getId();
                    skus = (ArrayList<ContractAdd>) JSON.parseArray(contract.getSkus(), ContractAdd.class);
                    if (sku2modify.size() == 0) {
                        checkSkuTemp.put(itemId, 0);
                    } else {
                        boolean isModified = false;
                        for (String modifiedId : modifiedIds) {
                            if (itemId.equals(modifiedId)) {
                                isModified = true;
                            }
                        }
                        if (isModified) {
                            // 若该商品修改过,则不用特殊初始化单独赋值添加
                        } else {
                            addSkus.put(itemId, skus);
                            checkSkuTemp.put(itemId, 0);
                        }
                    }
                }

                for (String key : addSkus.keySet()) {
                    sku2modify.put(key, addSkus.get(key));
                }

                for (String key : checkSkuTemp.keySet()) {
                    ischeckSku.put(key, checkSkuTemp.get(key));
                }

                for (int i = 0; i < contracts.size(); i++) {
                    skus = (ArrayList<ContractAdd>) JSON.parseArray(contracts.get(i).getSkus(), ContractAdd.class);
                    if (ischeckSku.get(contracts.get(i).getId()) == 0) {
                        rightSkuID.put(i, skus);
                    } else {
                        ArrayList<ContractAdd> skuss = sku2modify.get(contracts.get(i).getId());
                        rightSkuID.put(i, skuss);
                    }
                }
                CommodityContractAdapter ad = new CommodityContractAdapter();
                ad.setData(contracts, list, rightSkuID);
                itemListView.setAdapter(ad);
                return;
            }
            selectedRegions = "";
            // price holds one value per SKU, and the loops below apply price[i] to SKU i, so the
            // edit screen must return prices in the order of the list it received.
            String[] price = data.getStringArrayExtra("map");
            regionId2 = data.getStringArrayExtra("regionId");
            itemCountPosition = data.getStringExtra("counts");
            contracts.get(selectedPosition).setCouns(itemCountPosition);

            // Region ids are prepended with a trailing comma, so 3 then 7 become 7,3,; the result
            // replaces any regions stored for this item.
            for (int i = 0; i < regionId2.length; i++) {
                selectedRegions = regionId2[i] + "," + selectedRegions;
                Log.i("TAG", "regionId==" + selectedRegions);
            }
            ContractAdd contract = contracts.get(selectedPosition);
            skuRegions.put(contract.getId(), selectedRegions);
            // An unedited item (flag 0) has its prices written into skus, the list onItemClick
            // parsed when opening it; an edited item updates its list in sku2modify. Either way
            // the item becomes flag 1, and its position in rightSkuID points at the updated list.
            if (ischeckSku.get(contract.getId()) == 0) {
                // 对skus里的原始价格集合（记录分销商商品价格和平台设置的价格），根据前端传回的价格进行修改
                for (int i = 0; i < price.length; i++) {
                    // Inside this loop, contracts names the SKU and hides the item list. The new
                    // price goes to the wholesale price when the promotion price is 0 and to the
                    // promotion price otherwise, which is the same field submitContract reads.
                    ContractAdd contracts = skus.get(i);
                    if ("0".equals(contracts.getWholesalePromotionPrice())) {
                        contracts.setWholesalePrice(price[i]);
                    } else {
                        contracts.setWholesalePromotionPrice(price[i]);
                    }
                }

                CommodityContractAdapter ad = new CommodityContractAdapter();
                sku2modify.put(contracts.get(selectedPosition).getId(), skus);
                ischeckSku.put(contracts.get(selectedPosition).getId(), 1);
                rightSkuID.put(selectedPosition, skus);
                ad.setData(contracts, list, rightSkuID);
                itemListView.setAdapter(ad);
            } else {
                ArrayList<ContractAdd> skuss = sku2modify.get(contract.getId());
                for (int i = 0; i < price.length; i++) {
                    ContractAdd skusContract = skuss.get(i);
                    if ("0".equals(skusContract.getWholesalePromotionPrice())) {
                        skusContract.setWholesalePrice(price[i]);
                    } else {
                        skusContract.setWholesalePromotionPrice(price[i]);
                    }
                }

                CommodityContractAdapter ad = new CommodityContractAdapter();
                sku2modify.put(contracts.get(selectedPosition).getId(), skuss);
                ischeckSku.put(contracts.get(selectedPosition).getId(), 1);
                rightSkuID.put(selectedPosition, skuss);
                ad.setData(contracts, list, rightSkuID);
                itemListView.setAdapter(ad);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Saved so the request 3 result knows which item was edited or deleted.
        selectedPosition = position;
        Intent intent = new Intent(this, Channel_Modify_Activity.class);
        ContractAdd contract = contracts.get(position);
        String skuname = contract.getItemname();
        skusJson = contract.getSkus();
        // Unedited items get a fresh parse of their JSON, which is also kept in skus for the
        // result; edited items get their list from sku2modify so earlier price changes show.
        if (ischeckSku.get(contract.getId()) == 0) {
            skus = (ArrayList<ContractAdd>) JSON.parseArray(skusJson, ContractAdd.class);
            intent.putParcelableArrayListExtra("suks", skus);
        } else {
            intent.putParcelableArrayListExtra("suks", sku2modify.get(contract.getId()));
        }

        intent.putExtra("skuname", skuname);
        intent.putExtra("cookie", cookie);
        // Region name and id come from the chosen channel, not from the item.
        intent.putExtra("regionName", regionName);
        intent.putExtra("region", regionId);
        intent.putExtra("itemid", contract.getId());
        intent.putExtra("counts", contract.getCouns());

        startActivityForResult(intent, 3);
    }
}
