/*
 * Collects the old password and a new one entered twice, checks them on the device, and posts an
 * encrypted change request. Each password is encrypted with RequestSigner, a signature is built
 * over those encrypted values, and HttpRequestTask posts them with the cookie from the launching
 * intent. The reply comes back to mhandler under what code 201, and handlerdata maps the server's
 * text to a toast. Only a successful change closes the screen.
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
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.codec.digest.DigestUtils;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordActivity extends Activity implements View.OnClickListener {
    private TextView titletv;
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private Button ok;
    private ImageView back;
    private String cookie;
    /**
     * Filled only in onClick, so a second attempt overwrites the same three keys.
     */
    private Map<String, String> map = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initView();
    }

    private void initView() {
        titletv = (TextView) findViewById(R.id.all_tv);
        titletv.setText("信息修改");
        oldPasswordInput = (EditText) findViewById(R.id.System_password_JMM);
        newPasswordInput = (EditText) findViewById(R.id.System_password_XMM);
        back = (ImageView) findViewById(R.id.all_iv);
        confirmPasswordInput = (EditText) findViewById(R.id.System_password_QRMM);
        ok = (Button) findViewById(R.id.System_password_ok);
        Intent intent = getIntent();
        // Read before the listeners are registered, so the cookie is already set when the OK
        // button can first send a request.
        cookie = intent.getStringExtra("cookie");
        back.setOnClickListener(this);
        ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.System_password_ok:
                String oldPassword = oldPasswordInput.getText().toString().trim();
                String newPassword = newPasswordInput.getText().toString().trim();
                String confirmPassword = confirmPasswordInput.getText().toString().trim();
                // Checked after trimming, so input of only spaces counts as empty; neither this
                // branch nor the mismatch branch sends a request.
                if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
                    new AlertHelper(this).setMessage("密码不能为空").show();
                } else if (newPassword.equals(confirmPassword)) {
                    try {

                        // Each password is encrypted separately, and these same encrypted strings
                        // are both placed in the signed string and posted, so the signature covers
                        // exactly the values sent.
                        String encryptedOld = RequestSigner.getInstance().encrypt(oldPassword);
                        String encryptedNew = RequestSigner.getInstance().encrypt(newPassword);
                        // Example: with encrypted values A and B the signed string is
                        // "oldPwd=A&user.password=B"; its MD5 hex is then encrypted to give key.
                        String str = "oldPwd=" + encryptedOld + "&user.password=" + encryptedNew;
                        // signed key sent along with the request parameters
                        String token = RequestSigner.getInstance().encrypt(DigestUtils.md5Hex(str));
                        String url = String.format("https://portal.example/myprofile/mysavepwd.html");
                        map.put("oldPwd", encryptedOld);
                        map.put("user.password", encryptedNew);
                        map.put("key", token);
                        new HttpRequestTask(this, mhandler).post(map, url, 201, cookie);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    new AlertHelper(this).setMessage("新密码与确认密码不同").show();
                }
                break;
            case R.id.all_iv:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Only what code 201, used by the request in onClick, is handled; other messages are dropped.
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
     * Replies are compared with fixed server strings; any text not listed, including a null reply,
     * produces no message and leaves the screen open.
     */
    private void handlerdata(String content) {
        if ("nologin".equals(content)) {
            ExitApplication.getInstance().registerActivity(this);
            SessionHelper.showExpiredDialog(this);

        } else if ("error".equals(content)) {
            Toast.makeText(this, "输入有误，请重新输入", Toast.LENGTH_SHORT).show();
        } else if ("个人密码修改错误".equals(content)) {
            Toast.makeText(this, "个人密码修改错误", Toast.LENGTH_SHORT).show();
        } else if ("个人密码保存成功".equals(content)) {
            Toast.makeText(this, "个人密码保存成功", Toast.LENGTH_SHORT).show();
            finish();
        } else if ("个人密码修改失败".equals(content)) {
            Toast.makeText(this, "个人密码修改失败", Toast.LENGTH_SHORT).show();
        }
    }
}
