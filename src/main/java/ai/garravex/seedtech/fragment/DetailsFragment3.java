/*
 * Shows an item's detail page in a WebView by posting the signed item id from the view itself.
 * onCreateView syncs cookies and stores the session cookie for the target URL in CookieManager. It
 * then builds "item.id=<id>&key=<encoded value>" and sends it with WebView.postUrl. Messages with
 * code 201 reaching the handler show the expired-session dialog for "nologin" and an alert for
 * "error". Other replies are parsed as JSON, but a 200 code triggers nothing.
 */
package ai.garravex.seedtech.fragment;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.activity.ExitApplication;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.RequestSigner;
import ai.garravex.seedtech.util.SessionHelper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsFragment3 extends Fragment{
	
	private String itemId;
	private String url;
	private int index;
	private String cookie;
	private WebView webView;
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==201){
				String result=(String) msg.obj;
				if("nologin".equals(result)){
					ExitApplication.getInstance().registerActivity(getActivity());
					SessionHelper.showExpiredDialog(getActivity());
				}else if("error".equals(result)){
					AlertHelper ah=new AlertHelper(getActivity());
					ah.setTitle("输入有误，请重新输入").show();
				}else{
							
				try {
					JSONObject json = new JSONObject(result);
					JSONObject resultObj=json.getJSONObject("result");
					if("200".equals(resultObj.getString("code"))){
						// 成功时不做处理
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
};
private String encodedKey;	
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
		View rootView = inflater.inflate(R.layout.fragment_details3, null);
		String encrypt=null;
		webView=(WebView) rootView.findViewById(R.id.details3_webview);
		CookieSyncManager.createInstance(getActivity()).sync();
		CookieManager manager = CookieManager.getInstance();
		
		String from="item.id="+itemId;
		
		// Unlike the other detail fragments, the key here is RequestSigner.sign of the raw pair
		// followed by encrypt, with no MD5 step.
		String signed=RequestSigner.getInstance().sign(from);
		Log.i("", "from====="+from);
		Log.i("", "id====="+itemId);
		try {
			encrypt=RequestSigner.getInstance().encrypt(signed);
			// target() produces the URL used by both the cookie and the POST. If signing or this
			// call throws, url stays null.
			url = new HttpRequestTask(getActivity(), handler).target(String.format("https://api.service.example/item/itemdetail.html"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The cookie is set for the URL before postUrl so that the WebView request carries the
		// session.
		manager.setCookie(url, cookie);
		try {
			// The encrypted key is URL-encoded because it is appended to a form body after
			// item.id.
			encodedKey = java.net.URLEncoder.encode(encrypt.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// For itemId 42 the body is "item.id=42&key=" followed by the encoded key.
		String postData = from + "&key=" + encodedKey;
		Log.i("", "url1====="+signed);
		Log.i("", "url1====="+encrypt);
		Log.i("", "url1====="+postData);
		webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));

		return rootView;
	}
}
