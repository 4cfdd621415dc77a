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
    private TextView phone;
    private TextView name;
    private EditText email;
    private EditText phone_etv;
    private Button ok;
    private ImageView back;
    private String accountNo;
    private String name1;
    private String email1;
    private String id;
    private String cookie;
    private Map<String, String> map = new HashMap<>();
    private String officePhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changeinfo);
        Intent intent = getIntent();
        cookie = intent.getStringExtra("cookie");
        initView();
    }

    private void initView() {
        titletv = (TextView) findViewById(R.id.all_tv);
        titletv.setText("信息修改");
        phone = (TextView) findViewById(R.id.System_info_phone);
        name = (TextView) findViewById(R.id.System_info_name);
        email = (EditText) findViewById(R.id.System_info_email);
        phone_etv = (EditText) findViewById(R.id.System_info_mob);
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
            map.put("tempkey", "System");
            map.put("key", token);
            new HttpRequestTask(this, mhandler).post(map, url, 201, cookie);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 201:
                    String conetnt = (String) msg.obj;
                    handlerdata(conetnt);
                    break;
            }
        }
    };

    private void handlerdata(String conetnt) {
        if ("nologin".equals(conetnt)) {
            ExitApplication.getInstance().registerActivity(this);
            SessionHelper.showExpiredDialog(this);
        } else if ("error".equals(conetnt)) {
            new AlertHelper(this).setMessage("输入有误，请重新输入").show();
        } else {
            if ("个人信息保存成功".equals(conetnt)) {
                new AlertHelper(this).setMessage("个人信息保存成功").show();
                finish();
            } else if ("个人信息保存失败".equals(conetnt)) {
                new AlertHelper(this).setMessage("个人信息保存失败").show();
            } else {
                try {
                    JSONObject object = new JSONObject(conetnt);
                    accountNo = object.getString("accountNo");
                    email1 = object.getString("email");
                    id = object.getString("id");
                    name1 = object.getString("name");
                    officePhone = object.getString("officePhone");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            setData();
        }
    }

    private void setData() {
        phone.setText(accountNo);
        name.setText(name1);
        email.setText(email1);
        phone_etv.setText(officePhone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.System_info_ok:
                String email_s = email.getText().toString().trim();
                String phone_s = phone_etv.getText().toString().trim();
                try {
                    String str = "user.id=" + id + "&user.email=" + email_s + "&user.officePhone=" + phone_s;
                    String token = RequestSigner.getInstance().encrypt(DigestUtils.md5Hex(str));
                    String url = String.format("https://portal.example/myprofile/savemy.html");
                    map.put("user.id", id);
                    map.put("user.email", email_s);
                    map.put("user.officePhone", phone_s);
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
