/*
 * Takes a phone number, checks its format, and asks the backend whether it belongs to a customer
 * who can be authorized. The cookie and index from the arguments go with the request and with
 * whichever activity opens next. submitPhone posts with request code 201, and the handler hands
 * that reply string to handleResult. handleResult shows an alert for the known status words, or
 * forwards to NoCustomerActivity or CustomerAuthorizationActivity and finishes the host.
 */
package ai.garravex.seedtech.fragment;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.activity.CustomerAuthorizationActivity;
import ai.garravex.seedtech.activity.ExitApplication;
import ai.garravex.seedtech.activity.NoCustomerActivity;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.callback.ActivityCallback;
import ai.garravex.seedtech.util.EmailValidator;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.RequestSigner;
import ai.garravex.seedtech.util.SessionHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.apache.commons.codec.digest.DigestUtils;

import java.util.HashMap;
import java.util.Map;

public class AddCustomerFragment extends Fragment {
	private EditText phoneEdit;
	private Button nextButton;
	/**
	 * Result of the latest format check; each click recomputes it before deciding whether to
	 * submit.
	 */
	private boolean validPhone;
	private String cookie;
	private String index;
	private ActivityCallback listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// With no arguments bundle, both cookie and index fall back to empty strings.
		cookie = bundle != null ? bundle.getString("cookie") : "";
		index = bundle != null ? bundle.getString("index") : "";
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 确保容纳此Fragment的活动实现了回调接口
		listener = (ActivityCallback) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_customer_fragment, null);
		ExitApplication.getInstance().registerActivity(getActivity());
		phoneEdit = (EditText) view.findViewById(R.id.add_name_et);
		nextButton = (Button) view.findViewById(R.id.add_ok_btn);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The untrimmed text is validated and sent exactly as typed.
				String phoneNum = phoneEdit.getText().toString();
				validPhone = EmailValidator.isValidPhone(phoneNum);
				if (validPhone == false) {
					new AlertHelper(getActivity())
							.setTitle("输入电话错误！")
							.show();
				} else {
					submitPhone(phoneNum);
				}
			}
		});
		return view;
	}

	/**
	 * Shared request body; both keys are replaced on every submit.
	 */
	private Map<String, String> params = new HashMap<>();
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 201, the code passed in submitPhone, is handled; other messages are
			// dropped.
			switch (msg.what) {
			case 201:
				String jsonString = (String) msg.obj;
				handleResult(jsonString);
				break;
			}
		}
	};
	
	private void handleResult(String jsonString) {
		// A reply that arrives after the user has left the screen has no host to show it in.
		if (getActivity() == null) {
			return;
		}
		if ("nologin".equals(jsonString)) {
			SessionHelper.showExpiredDialog(getActivity());
		} else if ("error".equals(jsonString)) {
			new AlertHelper(getActivity())
					.setTitle("输入有误，请重新输入")
					.show();
		} else if ("noclient".equals(jsonString)) {
			String phone = phoneEdit.getText().toString();
			Intent intent = new Intent(getActivity(), NoCustomerActivity.class);
			intent.putExtra("cookie", cookie);
			intent.putExtra("index", index);
			intent.putExtra("phone", phone);
			startActivity(intent);
			getActivity().finish();
		} else if ("noarea".equals(jsonString)) {
			new AlertHelper(getActivity())
					.setTitle("不在销售范围！")
					.show();
		} else if ("isdm".equals(jsonString)) {
			new AlertHelper(getActivity())
					.setTitle("已经认证！")
					.show();
		} else if ("noauthority".equals(jsonString)) {
			new AlertHelper(getActivity())
					.setTitle("您的权限不够！")
					.show();
		} else {
			Intent intent = new Intent(getActivity(), CustomerAuthorizationActivity.class);
			intent.putExtra("cookie", cookie);
			intent.putExtra("json", jsonString);
			intent.putExtra("index", index);
			startActivity(intent);
			getActivity().finish();
		}
	}

	private void submitPhone(String phoneNum) {
		try {
			// The key signs the same account pair that goes into the body: the MD5 hex of
			// companyClientUtilModel.account=<phone>, then RequestSigner's encryption.
			String key = RequestSigner.getInstance().encrypt(DigestUtils.md5Hex("companyClientUtilModel.account=" + phoneNum));
			String url = String.format("https://api.backend.example/client/companyclientauthstep1.html");
			
			params.put("companyClientUtilModel.account", phoneNum);
			params.put("key", key);
			
			new HttpRequestTask(getActivity(), handler).post(params, url, 201, cookie); 
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
}
