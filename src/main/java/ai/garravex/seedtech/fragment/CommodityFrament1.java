/*
 * Shows a grid of contract items, order items or a paged commodity list, chosen by the "UI"
 * argument, and lets the user select entries or open a commodity's details. onCreate copies the
 * arguments into fields, and onCreateView starts the first load through loadPage. loadPage signs
 * the request values with RequestSigner and posts them with HttpRequestTask, which reports back to
 * handler under what 201. handleResponse parses the reply into a fetched* buffer, and refreshList
 * merges that buffer into the displayed list and its adapter. checkStates is the same map instance
 * the adapters are given, so each toggle in onItemClick is visible to them; selections are also
 * registered with ExitApplication.
 */
package ai.garravex.seedtech.fragment;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.activity.DetailsActivity;
import ai.garravex.seedtech.activity.ExitApplication;
import ai.garravex.seedtech.adapter.CommodityItemAdapter;
import ai.garravex.seedtech.adapter.ContractSelectAdapter;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.bean.Commodity;
import ai.garravex.seedtech.bean.CommodityAdd;
import ai.garravex.seedtech.bean.ContractAdd;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.RequestSigner;
import ai.garravex.seedtech.util.SessionHelper;

import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.GridView;
import android.widget.ImageView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品的界面
 */
public class CommodityFrament1 extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * The one grid for every mode; refreshList sets its adapter again after each load.
	 */
	private GridView gridView;

	/**
	 * Created on the first refreshList in order or commodity mode; being null is how refreshList
	 * tells a first load from a later one.
	 */
	private CommodityItemAdapter productAdapter;

	/**
	 * Created on the first contract-mode refreshList; onItemClick pushes checkStates into it after
	 * each toggle.
	 */
	private ContractSelectAdapter contractAdapter;

	/**
	 * 订单
	 */
	private List<CommodityAdd> commodityAdds;

	/**
	 * 商品
	 */
	private List<Commodity> commodityList;

	/**
	 * 合同
	 */
	private List<ContractAdd> contractList;

	/**
	 * Sent as "result", "item.categoryId" or "item.companyCategoryId", depending on the branch
	 * loadPage takes.
	 */
	private String idList;

	/**
	 * Holds only the latest commodity reply; refreshList copies it into commodityList.
	 */
	private List<Commodity> fetchedCommodities;

	/**
	 * orderAdd
	 */
	private List<CommodityAdd> fetchedOrders;

	/**
	 * contractAdd
	 */
	private List<ContractAdd> fetchedContracts;

	/**
	 * 合同
	 */
	private Map<ContractAdd, ContractAdd> selectedContracts;

	/**
	 * 订单
	 */
	private Map<CommodityAdd, CommodityAdd> selectedAdds;

	private ArrayList<String> titles;

	/**
	 * Compared with count in loadPage. Without arguments both are 0, so they count as equal.
	 */
	private int index;

	/**
	 * Replaced on every load; the same task is also passed to the CommodityItemAdapter
	 * constructor.
	 */
	private HttpRequestTask requestTask;

	private String[] id;

	private String id2;

	private int count;

	/**
	 * Reset to 1 in onCreateView; sent as "pageNum" only for the commodity list.
	 */
	private int pageNum = 1;

	/**
	 * Maps grid position to checked. handleResponse resets positions 0..n-1 to false after each
	 * reply, and onItemClick flips them.
	 */
	private Map<Integer, Boolean> checkStates = new HashMap<Integer, Boolean>();

	/**
	 * Built with the no-argument Handler, so messages run on the looper of the thread that creates
	 * the fragment, and the views are updated there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// what 201 carries the reply body as a String in obj.
			case 201:
				String json = (String) msg.obj;
				Log.i("TAG", "json=" + json);
				handleResponse(json);
				break;

			// what 202 carries a Bitmap in obj, and the image URL under "url" in the data bundle.
			case 202:
				String url = msg.getData().getString("url");

				Bitmap bitmap = (Bitmap) msg.obj;
				setTaggedImage(url, bitmap);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Defaults to true and keeps that value when there are no arguments; the bundle key is read as
	 * "fristInto".
	 */
	private boolean firstInto = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Fields fall back to "" or 0 only when the whole bundle is absent; a missing key in a
		// present bundle gives null from getString.
		Bundle arguments = getArguments();// 获得个人的订单,商品，合同的集合
		idList = arguments != null ? arguments.getString("idList") : "";
		cookie = arguments != null ? arguments.getString("cookie") : "";
		uiType = arguments != null ? arguments.getString("UI") : "";
		canal = arguments != null ? arguments.getString("canal") : "";
		nameId = arguments != null ? arguments.getString("nameid") : "";
		commodityName = arguments != null ? arguments.getString("name") : "";
		region = arguments != null ? arguments.getString("region") : "";
		index = arguments != null ? arguments.getInt("i") : 0;
		titles = arguments != null ? arguments.getStringArrayList("titleList") : null;

		firstInto = arguments != null ? arguments.getBoolean("fristInto") : firstInto;
		id = arguments != null ? arguments.getStringArray("id") : null;
		count = arguments != null ? arguments.getInt("count") : 0;
		if ("".equals(id)) {
			id2 = id[5];
			Log.i("TAG", "id[1]----------" + id[1]);
			Log.i("TAG", "id[2]----------" + id[2]);
			Log.i("TAG", "id[3]----------" + id[3]); 
			Log.i("TAG", "id[4]----------" + id[4]);
			Log.i("TAG", "id[5]----------" + id[5]);

		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		View contentView = layoutInflater.inflate(R.layout.commodityframent1, null);
		gridView = (GridView) contentView.findViewById(R.id.commodity_gridv);
		// Fresh lists each time the view is built, so refreshList starts merging into empty lists.
		commodityList = new ArrayList<Commodity>();
		contractList = new ArrayList<ContractAdd>();
		commodityAdds = new ArrayList<CommodityAdd>();
		pageNum = 1;
		// loadPage can throw from the signer; the exception is only logged and the grid stays
		// empty.
		try {
			loadPage(pageNum);
		} catch (Exception e) {
			e.printStackTrace();
		}
		gridView.setOnItemClickListener(this);
		return contentView;
	}

	/**
	 * Sent with every request and passed on to DetailsActivity.
	 */
	private String cookie;

	/**
	 * "contract" or "order" selects those modes; any other value, including null, selects the
	 * commodity list.
	 */
	private String uiType;// ui界面，区别是从哪个模块跳过来的

	/**
	 * The value "canal" selects the channel-order endpoint, which also sends region.
	 */
	private String canal;

	private String commodityName;

	private String nameId;

	/**
	 * The filtered and URL-encoded form of commodityName that goes into "item.name".
	 */
	private String encodedName;

	private String region;

	/**
	 * One map is reused across loads: put replaces a key already present, and keys from earlier
	 * calls stay in the map.
	 */
	private Map<String, String> requestParams = new HashMap<String, String>();

	/**
	 * Picks the endpoint from uiType, canal and whether index equals count. The selection maps and the
	 * fetchedContracts buffer are replaced on every call, so selections from an earlier load are dropped.
	 */
	private void loadPage(int pageNum) throws Exception {

		selectedContracts = new HashMap<ContractAdd, ContractAdd>();

		selectedAdds = new HashMap<CommodityAdd, CommodityAdd>();

		fetchedContracts = new ArrayList<ContractAdd>();

		// Only the commodity-list branch differs between the two halves: it filters by name when
		// index equals count, and by company category otherwise. The contract and order branches
		// are the same in both halves.
		if (index == count) {
			if ("contract".equals(uiType)) {
				// 合同
				String parameterString = RequestSigner.getInstance().sign("contract.buyer=" + nameId + "&result=" + idList);

				// The signed text is built from the same values put into requestParams below, and
				// the encrypted result goes out as "key". Change both together.
				String signatureString = RequestSigner.getInstance().encrypt(parameterString);
				String requestUrl = String.format("https://shop.example/channel/contractselectitemforaddcc.html");
				Log.i("TAG", "url=" + requestUrl);
				requestParams.put("contract.buyer", nameId);

				requestParams.put("result", idList);

				requestParams.put("key", signatureString);
				// Each load gets a new task bound to handler, so the reply arrives as what 201.
				requestTask = new HttpRequestTask(getActivity(),
						handler);
				requestTask.post(requestParams, requestUrl, 201, cookie);

			} else if ("order".equals(uiType)) {
				// 订单
				if ("canal".equals(canal)) {
					// 渠道订单
					String parameterString = RequestSigner.getInstance().sign(
							"tempint=" + nameId + "&item.categoryId=" + idList + "&region=" + region);

					// Only the channel-order request adds region, both to the signed text and to
					// the parameters.
					String signatureString = RequestSigner.getInstance().encrypt(parameterString);
					String requestUrl = String.format("https://shop.example/item/itemselectforaddco.html");
					Log.i("TAG", "url=" + requestUrl);
					requestParams.put("tempint", nameId);

					requestParams.put("item.categoryId", idList);
					requestParams.put("region", region);
					requestParams.put("key", signatureString);
					requestTask = new HttpRequestTask(getActivity(),
							handler);
					requestTask.post(requestParams, requestUrl, 201, cookie);

				} else {
					// 合同

					String parameterString = RequestSigner.getInstance().sign(
							"tempint=" + nameId + "&item.categoryId=" + idList);

					String signatureString = RequestSigner.getInstance().encrypt(parameterString);
					// The non-channel order request signs and sends only tempint and
					// item.categoryId.
					String requestUrl = String.format("https://shop.example/item/itemselectforaddto.html");
					Log.i("TAG", "url=" + requestUrl);
					requestParams.put("tempint", nameId);

					requestParams.put("item.categoryId", idList);
					requestParams.put("key", signatureString);
					requestTask = new HttpRequestTask(getActivity(),
							handler);
					requestTask.post(requestParams, requestUrl, 201, cookie);

				}
			} else {
				// 商品的列表
				if (!TextUtils.isEmpty(commodityName)) {

					// The signed text uses commodityName as is, while the request carries the
					// filtered and encoded form.
					encodedName = encodeName(commodityName);
				} else {
					// TextUtils.isEmpty is true for null as well, so a null name becomes "".
					// Otherwise the concatenation would sign the text "item.name=null".
					commodityName = "";
					encodedName = encodeName(commodityName);
				}
				String parameterString = RequestSigner.getInstance().sign(
						"item.name=" + commodityName + "&pageNum=" + pageNum);

				String signatureString = RequestSigner.getInstance().encrypt(parameterString);
				String requestUrl = String.format("https://shop.example/item/itemlist.html");
				requestParams.put("item.name", encodedName);
				// pageNum goes out as decimal text, e.g. 1 becomes "1".
				requestParams.put("pageNum", pageNum + "");
				requestParams.put("key", signatureString);
				requestTask = new HttpRequestTask(getActivity(),
						handler);
				requestTask.post(requestParams, requestUrl, 201, cookie);
			}
		} else {
			if ("contract".equals(uiType)) {
				// 合同
				String parameterString = RequestSigner.getInstance().sign("contract.buyer=" + nameId + "&result=" + idList);

				String signatureString = RequestSigner.getInstance().encrypt(parameterString);
				String requestUrl = String.format("https://shop.example/channel/contractselectitemforaddcc.html");
				Log.i("TAG", "url=" + requestUrl);
				requestParams.put("contract.buyer", nameId);

				requestParams.put("result", idList);

				requestParams.put("key", signatureString);
				requestTask = new HttpRequestTask(getActivity(),
						handler);
				requestTask.post(requestParams, requestUrl, 201, cookie);

			} else if ("order".equals(uiType)) {
				// 订单
				if ("canal".equals(canal)) {
					// 渠道订单
					String parameterString = RequestSigner.getInstance().sign(
							"tempint=" + nameId + "&item.categoryId=" + idList + "&region=" + region);

					String signatureString = RequestSigner.getInstance().encrypt(parameterString);
					String requestUrl = String.format("https://shop.example/item/itemselectforaddco.html");
					Log.i("TAG", "url=" + requestUrl);
					requestParams.put("tempint", nameId);

					requestParams.put("item.categoryId", idList);
					requestParams.put("region", region);
					requestParams.put("key", signatureString);
					requestTask = new HttpRequestTask(getActivity(),
							handler);
					requestTask.post(requestParams, requestUrl, 201, cookie);

				} else {
					// 合同

					String parameterString = RequestSigner.getInstance().sign(
							"tempint=" + nameId + "&item.categoryId=" + idList);

					String signatureString = RequestSigner.getInstance().encrypt(parameterString);
					String requestUrl = String.format("https://shop.example/item/itemselectforaddto.html");
					Log.i("TAG", "url=" + requestUrl);
					requestParams.put("tempint", nameId);

					requestParams.put("item.categoryId", idList);
					requestParams.put("key", signatureString);
					requestTask = new HttpRequestTask(getActivity(),
							handler);
					requestTask.post(requestParams, requestUrl, 201, cookie);

				}
			} else {
				// 商品的列表
				String parameterString = RequestSigner.getInstance().sign(
						"item.companyCategoryId=" + idList + "&pageNum=" + pageNum);

				String signatureString = RequestSigner.getInstance().encrypt(parameterString);
				String requestUrl = String.format("https://shop.example/item/itemlist.html");
				// The category-based list sends idList as it is, with no filtering.
				requestParams.put("item.companyCategoryId", idList);
				requestParams.put("pageNum", pageNum + "");
				requestParams.put("key", signatureString);
				requestTask = new HttpRequestTask(getActivity(),
						handler);
				requestTask.post(requestParams, requestUrl, 201, cookie);
			}
		}
	}

	private boolean isContract = false;

	// 处理服务器返回的数据
	private void handleResponse(String json) {

		// The server reports status as bare strings ("nologin", "403", "error"). Any other body is
		// parsed as JSON in the shape that matches uiType.
		if ("nologin".equals(json)) {

			// The current activity is registered with ExitApplication before the session-expired
			// dialog is shown.
			ExitApplication.getInstance().registerActivity(getActivity());

			SessionHelper.showExpiredDialog(getActivity());
		} else if ("403".equals(json)) {

			new AlertHelper(getActivity()).setMessage("对不起，您没有权限！").show();

		} else if ("error".equals(json)) {

			new AlertHelper(getActivity()).setMessage("输入有误，请重新输入！").show();

		} else {

			if ("contract".equals(uiType)) {

				// 合同
				try {
					// Contract replies are a bare JSON array. An element missing id, itemname,
					// region or skus throws, and the elements parsed before it stay in
					// fetchedContracts.
					JSONArray array = new JSONArray(json);

					int size = array.length();

					for (int i = 0; i < size; i++) {

						JSONObject object = array.getJSONObject(i);

						String id = object.getString("id");

						String itemname = object.getString("itemname");

						String region = object.getString("region");

						JSONArray skus = object.getJSONArray("skus");

						ContractAdd contract = new ContractAdd();
						contract.setId(id);
						contract.setItemname(itemname);
						contract.setRegion(region);
						// skus is kept as JSON text; refreshList drops any entry whose text is
						// exactly "[]".
						contract.setSkus(skus.toString());
						fetchedContracts.add(contract);
					}
					// Only indices below the new count are reset; entries for higher positions
					// from earlier loads keep their values.
					for (int j = 0; j < fetchedContracts.size(); j++) {
						checkStates.put(j, false);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if ("order".equals(uiType)) {
				// 订单
				fetchedOrders = com.alibaba.fastjson.JSON.parseArray(json, CommodityAdd.class);

				for (int i = 0; i < fetchedOrders.size(); i++) {
					checkStates.put(i, false);
				}

			} else {
				try {
					// 商品
					JSONObject jsonObject = new JSONObject(json);

					// Commodity replies have the shape {"items":{"list":[...]}}; the inner list is
					// turned back into text and handed to fastjson.
					json = jsonObject.getJSONObject("items").getJSONArray("list").toString();

					fetchedCommodities = com.alibaba.fastjson.JSON.parseArray(json, Commodity.class);

				} catch (JSONException e) {
					// After a JSONException, fetchedCommodities keeps its previous value.
					e.printStackTrace();
				}

			}

			// Runs after any parse, including one cut short by a JSONException, using whatever the
			// buffers hold.
			refreshList();
		}
	}

	private void refreshList() {
		if ("contract".equals(uiType)) {
			if (contractAdapter == null) {// 合同的适配器
				contractAdapter = new ContractSelectAdapter();
				contractList.addAll(fetchedContracts);
				// Walking backwards keeps removals from shifting unvisited indices. For a size of
				// 3 where index 1 has "[]", i=3 checks index 2, i=2 removes index 1, and i=1
				// checks index 0.
				for (int i = contractList.size(); i > 0; i--) {
					if ("[]".equals(contractList.get(i - 1).getSkus())) {
						contractList.remove(i - 1);
					}
				}
				contractAdapter.setItems(contractList);
				contractAdapter.setCheckedMap(checkStates);
				gridView.setAdapter(contractAdapter);
			} else {
				// Later contract loads put the new items in front of the ones already shown.
				contractList.addAll(0, fetchedContracts);
				for (int i = contractList.size(); i > 0; i--) {
					if ("[]".equals(contractList.get(i - 1).getSkus())) {
						contractList.remove(i - 1);
					}
				}
				contractAdapter.setItems(contractList);
				if (productAdapter != null) {
					productAdapter.notifyDataSetChanged();
				}
				// Setting the adapter again makes the grid rebuild its rows from contractList.
				gridView.setAdapter(contractAdapter);
			}
		} else if ("order".equals(uiType)) {
			// 订单的显示
			if (productAdapter == null) {
				// In order mode commodityList and contractList stay empty, which is what routes
				// onItemClick to the order branch.
				productAdapter = new CommodityItemAdapter(requestTask, cookie);
				// Orders are added at the end, while later contract and commodity loads add new
				// items in front.
				commodityAdds.addAll(fetchedOrders);
				productAdapter.setCommodities(commodityList, contractList, commodityAdds);
				// The adapter shares checkStates by reference, so later toggles reach it without
				// another set call.
				productAdapter.setSelectionStates(checkStates);
				gridView.setAdapter(productAdapter);
			} else {
				commodityAdds.addAll(fetchedOrders);
				productAdapter.setCommodities(commodityList, contractList, commodityAdds);
				gridView.setAdapter(productAdapter);
			}
		} else {
			if (productAdapter == null) { // Commodity商品
				// In commodity mode the adapter is not given checkStates; clicks in this mode open
				// details instead of toggling.
				productAdapter = new CommodityItemAdapter(requestTask, cookie);
				// 创建适配器并引用
				commodityList.addAll(fetchedCommodities);
				productAdapter.setCommodities(commodityList, contractList, commodityAdds);
				// 给adapter适配器设置数据，
				// 让gridview显示数据
				gridView.setAdapter(productAdapter);
			} else {
				// Later commodity pages are put in front of the existing ones.
				commodityList.addAll(0, fetchedCommodities);
				productAdapter.setCommodities(commodityList, contractList, commodityAdds);
				gridView.setAdapter(productAdapter);
			}
		}

	}

	/**
	 * Picks the mode by which list has items: contracts first, then orders, otherwise commodities,
	 * which open DetailsActivity.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (contractList.size() != 0) {

			ContractAdd contract = contractList.get(position);

			// Every tapped contract gets couns "100" before it is toggled.
			contract.setCouns("100");
			// Unboxes the stored flag, so a state must already exist for this position;
			// handleResponse puts one for each parsed index.
			if (checkStates.get(position)) {

				// The local map is keyed by the item object, while ExitApplication is keyed by the
				// contract id.
				selectedContracts.remove(contractList.get(position));
				Log.i("TAG", "data=" + contractList.size());
				ExitApplication.getInstance().removeContract(contractList.get(position).getId());

				checkStates.put(position, false);
				contractAdapter.setCheckedMap(checkStates);
			} else {

				selectedContracts.put(contractList.get(position), contractList.get(position));
				ExitApplication.getInstance().putContract(contract, contractList.get(position).getId());
				checkStates.put(position, true);
				contractAdapter.setCheckedMap(checkStates);

			}

		} else if (commodityAdds.size() != 0) {

			CommodityAdd commodity = commodityAdds.get(position);
			// An item with retailPrice "0" only shows an alert; its selection state does not
			// change.
			if (commodity.getRetailPrice().equals("0")) {
				new AlertHelper(getActivity()).setMessage("此商品价格待定，不能添加！").show();
				return;
			}
			// Every item that passes the price check gets counts "100" before it is toggled.
			commodity.setCounts("100");
			if (commodity.getRetailPrice().equals("0") && !commodity.getRetailPromotionPrice().equals("0")) {

			} else {
				if (checkStates.get(position)) {

					selectedAdds.remove(commodityAdds.get(position));
					checkStates.put(position, false);
					ExitApplication.getInstance().removeCommodity(commodityAdds.get(position).getSkuId());
					new AlertHelper(getActivity()).setMessage("已将商品从订单中取消！").show();
					productAdapter.setSelectionStates(checkStates);
				} else {

					// The adapter's ItemViewHolder is read from the row's tag, and its check image
					// is shown at once, without waiting for a redraw.
					CommodityItemAdapter.ItemViewHolder holder = (CommodityItemAdapter.ItemViewHolder) view.getTag();

					holder.imageView.setVisibility(View.VISIBLE);

					selectedAdds.put(commodityAdds.get(position), commodityAdds.get(position));
					checkStates.put(position, true);
					ExitApplication.getInstance().putCommodity(commodityAdds.get(position),
							commodityAdds.get(position).getSkuId());
					new AlertHelper(getActivity()).setMessage("已将商品添加到订单中！").show();
					productAdapter.setSelectionStates(checkStates);

				}
			}
		} else {

			// Opens the details screen for the tapped commodity, passing its id and the session
			// cookie.
			String commodityId = commodityList.get(position).getId();
			Log.i("TAG", "ids=" + commodityId);
			Intent intent = new Intent(getActivity(), DetailsActivity.class);
			intent.putExtra("id", commodityId);
			intent.putExtra("cookie", cookie);
			startActivity(intent);

		}

	}

	private void setTaggedImage(final String url, final Bitmap bitmap) {
		// Finds the view whose tag equals the URL; it is null once that row has scrolled away or
		// been reused.
		ImageView imageView = (ImageView) gridView.findViewWithTag(url);

		if (imageView != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * 过滤特殊字符
	 */
	public static String encodeName(String string) throws PatternSyntaxException {

		// Keeps ASCII letters, digits, CJK ideographs U+4E00–U+9FA5 and spaces. For example,
		// "corn-#1 x" becomes "corn1 x" and is then encoded as "corn1+x".
		String regEx = "[^a-zA-Z0-9\\u4E00-\\u9FA5 ]";

		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(string);
		string = m.replaceAll("");
		// The one-argument URLEncoder.encode uses the platform default charset and turns spaces
		// into "+".
		return URLEncoder.encode(string);
	}
}
