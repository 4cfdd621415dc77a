/*
 * Shows the signed-in user's profile, lets the email and office phone be edited, and posts the
 * changes back. On creation the cookie from the launching intent is stored, the views are bound
 * and getinfo posts a signed load request. The JSON reply reaches handlerdata through mhandler,
 * which fills the fields and then the screen. Pressing OK posts a signed save request through the
 * same handler with the same what code 201, so handlerdata tells load replies from save replies
 * only by their text. The map of request parameters is one field shared by both requests.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.RequestSigner;
import ai.garravex.seedtech.util.SessionHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.commons.codec.digest.DigestUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeInfoActivity extends Activity implements View.OnClickListener {
    private TextView titletv;
    private TextView phoneView;
    private TextView nameView;
    private EditText emailInput;
    private EditText officePhoneInput;
    private Button ok;
    private ImageView back;
    private String accountNo;
    private String name;
    private String email;
    private String id;
    private String cookie;
    /**
     * Shared by the load and save requests and never cleared, so a save also carries the tempkey
     * entry left by getinfo, while key is overwritten with the new signature.
     */
    private Map<String, String> map = new HashMap<>();
    private String officePhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changeinfo);
        Intent intent = getIntent();
        // Stored before initView because getinfo, called at the end of initView, sends this cookie
        // with the load request.
        cookie = intent.getStringExtra("cookie");
        initView();
    }

    private void initView() {
        titletv = (TextView) findViewById(R.id.all_tv);
        titletv.setText("信息修改");
        phoneView = (TextView) findViewById(R.id.System_info_phone);
        nameView = (TextView) findViewById(R.id.System_info_name);
        emailInput = (EditText) findViewById(R.id.System_info_email);
        officePhoneInput = (EditText) findViewById(R.id.System_info_mob);
        ok = (Button) findViewById(R.id.System_info_ok);
        back = (ImageView) findViewById(R.id.all_iv);
        back.setOnClickListener(this);
        ok.setOnClickListener(this);

        getinfo();
    }

    private void getinfo() {
        try {
            String str = "tempkey=System";
            // signed key sent along with the request parameters
            String token = RequestSigner.getInstance().encrypt(DigestUtils.md5Hex(str));
            String url = String.format("https://portal.example/myprofile/modifymy.html");
            // The signature covers the same pair that is posted: key is the encrypted 32-character
            // hex MD5 of "tempkey=System".
            map.put("tempkey", "System");
            map.put("key", token);
            // 201 is the what code the reply is delivered with; mhandler acts only on that code.
            new HttpRequestTask(this, mhandler).post(map, url, 201, cookie);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs handlerdata on the main thread; any what other than 201 is ignored.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 201:
                    String content = (String) msg.obj;
                    handlerdata(content);
                    break;
            }
        }
    };

    /**
     * Replies are matched in order: the session marker nologin, the marker error, the two save
     * outcomes, and otherwise the text is parsed as profile JSON. Every reply except nologin and
     * error ends in setData, so after a failed save the fields are reset to the last loaded values
     * and the user's edits are replaced.
     */
    private void handlerdata(String content) {
        if ("nologin".equals(content)) {
            ExitApplication.getInstance().registerActivity(this);
            SessionHelper.showExpiredDialog(this);
        } else if ("error".equals(content)) {
            new AlertHelper(this).setMessage("输入有误，请重新输入").show();
        } else {
            if ("个人信息保存成功".equals(content)) {
                new AlertHelper(this).setMessage("个人信息保存成功").show();
                // Only a successful save closes the screen.
                finish();
            } else if ("个人信息保存失败".equals(content)) {
                new AlertHelper(this).setMessage("个人信息保存失败").show();
            } else {
                try {
                    // getString throws when a key is missing, so the first absent key leaves that
                    // field and the ones after it with their previous values; on the first load
                    // those are still null.
                    JSONObject object = new JSONObject(content);
                    accountNo = object.getString("accountNo");
                    email = object.getString("email");
                    id = object.getString("id");
                    name = object.getString("name");
                    officePhone = object.getString("officePhone");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            setData();
        }
    }

    private void setData() {
        phoneView.setText(accountNo);
        nameView.setText(name);
        emailInput.setText(email);
        officePhoneInput.setText(officePhone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.System_info_ok:
                // Both values are trimmed, and the same trimmed strings go into the signed string
                // and the map, so the signature matches what is posted.
                String emailText = emailInput.getText().toString().trim();
                String officePhoneText = officePhoneInput.getText().toString().trim();
                try {
                    // id comes from the last loaded profile; if the load has not replied yet it is
                    // null and the string holds "user.id=null".
                    String str = "user.id=" + id + "&user.email=" + emailText + "&user.officePhone=" + officePhoneText;
                    String token = RequestSigner.getInstance().encrypt(DigestUtils.md5Hex(str));
                    String url = String.format("https://portal.example/myprofile/savemy.html");
                    map.put("user.id", id);
                    map.put("user.email", emailText);
                    map.put("user.officePhone", officePhoneText);
                    map.put("key", token);
                    new HttpRequestTask(this, mhandler).post(map, url, 201, cookie);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.all_iv:
                finish();
                break;
            default:
                break;
        }

    }
}
