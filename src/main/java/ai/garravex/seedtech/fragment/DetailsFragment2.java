/*
 * Lists an item's attribute names and values as rows in a LinearLayout. onCreate reads the id,
 * cookie and index from the arguments, and onCreateView finds the row container and posts a signed
 * request. handleResponse turns a 200 reply's data array into Wattr objects, which showAttrs
 * writes into the rows. The key is RequestSigner.encrypt of the MD5 hex of "item.id=<id>".
 */
package ai.garravex.seedtech.fragment;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.activity.ExitApplication;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.bean.Wattr;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.RequestSigner;
import ai.garravex.seedtech.util.SessionHelper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import org.apache.commons.codec.digest.DigestUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsFragment2 extends Fragment{
	
	private List<Wattr> attrs;
	private String url;
	private Map<String, String> params = new HashMap<String, String>();
	private int index;
	private String cookie;
	private String itemId;
	private LinearLayout container;
	
	/**
	 * Passes the reply for request code 201 to handleResponse; other messages are dropped.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==201){
				String result=(String) msg.obj;
				handleResponse(result);				
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle=getArguments();
		itemId=bundle!=null?bundle.getString("id"):"";
		cookie=bundle!=null?bundle.getString("cookie"):"";
		index=bundle!=null?bundle.getInt("index"):0;
		super.onCreate(savedInstanceState);
	}
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_details2, null);
		this.container=(LinearLayout) rootView.findViewById(R.id.datails2_line);
		requestAttrs();
		return rootView;

	}

	
	
	private void requestAttrs() {
		String from="item.id="+itemId;
		from=DigestUtils.md5Hex(from);
		String encrypt="";
		try {
			encrypt=RequestSigner.getInstance().encrypt(from);
			url = String.format("https://api.service.example/item/itemshowattr.html");
			params.put("item.id", itemId);			
			params.put("key", encrypt);
			new HttpRequestTask(getActivity(),handler).post(params, url, 201, cookie);
		} catch (Exception e) {
			e.printStackTrace();
		}

		
	}
	
	/**
	 * The literal replies "nologin" and "error" are checked before any JSON parsing. Any other
	 * text must be a JSON object with result.code. Only a "200" code reaches showAttrs; other
	 * codes toast result.message.
	 */
	private void handleResponse(String result) {
		if("nologin".equals(result)){
			ExitApplication.getInstance().registerActivity(getActivity());
			SessionHelper.showExpiredDialog(getActivity());
		}else if("error".equals(result)){
			AlertHelper ah=new AlertHelper(getActivity());
			ah.setTitle("输入有误，请重新输入").show();
		}else{
		try {
			JSONObject json = new JSONObject(result);
			// 返回结果对象
			JSONObject resultObj = json.getJSONObject("result");
			if ("200".equals(resultObj.getString("code"))){
				// 返回结果数据
				JSONArray dataArray = json.getJSONArray("data");
				attrs=JSON.parseArray(dataArray.toString(), Wattr.class);
				showAttrs();
			}else{
				Toast.makeText(getActivity(), 
					resultObj.getString("message"), Toast.LENGTH_LONG).show();
			}
				
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}
	}

	/**
	 * Makes the container's child count equal attrs.size(), then fills each row's two TextViews.
	 * For example, with 2 rows in the layout and 5 attributes, three rows are inflated from
	 * for_details2. With 5 rows and 2 attributes, removeViews drops 3 rows starting at index 2.
	 */
	private void showAttrs() {
		TextView[] nameTexts=new TextView[attrs.size()];
		TextView[] valueTexts=new TextView[attrs.size()];
		if(attrs.size()>container.getChildCount()){
			for(int i=container.getChildCount();i<attrs.size();i++){
				LinearLayout line=(LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.for_details2, null);
				// New rows copy the first child's layout params, so the container must already
				// hold at least one row.
				line.setLayoutParams(container.getChildAt(0).getLayoutParams());
				container.addView(line);
			}
		}else{
			// Also reached when the counts are equal; the number of views removed is then zero.
			container.removeViews(attrs.size(), container.getChildCount()-attrs.size());
		}
		// Rows are looked up by position, so every child of the container must be a row holding
		// detail2_textview1 and detail2_textview2.
		for (int i=0;i<attrs.size();i++) {
			nameTexts[i] = (TextView) container.getChildAt(i).
					findViewById(R.id.detail2_textview1);
			valueTexts[i] = (TextView) container.getChildAt(i).
					findViewById(R.id.detail2_textview2);
		}
		for(int i=0;i<attrs.size();i++){
			Wattr attr=attrs.get(i);
			
			nameTexts[i].setText(attr.getAttrName());
			valueTexts[i].setText(attr.getAttrValue());
		}
		
	}
}
