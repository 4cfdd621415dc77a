/*
 * Shows one customer's details and lets the user confirm them with a signed POST. The customer
 * arrives as a JSON string extra; fillInfo writes its fields to the text views and keeps account
 * and tempStr. onClick later signs these two values and sends them, with the cookie extra, through
 * HttpRequestTask. The reply comes back on the handler under what code 201, the code given to
 * post. handleResult turns the strings "nologin", "error" and "success" into a session-expired
 * dialog, an input alert, or a return to CustomerActivity.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.util.RequestSigner;
import ai.garravex.seedtech.util.SessionHelper;
import ai.garravex.seedtech.util.HttpRequestTask;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.commons.codec.digest.DigestUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerAuthorizationActivity extends Activity implements View.OnClickListener {

    private TextView nameText;
    private TextView phoneText;
    private TextView papersText;
    private TextView addressText;
    private Button okButton;
    private TextView titleText;
    private ImageView backImage;
    private String index;
    private String cookie;
    private String tempStr;
    private String account;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Here the feature is requested before super.onCreate; it only has to precede
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_authorization);
        initViews();
    }

    private void initViews() {
        nameText = (TextView) findViewById(R.id.authorization_name);
        phoneText = (TextView) findViewById(R.id.authorization_phone);
        papersText = (TextView) findViewById(R.id.authorization_papers);
        addressText = (TextView) findViewById(R.id.authorization_address);
        okButton = (Button) findViewById(R.id.authorization_ok);
        titleText = (TextView) findViewById(R.id.all_tv);
        titleText.setText("新增客户");
        backImage = (ImageView) findViewById(R.id.all_iv);
        backImage.setOnClickListener(this);

        Intent intent = getIntent();
        index = intent.getStringExtra("index");
        String json = intent.getStringExtra("json");
        cookie = intent.getStringExtra("cookie");
        fillInfo(json);
        okButton.setOnClickListener(this);
    }


    /**
     * All six keys are read before any setText. One missing key therefore throws JSONException at
     * that read and leaves every view empty. account and tempStr keep only what was read before
     * the failing key. The exception is printed and the screen stays open.
     */
    private void fillInfo(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String name = jsonObject.getString("name");
            // The value of "id" is discarded, but the read still throws if the key is missing.
            jsonObject.getString("id");
            account = jsonObject.getString("account");
            String idNumber = jsonObject.getString("idNumber");
            String address = jsonObject.getString("address");
            tempStr = jsonObject.getString("tempStr");
            nameText.setText(name);
            phoneText.setText(account);
            papersText.setText(idNumber);
            addressText.setText(address);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * params is reused on each confirm tap; the same three keys are put every time, so each
     * request overwrites the previous values.
     */
    private Map<String, String> params = new HashMap<String, String>();
    /**
     * A Handler built with no arguments uses the looper of the thread that creates it, the main
     * thread here, so handleResult runs on the UI thread.
     */
    private Handler handler = new Handler() {
        private String message;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 201:
                    message = (String) msg.obj;
                    handleResult(message);
                    break;
            }
        }
    };

    private void handleResult(String jsonStr) {

        // The constant is on the left of each equals, so a null reply matches no branch and
        // nothing happens; any other unlisted string is ignored as well.
        if ("nologin".equals(jsonStr)) {
            ExitApplication.getInstance().registerActivity(this);
            SessionHelper.showExpiredDialog(CustomerAuthorizationActivity.this);
        } else if ("error".equals(jsonStr)) {

            AlertHelper helper = new AlertHelper(this);
            helper.setMessage("输入有误，请重新输入！").show();

        } else if ("success".equals(jsonStr)) {

            // Only index is put in this intent, so the new CustomerActivity reads null for phone
            // and address.
            Intent intent = new Intent(this, CustomerActivity.class);
            intent.putExtra("index", index);
            startActivity(intent);
            finish();

        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.authorization_ok:
                // For account "a1" and tempStr "t2" the signed text is
                // "companyClientUtilModel.account=a1&tempStr=t2"; its MD5 hex is passed through
                // RequestSigner's encrypt to make key. The names and order here match the query
                // and params sent below.
                String s = "companyClientUtilModel.account=" + account + "&tempStr="
                        + tempStr;
                try {
                    String key = RequestSigner.getInstance().encrypt(
                            DigestUtils.md5Hex(s));
                    // The same three values go both into the URL query and into the POST body
                    // params.
                    String url = String.format("https://service.example/client/companyclientauth.html?companyClientUtilModel.account=%s&tempStr=%s&key=%s",
                            account, tempStr, key);
                    params.put("companyClientUtilModel.account", account);
                    params.put("tempStr", tempStr);
                    params.put("key", key);

                    HttpRequestTask task = new HttpRequestTask(this, handler);
                    task.post(params, url, 201, cookie);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.all_iv:
                // Back starts a new CustomerActivity carrying only index, instead of returning to
                // an earlier one.
                Intent intent = new Intent(this, CustomerActivity.class);
                intent.putExtra("index", index);
                startActivity(intent);
                finish();
                break;
        }
    }


}
