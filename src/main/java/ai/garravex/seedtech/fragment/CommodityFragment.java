/*
 * Shows a pull-to-refresh list in one of three modes picked by the "UI" argument: contracts to
 * select, order items to select, or a paged commodity list whose rows open a details screen.
 * loadPage builds a signed request for the current mode and page, and HttpRequestTask posts the
 * reply back to messageHandler as what 201, or a downloaded image as what 202. handleResponse
 * parses the reply into the fetched lists, and refreshAdapter merges those into the shown lists
 * and stops the pull indicator. In the select modes a tap toggles checkStates and adds or removes
 * the row in ExitApplication; in list mode a tap starts DetailsActivity.
 */
package ai.garravex.seedtech.fragment;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.activity.DetailsActivity;
import ai.garravex.seedtech.activity.ExitApplication;
import ai.garravex.seedtech.adapter.ContractSelectAdapter;
import ai.garravex.seedtech.adapter.MixedCommodityAdapter;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.bean.Commodity;
import ai.garravex.seedtech.bean.CommodityAdd;
import ai.garravex.seedtech.bean.ContractAdd;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.RequestSigner;
import ai.garravex.seedtech.util.RequestSigner2;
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
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import org.apache.commons.codec.digest.DigestUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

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

public class CommodityFragment extends Fragment implements AdapterView.OnItemClickListener {

	private PullToRefreshListView pullListView;
	private MixedCommodityAdapter commodityAdapter;
	/**
	 * Page requested last. It starts at 1 and onRefresh increments it before each load, so the
	 * first pull asks for page 2.
	 */
	private int pageNumber=1;
	private List<Commodity> commodityList;
	private List<Commodity> fetchedCommodities;
	/**
	 * Checked flag per row index. It is reset to false for each index of every select-mode reply
	 * and is handed to the adapters so they can draw the check marks.
	 */
	private Map<Integer, Boolean> checkStates = new HashMap<>();
	private Map<Integer, Boolean> itemChecks = new HashMap<>();
	private String idList;
	/**
	 * Keyed by itself. loadPage recreates it empty, so entries last only until the next load.
	 */
	private Map<ContractAdd, ContractAdd> selectedContracts;
	private Map<CommodityAdd, CommodityAdd> selectedCommodities;
	private List<CommodityAdd> orderList;
	private List<ContractAdd> contractList;
	private String cookie;
	private String uiType;
	private String channel;
	private String nameId;
	private String itemName;
	private String itemId;
	private String encodedName;

	/**
	 * Receives HttpRequestTask results. For what 201, obj is the reply text; for what 202, obj is
	 * the image and the data bundle holds its URL under "url".
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 201:
				String response = (String) msg.obj;
				Log.i("TAG", "json=" + response);
				handleResponse(response);
				break;
			case 202:
				final String url = msg.getData().getString("url");
				// 图片没取到时 obj 是文字“网络问题”，这一格不变
				if (!(msg.obj instanceof Bitmap)) {
					break;
				}
				Bitmap bitmap = (Bitmap) msg.obj;
				setBitmapByUrl(url, bitmap);
				break;
			default:
				break;
			}
		}
	};
	private boolean firstInto=true;
	private boolean refreshing=false;
	private HttpRequestTask requestTask;
	/**
	 * When index equals total, loadPage uses its first set of endpoints, otherwise its second.
	 * With no arguments both are 0, so the first set is used.
	 */
	private int index;
	private int total;
	private ContractSelectAdapter contractAdapter;
	private List<ContractAdd> fetchedContracts;
	private List<CommodityAdd> fetchedOrders;
	/**
	 * Reused across loads; each contract load overwrites the same three keys.
	 */
	private Map<String,String> requestParams = new HashMap<>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// The "" or 0 fallbacks apply only when the whole bundle is missing. A bundle that lacks
		// one key gives null from getString, and a null uiType then behaves as list mode because
		// every mode check puts the constant first.
		idList = bundle != null ? bundle.getString("idList") : "";
		cookie = bundle != null ? bundle.getString("cookie") : "";
		uiType = bundle != null ? bundle.getString("UI") : "";
		channel = bundle != null ? bundle.getString("canal") : "";
		nameId = bundle != null ? bundle.getString("nameid") : "";
		itemName = bundle != null ? bundle.getString("name") : "";
		index = bundle != null ? bundle.getInt("i") : 0;
		firstInto=bundle != null ? bundle.getBoolean("fristInto") : firstInto;
		itemId = bundle != null ? bundle.getString("id") : "";
		total = bundle != null ? bundle.getInt("count") : 0;
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.commodity_fragment, null);

		pullListView = (PullToRefreshListView) v
				.findViewById(R.id.commodity_lv);

		commodityList = new ArrayList<Commodity>();
		contractList = new ArrayList<>();
		orderList = new ArrayList<>();
		// Only a pull up from the bottom triggers onRefresh, so the gesture loads the next page.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pageNumber=1;
		loadPage(pageNumber);

		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
						// Contract and order modes clear the shown list here and refreshAdapter
						// inserts the reply at index 0, so they show only the latest reply. The
						// commodity list keeps growing.
						if("contract".equals(uiType)) {
							contractList.clear();
						}else if ("order".equals(uiType)){
							orderList.clear();
						}
						pageNumber++;
						loadPage(pageNumber);
					}
				});

		pullListView.setOnItemClickListener(this);
		return v;
	}

	/**
	 * Picks an endpoint by index == total, uiType and channel, signs the parameters and sends
	 * every request with what 201, so handleResponse serves all modes. fetchedContracts must start
	 * empty because handleResponse appends to it.
	 */
	private void loadPage(int pageNumber) {

		selectedContracts = new HashMap<>();
		selectedCommodities = new HashMap<>();
		fetchedContracts = new ArrayList<>();
		if (index == total) {
			if ("contract".equals(uiType)) {
				// The contract signature input is the query text itself. For example, nameId "7"
				// and idList "3,4" give "contract.buyer=7&result=3,4", which is MD5-hexed and then
				// passed to RequestSigner.
				StringBuilder query = new StringBuilder();
				query.append("contract.buyer=");
				query.append(nameId);
				query.append("&");
				query.append("result=");
				query.append(idList);
				String string = query.toString();
				String key = null;
				try {
					String encoded = DigestUtils.md5Hex(string);
					key = RequestSigner.getInstance().encrypt(encoded);
					String encodeUrl = String
							.format("https://shop.example/channel/contractselectitemforaddcc.html");
					Log.i("TAG", "url=" + encodeUrl);
					// This is the only POST; the same two values go as form fields alongside the
					// signed key.
					requestParams.put("contract.buyer",nameId);
					requestParams.put("result",idList);
					requestParams.put("key",key);
					requestTask = new HttpRequestTask(getActivity(),
							messageHandler);
					requestTask.post(requestParams, encodeUrl, 201,
							cookie);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if ("order".equals(uiType)) {
				// Channel "canal" adds itemId to the signed string. For example, nameId "7",
				// idList "3" and itemId "9" sign "739".
				if ("canal".equals(channel)) {
					String param = nameId + idList + itemId;
					String sigInput = RequestSigner2.convert(param, "YOUR_SIGN_KEY");
					String encodeUrl = String.format("https://shop.example/item/itemselectforaddco.html", nameId, idList, itemId, sigInput);
					Log.i("TAG", "url=" + encodeUrl);
					requestTask = new HttpRequestTask(getActivity(), messageHandler);
					requestTask.get(encodeUrl, 201, cookie);
				}
				else{
					String param = nameId + idList;
					String sigInput = RequestSigner2.convert(param, "YOUR_SIGN_KEY");
					String encodeUrl = String.format("https://shop.example/item/itemselectforaddto.html", nameId, idList, sigInput);
					Log.i("TAG", "url=" + encodeUrl);
					requestTask = new HttpRequestTask(getActivity(), messageHandler);
					requestTask.get(encodeUrl, 201, cookie);
				}

			}else{
				// A null or empty itemName becomes "" so that the concatenation below cannot yield
				// text such as "null1".
				if (!TextUtils.isEmpty(itemName)) {
					encodedName = encodeKeyword(itemName);
				} else {
					itemName = "";
					encodedName = encodeKeyword(itemName);
				}

				// The signature covers the raw itemName plus the page, for example "rice" and page
				// 2 give "rice2", while the URL argument is the stripped, encoded keyword.
				String param = itemName + pageNumber;
				String sigInput = RequestSigner2.convert(param,
						"YOUR_SIGN_KEY");
				String encodeUrl = String.format("https://shop.example/item/itemlist.html",
						encodedName, pageNumber, sigInput);
				Log.i("TAG", "url=" + encodeUrl);

				requestTask = new HttpRequestTask(getActivity(),
						messageHandler);
				requestTask.get(encodeUrl, 201,
						cookie);

			}
		}else{
			// Here index differs from total, and the contract request is a GET signed with
			// RequestSigner2 over nameId plus idList instead of the MD5 POST.
			if ("contract".equals(uiType)) {
				String s= nameId + idList;
				String sigNate = RequestSigner2.convert(s, "YOUR_SIGN_KEY");
				String encodeUrl = String.format("https://shop.example/channel/contractselectitemforaddcc.html", nameId, idList, sigNate);
				Log.i("TAG", "url=" + encodeUrl);
				requestTask = new HttpRequestTask(getActivity(),
						messageHandler);
				requestTask.get(encodeUrl, 201,
						cookie);
			}
			else if ("order".equals(uiType)) {
				if ("canal".equals(channel)) {
					String param = nameId + idList+itemId;
					String sigInput = RequestSigner2.convert(param,"YOUR_SIGN_KEY");
					String encodeUrl = String.format("https://shop.example/item/itemselectforaddco.html", nameId, idList,itemId, sigInput);
					Log.i("TAG", "url=" + encodeUrl);
					requestTask = new HttpRequestTask(getActivity(),messageHandler);
					requestTask.get(encodeUrl, 201,cookie);
				}
				else{
					String param = nameId + idList;
					String sigInput = RequestSigner2.convert(param,"YOUR_SIGN_KEY");
					String encodeUrl = String.format("https://shop.example/item/itemselectforaddto.html", nameId, idList, sigInput);
					Log.i("TAG", "url=" + encodeUrl);
					requestTask = new HttpRequestTask(getActivity(), messageHandler);
					requestTask.get(encodeUrl, 201, cookie);
				}
			}
			else{
				// In this branch idList takes the place of the keyword in both the signature and
				// the URL arguments.
				String param = idList+pageNumber;
				String sigInput = RequestSigner2.convert(param,"YOUR_SIGN_KEY");
				String encodeUrl = String.format("https://shop.example/item/itemlist.html",
						idList, pageNumber, sigInput);
				Log.i("TAG", "url=" + encodeUrl);
				requestTask = new HttpRequestTask(getActivity(),messageHandler);
				requestTask.get(encodeUrl, 201,cookie);

			}
		}
	}

	/**
	 * The three literal replies "nologin", "403" and "error" lead to a session-expired dialog, a
	 * no-permission alert or a bad-input alert. None of them reaches refreshAdapter.
	 */
	private void handleResponse(String response) {

		if ("nologin".equals(response)) {
			ExitApplication.getInstance().registerActivity(getActivity());
			SessionHelper.showExpiredDialog(getActivity());
		} else if ("403".equals(response)) {
			new AlertHelper(getActivity()).setMessage("对不起，您没有权限！")
					.show();
		} else if ("error".equals(response)) {
			new AlertHelper(getActivity()).setMessage("输入有误，请重新输入！")
					.show();
		} else {
			if ("contract".equals(uiType)) {
				try {
					JSONArray jsonArray = new JSONArray(response);
					// Each element needs id, itemname, region and skus. A missing key throws, and
					// the catch returns before refreshAdapter, so rows already appended to
					// fetchedContracts are not shown and are discarded by the next loadPage.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String id = jsonObject.getString("id");
						String itemname = jsonObject.getString("itemname");
						String region = jsonObject.getString("region");
						JSONArray skus = jsonObject.getJSONArray("skus");
						ContractAdd contract = new ContractAdd();
						contract.setId(id);
						contract.setItemname(itemname);
						contract.setRegion(region);
						// skus is kept as JSON text; refreshAdapter compares it with "[]" to drop
						// contracts with no SKUs.
						contract.setSkus(skus.toString());
						fetchedContracts.add(contract);
					}
					// Flags are reset for indices 0 to n-1 of this reply only; keys from an
					// earlier, longer reply keep their values.
					for (int i = 0; i < fetchedContracts.size(); i++) {
						checkStates.put(i, false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// The list keeps the rows it had; only the pull indicator is stopped.
					pullListView.onRefreshComplete();
					return;
				}
			} else if ("order".equals(uiType)) {
				try {
					// fastjson maps each array element to a CommodityAdd by property name.
					fetchedOrders = JSON.parseArray(response, CommodityAdd.class);
				} catch (com.alibaba.fastjson.JSONException e) {
					// A reply that is not JSON (网络问题) adds nothing.
					e.printStackTrace();
					pullListView.onRefreshComplete();
					return;
				}
				for (int i = 0; i < fetchedOrders.size(); i++) {
					checkStates.put(i, false);
				}
			}
			else{
				try {
					JSONObject jsonObject = new JSONObject(response);
					// List mode expects {"items":{"list":[...]}}. The inner array is turned back
					// into text so that fastjson can map it to Commodity.
					String listJson = jsonObject.getJSONObject("items").getJSONArray("list").toString();
					this.fetchedCommodities = JSON.parseArray(listJson, Commodity.class);
				} catch (JSONException e) {
					e.printStackTrace();
					// The list keeps the rows it had; only the pull indicator is stopped.
					pullListView.onRefreshComplete();
					return;
				}
			}
			refreshAdapter();
		}

	}

	/**
	 * Creates the adapter for the mode on its first reply and reuses it afterwards. Contract and
	 * order rows are inserted at index 0 and the adapter is set again, while commodity rows are
	 * appended with notifyDataSetChanged.
	 */
	private void refreshAdapter() {
		if ("contract".equals(uiType)) {
			if (contractAdapter == null) {
				contractAdapter = new ContractSelectAdapter();
				contractList.addAll(0,fetchedContracts);
				// Drop contracts that have no SKUs
				for (int i= contractList.size();i>0;i--) {
					if ("[]".equals(contractList.get(i-1).getSkus())) {
						contractList.remove(i-1);}
				}
				contractAdapter.setItems(contractList);
				contractAdapter.setCheckedMap(checkStates);
				pullListView.setAdapter(contractAdapter);

			} else {
				contractList.addAll(0,fetchedContracts);
				for (int i= contractList.size();i>0;i--) {
					if ("[]".equals(contractList.get(i-1).getSkus())) {
						contractList.remove(i-1);
					}
				}
				contractAdapter.setItems(contractList);
				pullListView.setAdapter(contractAdapter);
			}

		} else if ("order".equals(uiType)) {
			if (commodityAdapter == null) {
				// The adapter receives all three lists; in this mode only orderList is filled.
				commodityAdapter = new MixedCommodityAdapter(requestTask, cookie);
				orderList.addAll(0,fetchedOrders);
				commodityAdapter.setItems(commodityList, contractList, orderList);
				commodityAdapter.setCheckedStates(checkStates);
				pullListView.setAdapter(commodityAdapter);
			} else {
				orderList.addAll(0,fetchedOrders);
				commodityAdapter.setItems(commodityList, contractList, orderList);
				pullListView.setAdapter(commodityAdapter);
			}
		}else{
			if (commodityAdapter == null) {
				commodityAdapter = new MixedCommodityAdapter(requestTask, cookie);
				commodityList.addAll(0,fetchedCommodities);
				commodityAdapter.setItems(commodityList, contractList, orderList);
				pullListView.setAdapter(commodityAdapter);
			} else {
				// A later page goes below the rows shown, and the list stays where it was scrolled.
				commodityList.addAll(fetchedCommodities);
				commodityAdapter.setItems(commodityList, contractList, orderList);
				commodityAdapter.notifyDataSetChanged();
			}
		}
		pullListView.onRefreshComplete();
	}

	/**
	 * The mode comes from which list has rows, not from uiType: contractList first, then
	 * orderList, otherwise commodityList. A contract reply whose rows all lacked SKUs leaves
	 * contractList empty and falls through to the later branches.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			final int position, long id) {

		// Positions are offset by one because of the pull-to-refresh header
		if (contractList.size()!=0) {
			ContractAdd data = contractList.get(position-1);
			data.setCouns("100");

			// Toggles the row. A checked row is removed from selectedContracts and from
			// ExitApplication by its id; an unchecked row is added under the same id.
			if (checkStates.get(position - 1)) {
				selectedContracts.remove(contractList.get(position-1));
				Log.i("TAG", "data=" + contractList.size());
				ExitApplication.getInstance().removeContract(contractList.get(position-1).getId());
				checkStates.put(position - 1, false);
				contractAdapter.setCheckedMap(checkStates);
			} else {
				selectedContracts.put(contractList.get(position-1), contractList.get(position-1));
				ExitApplication.getInstance().putContract(data,contractList.get(position-1).getId());
				checkStates.put(position - 1, true);
				contractAdapter.setCheckedMap(checkStates);
			}
		}else if(orderList.size()!=0){
			CommodityAdd data = orderList.get(position - 1);
			// A retail price of "0" blocks the add with a price-pending alert. getRetailPrice must
			// not be null here.
			if (data.getRetailPrice().equals("0")) {
				new AlertHelper(getActivity())
						.setMessage("此商品价格待定，不能添加！")
						.show();
				return;
			}
			data.setCounts("100");

			if (!data.getRetailPrice().equals("0")||data.getRetailPromotionPrice().equals("0")) {

				// Toggles the row. Unchecking removes the SKU from ExitApplication; checking adds
				// it under its SKU id. Each case shows an alert that confirms it.
				if (checkStates.get(position - 1)) {
					checkStates.put(position - 1, false);
					ExitApplication.getInstance().removeCommodity(orderList.get(position-1).getSkuId());
					new AlertHelper(
							getActivity())
							.setMessage("已将商品从订单中取消！")
							.show();
					commodityAdapter.setCheckedStates(checkStates);
				} else {
					// The check mark is shown at once through the tapped view's holder; the
					// adapter then gets the updated map.
					MixedCommodityAdapter.MixedItemHolder holder = (MixedCommodityAdapter.MixedItemHolder) view
							.getTag();
					holder.checkImage.setVisibility(View.VISIBLE);
					checkStates.put(position - 1, true);
					ExitApplication.getInstance().putCommodity(orderList.get(position-1),orderList.get(position-1).getSkuId());
					new AlertHelper(
							getActivity())
							.setMessage("已将商品添加到订单中！")
							.show();
					commodityAdapter.setCheckedStates(checkStates);
				}
			}
		}else{
			// In list mode the tap opens DetailsActivity with the commodity id and the session
			// cookie.
			String commodityId = commodityList.get(position - 1).getId();
			Log.i("TAG", "ids=" + commodityId);
			Intent intent=new Intent(getActivity(), DetailsActivity.class);
			intent.putExtra("id",commodityId);
			intent.putExtra("cookie",cookie);
			startActivity(intent);
		}
	}



	private void setBitmapByUrl(String url, Bitmap bitmap) {

		// Images are matched by a view tag equal to their URL. If no shown row carries that URL,
		// for example after it was reused for another row, nothing is found and the bitmap is
		// dropped.
		ImageView image = (ImageView) pullListView.findViewWithTag(url);
		if (image != null) {
			image.setImageBitmap(bitmap);
		}
	}

	// Keeps only letters, digits, CJK characters and spaces, then URL-encodes the result
	public static String encodeKeyword(String keyword)
			throws PatternSyntaxException {
		// For example, "Rice 2kg!" becomes "Rice 2kg" and then "Rice+2kg". The one-argument
		// URLEncoder.encode uses the platform default charset.
		String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5 ]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(keyword);
		return URLEncoder.encode(m.replaceAll(""));
	}
}
