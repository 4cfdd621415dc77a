/*
 * Shows the profile page in a WebView. onCreate reads a cookie string from the arguments (empty
 * without a bundle). onCreateView stores that cookie for the page URL, turns on JavaScript and
 * zoom, then loads the page.
 */
package ai.garravex.seedtech.fragment;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.util.RequestSigner2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class PersonSystemFragment extends Fragment {

	private String cookie;
	private WebView webView;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
	 	cookie = bundle !=null ? bundle.getString("cookie") : "";
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	   View view = inflater.inflate(R.layout.person_system_fragment, null);
	   webView = (WebView) view.findViewById(R.id.system_GR_Web);
	   // The sync manager is created before CookieManager is used, which older Android versions
	   // require.
	   CookieSyncManager.createInstance(getActivity()).sync();
	   CookieManager cookieManager = CookieManager.getInstance();
	   String  urlmyProfile = String
				.format("https://shop.example/myprofile/myprofile.html", "Manager",
						RequestSigner2.convert("Manager","YOUR_APP_SECRET"));
	   
	   // The cookie is stored before loadUrl so the first page request already carries it.
	   cookieManager.setCookie(urlmyProfile, cookie);
	   configureWebView();
	   webView.loadUrl(urlmyProfile);
	   return view;
	}
	private void configureWebView() {
	    // Settings are applied before loadUrl so the first load runs with JavaScript on.
	    WebSettings ws = webView.getSettings();
	    ws.setJavaScriptEnabled(true);
	    ws.setBuiltInZoomControls(true);
	    ws.setDisplayZoomControls(true);
	}
	
	
}
