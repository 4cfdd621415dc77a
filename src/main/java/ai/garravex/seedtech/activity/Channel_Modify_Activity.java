/*
 * Edits one contracted item: its planned sales count, a price for each SKU row in a list, and a
 * grid of customers drawn from the app-wide customer groups kept by ExitApplication under this
 * item's id. checkedMap holds the grid's selection by position and is rebuilt whenever the
 * customer list is reloaded. Confirm checks the count and every price, then returns them with the
 * region name and the customer ids. Delete returns only a "delete" marker. Adding regions opens
 * AuthorityZoneActivity and reloads the grid when it returns OK. Removing regions drops the
 * checked customers from the shared store and reloads the grid.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.adapter.NoCustomerAdapter;
import ai.garravex.seedtech.adapter.SkuAdapter;
import ai.garravex.seedtech.bean.ContractAdd;
import ai.garravex.seedtech.bean.NoCustomer;
import ai.garravex.seedtech.view.NonScrollListView;
import ai.garravex.seedtech.view.ToastUtil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Channel_Modify_Activity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private TextView nameView,allTitle;
	private ImageView allImage;
	private EditText countInput;
	private Button okButton,deleteButton,addAddressButton,deleteAddressButton;
	private NonScrollListView listView;
	private GridView gridView;
	private ArrayList<ContractAdd> contractList;
	private ArrayList<NoCustomer> customers;
	/**
	 * Keys are grid positions. Every position shown needs an entry, because onItemClick unboxes
	 * get(position) straight into a boolean.
	 */
	private HashMap<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();//选中或不选中的hashmap

	
	private String skuName,cookie,region,itemId,regionName;//传过来的值	
	private String[] prices,regionIds ;
	private String planCount;
	private HashMap<String, String> valueMap = new HashMap<String, String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_modify);

		initViews();
	}

	private void initViews() {
		Intent intent = getIntent();
		customers = new ArrayList<NoCustomer>();
		skuName = intent.getStringExtra("skuname");
		contractList = intent.getParcelableArrayListExtra("suks");
		cookie = intent.getStringExtra("cookie");
		itemId = intent.getStringExtra("itemid");
		regionName = intent.getStringExtra("regionName");
		region = intent.getStringExtra("region");
		planCount = intent.getStringExtra("counts");
		
		gridView = (GridView) findViewById(R.id.channel_modify_gv);
		listView = (NonScrollListView) findViewById(R.id.channel_modify_lv);
		addAddressButton = (Button) findViewById(R.id.channel_modify_okadderss);
		deleteAddressButton = (Button) findViewById(R.id.channel_modify_deleteadderss);
		countInput = (EditText) findViewById(R.id.channel_modify_count);
		countInput.setText(planCount);
		okButton = (Button) findViewById(R.id.channel_modify_ok);
		deleteButton = (Button) findViewById(R.id.channel_modify_delete);
		nameView = (TextView) findViewById(R.id.channel_modify_name);
		allImage = (ImageView) findViewById(R.id.all_iv);
		allTitle = (TextView) findViewById(R.id.all_tv);
		allTitle.setText("修改商品");
		nameView.setText(skuName);
		
		allImage.setOnClickListener(this);
		okButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		addAddressButton.setOnClickListener(this);
		deleteAddressButton.setOnClickListener(this);
		
		SkuAdapter skuAdapter = new SkuAdapter();
		skuAdapter.setItems(contractList,"channel");
		listView.setAdapter(skuAdapter);
		// One slot per SKU row, sized after the adapter is set so that getCount reflects
		// contractList; confirm fills slot i from row i.
		prices = new String[listView.getCount()];
		
		gridView.setOnItemClickListener(this);
		
		//获取 相应的商品的 客户
		Map<String, Map<String,NoCustomer>> noCustomerMap = ExitApplication.getInstance().getCustomerGroups();
		// Only the group whose key equals itemId is copied, so the grid shows this item's
		// customers in the inner map's key order. An item with no group leaves the list empty.
		for (String skuId : noCustomerMap.keySet()) {
			if (itemId.equals(skuId)) {
				Map<String,NoCustomer> customerMap = noCustomerMap.get(skuId);
				for (String customerId : customerMap.keySet()) {
					NoCustomer customer = customerMap.get(customerId);
					customers.add(customer);
				}
			}
		}
		
		for (int i = 0; i < customers.size(); i++) {
			checkedMap.put(i, false);
		}
		NoCustomerAdapter noCustomerAdapter = new NoCustomerAdapter();
		noCustomerAdapter.setData(customers, checkedMap);
		gridView.setAdapter(noCustomerAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_iv:
			finish();
			break;
		case R.id.channel_modify_ok://点击确认修改  
			// Sized to the customers on screen at confirm time, so after a delete or a reload the
			// ids sent back match the current grid.
			regionIds = new String [customers.size()];
			
			String count = countInput.getText().toString();
			
			if (count.equals("")) {
				ToastUtil.show(Channel_Modify_Activity.this, "计划销量不能为空");
				
				
				return;
			}
			// Together with the empty check, this means only a count that parses to a value above
			// zero gets past; any early return leaves no result set.
			if (Double.parseDouble(count) == 0) {
				ToastUtil.show(Channel_Modify_Activity.this, "计划销量应大于0");
				return;
			}if (Double.parseDouble(count) < 0) {
				ToastUtil.show(Channel_Modify_Activity.this, "计划销量应大于0");
				
				
				return;
			}
			//点击确认修改按钮
			for (int i = 0; i < listView.getCount(); i++) {
				// Row i's price field is found by the Integer tag i, so the loop depends on each
				// visible row's EditText carrying its position as tag.
				EditText priceInput = (EditText) listView.findViewWithTag(i);
				String priceString = priceInput.getText().toString();
				
				// more than one decimal point means an invalid price
				String[] parts = ("a" + priceString + "e").split("\\.");
				if (parts.length > 2 || priceString.equals(".")) {
					ToastUtil.show(Channel_Modify_Activity.this, "请输入正确价格");
					 
					
					return;
				}
				
				if (priceString.equals("")) {
					ToastUtil.show(Channel_Modify_Activity.this, "价格不能为空");
					
					
					return;
				}if (Double.parseDouble(priceString) == 0) {
					ToastUtil.show(Channel_Modify_Activity.this, "价格应大于0元");
					return;
				}
				if (Double.parseDouble(priceString) < 0) {
					ToastUtil.show(Channel_Modify_Activity.this, "价格应大于0元");
					return;
				}
				// A later row that fails validation returns before setResult, so a partly filled
				// prices array is never sent.
				prices[i] = priceString;
			}
			for (int i = 0; i < customers.size(); i++) {
				regionIds[i] = customers.get(i).getId();
			}
			
			Intent intent = new Intent();
			intent.putExtra("counts", count);
			// The prices go back under the "map" key in row order, and the customer ids go under
			// "regionId".
			intent.putExtra("map", prices);
			intent.putExtra("regionName", regionName);
			intent.putExtra("regionId", regionIds);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case R.id.channel_modify_delete://点击删除此商品
			Intent intent1 = new Intent();
			intent1.putExtra("delete", "delete");
			setResult(Activity.RESULT_OK, intent1);
			finish();
			break;
		case R.id.channel_modify_okadderss://点击确认选择地址
		        Intent zoneIntent = new Intent(Channel_Modify_Activity.this,AuthorityZoneActivity.class);
		        zoneIntent.putExtra("cookie", cookie);
		        zoneIntent.putExtra("region", region);
		        zoneIntent.putExtra("itemid", itemId);
		        
		        zoneIntent.putExtra("regionName", regionName);
		        
		        // Request code 1 is the only one onActivityResult acts on.
		        startActivityForResult(zoneIntent, 1);
			
			break;
		case R.id.channel_modify_deleteadderss:
			
			// customers is cleared only after this loop, so index i still points to the customer
			// shown at grid position i while the checked ones are removed from the shared store.
			for (int i = 0; i < checkedMap.size(); i++) {
				boolean isCheck = checkedMap.get(i);
				if (isCheck) {
					ExitApplication.getInstance().removeCustomer(itemId, customers.get(i).getId());
				}
			}
			customers.clear();
			Map<String, Map<String,NoCustomer>> noCustomerMap = ExitApplication.getInstance().getCustomerGroups();
			for (String skuId : noCustomerMap.keySet()) {
				if (itemId.equals(skuId)) {
					Map<String,NoCustomer> customerMap = noCustomerMap.get(skuId);
					for (String customerId : customerMap.keySet()) {
						NoCustomer customer = customerMap.get(customerId);
						customers.add(customer);
					}
				}
			}
			
			// Only existing keys are reset, so the map keeps its old size; after a removal it
			// still has an entry for every position of the now shorter list.
			for (int i = 0; i < checkedMap.size(); i++) {
				checkedMap.put(i, false);
			}
			NoCustomerAdapter noCustomerAdapter = new NoCustomerAdapter();
			noCustomerAdapter.setData(customers, checkedMap);
			gridView.setAdapter(noCustomerAdapter);
			break;
		default:
			break;
		}
	}
	


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The zone screen is expected to have updated the shared customer groups, so the list is
		// rebuilt from there rather than from the returned intent.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			customers.clear();
			Map<String, Map<String,NoCustomer>> noCustomerMap = ExitApplication.getInstance().getCustomerGroups();
			Log.i("TAG", "asdasdasdasd="+noCustomerMap);
			for (String skuId : noCustomerMap.keySet()) {
				if (itemId.equals(skuId)) {
					Map<String,NoCustomer> customerMap = noCustomerMap.get(skuId);
					for (String customerId : customerMap.keySet()) {
						NoCustomer customer = customerMap.get(customerId);
						customers.add(customer);
					}
				}
			}
			
			// Adds keys for any new positions, so a grid that grew still has an entry for every
			// cell that can be tapped.
			for (int i = 0; i < customers.size(); i++) {
				checkedMap.put(i, false);
			}
			NoCustomerAdapter noCustomerAdapter = new NoCustomerAdapter();
			noCustomerAdapter.setData(customers, checkedMap);
			gridView.setAdapter(noCustomerAdapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Flips the tapped cell's state and sets a fresh adapter so the grid redraws with the new
		// check marks.
		boolean isCheck = checkedMap.get(position);
		if (isCheck) {
			checkedMap.put(position, false);
		} else {
			checkedMap.put(position, true);
		}
		
		NoCustomerAdapter noCustomerAdapter = new NoCustomerAdapter();
		noCustomerAdapter.setData(customers, checkedMap);
		gridView.setAdapter(noCustomerAdapter);
	}


}
