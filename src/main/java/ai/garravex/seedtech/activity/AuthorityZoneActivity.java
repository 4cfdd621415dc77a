/*
 * Lets the user pick regions for one item. Views are bound on the first window focus change so the
 * parent layout already has its measured width for the dropdown popup. The select icon requests
 * the children of the region named by the first two characters of the region code; the first reply
 * fills a popup, and picking an entry there requests that entry's children. Later replies fill the
 * grid, where each tap toggles a region in ExitApplication's per-item store, tracked by the states
 * map. Network replies and popup picks both reach handleMessage through the one handler.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.adapter.AddressOptionAdapter;
import ai.garravex.seedtech.adapter.NoCustomerAdapter;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.bean.NoCustomer;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.RequestSigner;
import ai.garravex.seedtech.util.SessionHelper;
import ai.garravex.seedtech.view.ToastUtil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.apache.commons.codec.digest.DigestUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorityZoneActivity extends Activity implements Handler.Callback, View.OnClickListener, AdapterView.OnItemClickListener{
	private LinearLayout parentLayout;
	private EditText searchEdit;
	private ImageView selectImage;
	private GridView gridView;
	private Button confirmButton;
	private TextView titleView, siteView;
	private ImageView backImage;
	private String cookie, regionName, regionCode;
	private String itemId;
	/**
	 * parentWidth sets the popup width. When loadState is 0, the next region reply builds the
	 * popup; when it is 1, the reply goes to the grid.
	 */
	private int parentWidth, loadState = 0;
	private PopupWindow popupWindow = null;
	private Handler handler;
	private AddressOptionAdapter popupAdapter = null;
	/**
	 * One list serves both the popup and the grid; queryRegions clears it before each request, so
	 * it holds only the latest reply.
	 */
	private ArrayList<NoCustomer> customers = new ArrayList<NoCustomer>();
	private ListView optionsList = null;
	/**
	 * showFlag makes initViews run just once, on the first focus change.
	 */
	private boolean showFlag = false, selecting = false;
	private String selectedId = "";
	/**
	 * Maps each grid position to whether that region is selected for itemId.
	 */
	private HashMap<Integer, Boolean> states = new HashMap<Integer, Boolean>();
	private HashMap<String, String> params = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aythority_zone);
	}
	
	/**
	 * Binding happens here rather than in onCreate because a view's getWidth returns 0 before
	 * layout, and parentWidth needs the real width.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		if(!showFlag){
			initViews();
			showFlag = true;
		}
	}
	
	private void initViews(){
		handler = new Handler(this);
		siteView = (TextView) findViewById(R.id.authority_site);
		parentLayout = (LinearLayout) findViewById(R.id.authority_parent);
		searchEdit = (EditText) findViewById(R.id.authority_text);
		selectImage = (ImageView) findViewById(R.id.authority_select);
		gridView = (GridView) findViewById(R.id.authority_gv);
		confirmButton = (Button) findViewById(R.id.authority_btn);
		backImage = (ImageView) findViewById(R.id.all_iv);
		titleView = (TextView) findViewById(R.id.all_tv);
		titleView.setText("添加地址");
		
		Intent intent = getIntent();
		cookie = intent.getStringExtra("cookie");
		regionName = intent.getStringExtra("regionName");
		regionCode = intent.getStringExtra("region");
		itemId = intent.getStringExtra("itemid");
		siteView.setText(regionName);
		
		parentWidth = parentLayout.getWidth();
		
		selectImage.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
		confirmButton.setOnClickListener(this);
		backImage.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.authority_select:
			// Setting loadState back to 0 makes the reply rebuild the popup instead of the grid.
			// regionCode needs at least two characters for the substring.
			loadState = 0;
			searchEdit.setText("");
			queryRegions(regionCode.substring(0, 2));
			break;
		case R.id.all_iv:
			finish();
			break;
		case R.id.authority_btn:
			// Returns an empty OK result; the selections already live in ExitApplication through
			// onItemClick.
			setResult(RESULT_OK, new Intent());
			finish();
			break;
		}
	}
	
	/**
	 * The key is the MD5 hex of "sysRegion.parentId=<id>", then encrypted. The params map is
	 * reused, so each call overwrites the same two entries.
	 */
	private void queryRegions(String parentId) {
        customers.clear();
        try {
            String data = "sysRegion.parentId=" + parentId;
            data = DigestUtils.md5Hex(data);
            String key = RequestSigner.getInstance().encrypt(data);
            String url = String.format("https://api.seedorders.example/region/regiongetChildren.html");

            params.put("sysRegion.parentId", parentId);
            params.put("key", key);
            new HttpRequestTask(this, handler).post(params, url, 201, cookie);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * A new popup is built on each first-level load, width parentWidth, focusable. Setting a
	 * background drawable is what lets outside touches dismiss it on older Android versions.
	 */
	private void createPopup(){
		View view = getLayoutInflater().inflate(R.layout.options, null);
		optionsList = (ListView) view.findViewById(R.id.list);
		popupAdapter = new AddressOptionAdapter(AuthorityZoneActivity.this, handler);
		popupAdapter.setAddresses(customers);
		optionsList.setAdapter(popupAdapter);
		
		popupWindow = new PopupWindow(view, parentWidth, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	
	public void showPopup(int height){
		// Anchored below parentLayout and shifted up 3 pixels.
		popupWindow.showAsDropDown(parentLayout, 0, -3);
	}
	
	public void dismissPopup(){
		popupWindow.dismiss();
	}

	@Override
	public boolean handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		switch(msg.what){
		case 1:
		    // selIndex indexes customers as loaded for the popup. selectedId is read before
		    // queryRegions clears the list, so this order has to stay.
		    int selIndex = bundle.getInt("selIndex");
            searchEdit.setText(customers.get(selIndex).getAddress());
            dismissPopup();
            selectedId = customers.get(selIndex).getId();
            popupAdapter.notifyDataSetChanged();
            queryRegions(selectedId);
			break;
		case 201:
			String json = (String)msg.obj;
			Log.i("TAG", "jsonssss=" + json);
			parseRegions(json);
			break;
		}
		// Returning false lets the Handler's own handleMessage run too; a plain Handler(this) does
		// nothing there.
		return false;
	}
	
	/**
	 * Besides "nologin" and "error", the text "403" shows a no-permission message. Anything else
	 * is read as a JSON array of objects with id and name.
	 */
	private void parseRegions(String json){
		if("nologin".equals(json)){
			ExitApplication.getInstance().registerActivity(this);
			SessionHelper.showExpiredDialog(this);
		}else if("403".equals(json)){
			new AlertHelper(this).setMessage("对不起，您没有权限").show();
		}else if("error".equals(json)) {
            new AlertHelper(this).setMessage("输入有误，请重新输入").show();
        } else {
			try {
				JSONArray regionArray = new JSONArray(json);
				for(int i = 0; i < regionArray.length(); i++){
					JSONObject regionObject = regionArray.getJSONObject(i);
					String id = regionObject.getString("id");
					String address = regionObject.getString("name");
					NoCustomer customer = new NoCustomer();
					customer.setId(id);
					customer.setAddress(address);
					customers.add(customer);
				}
				
				if(loadState == 0) {
				    createPopup();
	                if(showFlag)
	                    showPopup(0);
	                loadState = 1;
				} else {
    				// Every position starts out unselected on each grid-level reply, so the grid
    				// does not show earlier choices as checked.
    				for (int i = 0; i < customers.size(); i++) {
    				    states.put(i, false);
    				}
    				
    				// four-digit ids are cities; only lower levels go into the grid
    				if(!customers.isEmpty() && customers.get(0).getId().length() != 4){
    					NoCustomerAdapter adapter = new NoCustomerAdapter();
    					adapter.setData(customers, states);
    					gridView.setAdapter(adapter);
    				}
				}
			}catch(JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// If the tapped region is selected, it is unselected and removed from the store. Otherwise
		// addCustomer is tried; when it returns true, the already-exists toast is shown and the
		// position stays unselected, and when it returns false the position is marked selected.
		// The grid is then rebuilt with a new adapter to show the new state.
		NoCustomer customer = customers.get(position);
		if(states.get(position)) {
			states.put(position, false);
			ExitApplication.getInstance().removeCustomer(itemId, customer.getId());
		}else {
			if(ExitApplication.getInstance().addCustomer(itemId, customer.getId(), customer)) {
				states.put(position, false);				
				ToastUtil.show(this, "当前地址已存在");
			}else {
				states.put(position, true);
			}
		}
		NoCustomerAdapter adapter = new NoCustomerAdapter();
		adapter.setData(customers, states);
		gridView.setAdapter(adapter);
	}
}
