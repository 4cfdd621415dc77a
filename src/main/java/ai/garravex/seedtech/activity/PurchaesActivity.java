/*
 * Shows a contract's details as server-rendered HTML. onCreate reads the contract id and cookie
 * from the intent, and initViews posts a signed request for that contract. The signature is the
 * MD5 hex of "contract.id=<id>" passed through RequestSigner.encrypt and sent as "key" next to
 * "contract.id". The reply arrives on the handler under what 201 and is loaded into the WebView,
 * after the stored JSESSIONID is set as a cookie for the page address. The back image finishes the
 * screen.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.bean.ContractitemSkus;
import ai.garravex.seedtech.bean.Contractitems;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.PreferenceUtil;
import ai.garravex.seedtech.util.RequestSigner;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.commons.codec.digest.DigestUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaesActivity extends Activity implements View.OnClickListener {
    private ListView listView;
    private WebView webView;
    private TextView numberText, puraText, startTimeText, endTimeText, submitTimeText,
            peopleText, addressText, titleText;
    private ImageView backImage;
    private String contractId;
    private List<ContractitemSkus> skuList = new ArrayList<ContractitemSkus>();
    private List<Contractitems> contractItems = new ArrayList<Contractitems>();
    private Map<String, List<ContractitemSkus>> skusByContract = new HashMap<String, List<ContractitemSkus>>();
    private HttpRequestTask httpClient;
    /**
     * Filled in initViews; it stays empty if signing throws.
     */
    private Map<String, String> params = new HashMap<String, String>();
    private String cookie;
    /**
     * Created as a field, so it is bound to the thread that constructs the activity, the main
     * thread; what 201 matches the request code given to post.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 201:
                    String json = (String) msg.obj;
                    handleResponse(json);
                    // The response body goes to loadWebPage, which renders it as HTML through
                    // loadDataWithBaseURL.
                    loadWebPage(json);
                    Log.i("TAG", "json------" + json);
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_purchaes);
        Intent intent = getIntent();
        contractId = intent.getStringExtra("id");
        // Passed unchanged as the last argument of post.
        cookie = intent.getStringExtra("cookie");
        initViews();
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.web_view);
        backImage = (ImageView) findViewById(R.id.all_iv);
        numberText = (TextView) findViewById(R.id.pura_number_tv);
        puraText = (TextView) findViewById(R.id.pura_pura_tv);
        startTimeText = (TextView) findViewById(R.id.pura_startime_tv);
        endTimeText = (TextView) findViewById(R.id.pura_endtime_tv);
        submitTimeText = (TextView) findViewById(R.id.pura_tjtime_tv);
        peopleText = (TextView) findViewById(R.id.pura_people_tv);
        addressText = (TextView) findViewById(R.id.pura_adress_tv);
        listView = (ListView) findViewById(R.id.pura_Listview);
        backImage.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.all_tv);
        titleText.setText("授权详细信息");
        try {
            RequestSigner requestSigner = RequestSigner.getInstance();
            // The signed text must match the posted pair exactly, for example id 42 gives
            // "contract.id=42"; a null id gives "contract.id=null".
            String text = "contract.id=" + contractId;
            String signature = requestSigner.encrypt(DigestUtils.md5Hex(text));
            params.put("contract.id", contractId);
            params.put("key", signature);
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpClient = new HttpRequestTask(this, handler);
        // 201 is the what value the handler switches on to receive this reply.
        httpClient.post(params, "https://service.example/channel/contractshow.html", 201, cookie);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_iv:
                this.finish();
                break;
        }
    }

    private void handleResponse(String json) {
    }

    private void loadWebPage(String html) {
        // The view's own layer is made hardware-backed only when hardware acceleration is already
        // on.
        if(webView.isHardwareAccelerated()){
            webView.setLayerType(View.LAYER_TYPE_HARDWARE,null);
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);

        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);//缩放至屏幕的大小
        // The mixed-content setting exists only from API 21, so older versions keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //Cookie
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // The session id comes from preferences, defaulting to "". It is stored for the page's
        // address before the page is loaded with that address as its base, so the page's
        // requests carry it.
        String sessionId = (String)PreferenceUtil.readValue(getApplicationContext(),"JSESSIONID","");
        String baseUrl = httpClient.target("https://service.example/channel/contractshow.html");
        cookieManager.setCookie(baseUrl, "JSESSIONID=" + sessionId);

        // The cookie is committed before the page loads: flush on API 21 and later,
        // CookieSyncManager on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.createInstance(this).sync();
        }
        // loadDataWithBaseURL takes the HTML as it is, so % and # in it are not read as URL escapes
        this.webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
        //在当前WebView中打开链接
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
    });
    }
}
