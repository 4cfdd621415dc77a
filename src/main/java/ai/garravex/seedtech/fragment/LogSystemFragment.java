/*
 * Changes the logged-in user's password from three text fields. onCreate reads the cookie and user
 * name from the arguments. bindViews wires the OK button and puts a watcher on each field that
 * clears it when it holds special characters or parentheses. onClick validates the input and sends
 * a GET whose query carries the encoded old and new passwords plus a combined key. handleResult
 * maps each known plain-text reply to an alert.
 */
package ai.garravex.seedtech.fragment;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.activity.ExitApplication;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.RequestSigner2;
import ai.garravex.seedtech.util.PunctuationChecker;
import ai.garravex.seedtech.util.SessionHelper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

public class LogSystemFragment extends Fragment implements View.OnClickListener {

	private EditText oldPassword,newPassword,confirmPassword;
	private Button okButton;
	private String userName;
	private String cookie;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		cookie = bundle != null ? bundle.getString("cookie") : "";
		userName = bundle != null ? bundle.getString("userName") : "";
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.activity_change_password, null);
		bindViews(view);
		return view;
	}
	private void bindViews(View view) {
		oldPassword=(EditText) view.findViewById(R.id.System_password_JMM);
		newPassword=(EditText) view.findViewById(R.id.System_password_XMM);
		confirmPassword=(EditText) view.findViewById(R.id.System_password_QRMM);
		okButton=(Button) view.findViewById(R.id.System_password_ok);
		okButton.setOnClickListener(this);
		oldPassword.addTextChangedListener(new TextWatcher() {
			   @Override
			   public void onTextChanged(CharSequence s, int start, int before,
			     int count) {
			   }
			   
			   @Override
			   public void beforeTextChanged(CharSequence s, int start, int count,
			     int after) {
			   }
			   
			   @Override
			   public void afterTextChanged(Editable s) {
			    // Wrapping the text in "s" makes split count a parenthesis anywhere. For example,
			    // "ab(" becomes "sab(s", which splits into two parts. Unwrapped, "ab(" splits into
			    // one part, because split drops trailing empty strings.
			    String wrapped="s"+s.toString()+"s";
			   if(PunctuationChecker.hasSpecialChars(s.toString())||
						wrapped.split("\\(").length>1||
						wrapped.split("\\)").length>1){
				   AlertHelper ah=new AlertHelper(getActivity());
					ah.setTitle("输入格式错误")
					.setMessage("密码不能为空且密码必须大于等于6个字符！").show();

					// Setting the text to empty runs this watcher again on the empty string.
					oldPassword.setText("");
				   }
			   }
			});
		// Same check as the old-password watcher, applied to the new password.
		newPassword.addTextChangedListener(new TextWatcher() {
			   @Override
			   public void onTextChanged(CharSequence s, int start, int before,
			     int count) {
			   }
			   
			   @Override
			   public void beforeTextChanged(CharSequence s, int start, int count,
			     int after) {
			   }
			   
			   @Override
			   public void afterTextChanged(Editable s) {
			    String wrapped="s"+s.toString()+"s";
			   if(PunctuationChecker.hasSpecialChars(s.toString())||
						wrapped.split("\\(").length>1||
						wrapped.split("\\)").length>1){
				   AlertHelper ah=new AlertHelper(getActivity());
					ah.setTitle("输入格式错误")
					.setMessage("密码不能为空且密码必须大于6个字符！").show();

					newPassword.setText("");
				   }
			   }
			});
		// Same check again, for the confirmation field.
		confirmPassword.addTextChangedListener(new TextWatcher() {
			   @Override
			   public void onTextChanged(CharSequence s, int start, int before,
			     int count) {
			   }
			   
			   @Override
			   public void beforeTextChanged(CharSequence s, int start, int count,
			     int after) {
			   }
			   
			   @Override
			   public void afterTextChanged(Editable s) {
			   String wrapped="s"+s.toString()+"s";
			   if(PunctuationChecker.hasSpecialChars(s.toString())||
						wrapped.split("\\(").length>1||
						wrapped.split("\\)").length>1){
				   AlertHelper ah=new AlertHelper(getActivity());
					ah.setTitle("输入格式错误")
					.setMessage("密码不能为空且密码必须大于等于6个字符！").show();

					confirmPassword.setText("");
				   }
			  }
			});
		
	}

		
	/**
	 * Passes the reply for request code 201 to handleResult.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 201) {
				String result = (String) msg.obj;
				handleResult(result);
			}
		}
	};
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.System_password_ok) {
			// Values are trimmed, so surrounding spaces neither count toward the six-character
			// minimum nor reach the server.
			String old = oldPassword.getText().toString()
					.trim();
			String new1 = newPassword.getText()
					.toString().trim();
			String confirm = confirmPassword.getText().toString()
					.trim();
			if (TextUtils.isEmpty(old)) {

			}
			// Checks run in order and only the first failing one shows an alert, so a new password
			// under six characters is rejected before the match test.
			if (new1.length()<6) {
				AlertHelper ah=new AlertHelper(getActivity());
				ah.setTitle("输入格式错误")
				.setMessage("密码不能为空且密码必须大于等于6个字符！").show();
			} else if (TextUtils.isEmpty(old)
					&& TextUtils.isEmpty(new1)
					&& TextUtils.isEmpty(confirm)) {
				AlertHelper ah=new AlertHelper(getActivity());
				ah.setTitle("密码不能为空！").show();
			} else if (!new1.equals(confirm)) {
				AlertHelper ah=new AlertHelper(getActivity());
				ah.setTitle("新密码与确认密码不同！").show();

			} else {

				// Both passwords are encoded with the user name. The third value combines the two
				// encodings with a fixed key. They go out under the names ChangePasswordActivity posts
				// to the same page.
				String encode = RequestSigner2.convert(old, userName);
				String encode1 = RequestSigner2.convert(new1, userName);
				String encode2 = RequestSigner2.convert(encode+encode1, "PASSWORD_KEY_PLACEHOLDER");
				Log.i("TAG", "userName=="+userName);
				String url = String
						.format("https://api.service.example/myprofile/mysavepwd.html?oldPwd=%s&user.password=%s&key=%s",
								 encode, encode1, encode2);
				// Sent as a GET with the session cookie; the reply comes back to handler as
				// message 201.
				new HttpRequestTask(getActivity(), handler).get(url,
						201, cookie);

			}
		}
	}

	/**
	 * Replies are compared as whole strings. Text matching none of the five cases is ignored and
	 * shows no alert.
	 */
	private void handleResult(String result) {
		if("nologin".equals(result)){
			ExitApplication.getInstance().registerActivity(getActivity());
			SessionHelper.showExpiredDialog(getActivity());
		}else if("error".equals(result)){
			AlertHelper ah=new AlertHelper(getActivity());
			ah.setTitle("输入有误，请重新输入！").show();
		}else if("个人密码修改错误".equals(result)){
			AlertHelper ah=new AlertHelper(getActivity());
			ah.setTitle("旧密码不正确，请重新输入！").show();
		}else if("个人密码保存成功".equals(result)){
			AlertHelper ah=new AlertHelper(getActivity());
			ah.setTitle("个人密码保存成功！").show();
			// The three fields are cleared only on success, so after a wrong old password the user
			// keeps the typed values.
			oldPassword.setText("");
			
			newPassword.setText("");
			
			confirmPassword.setText("");
			
			}else if("个人密码修改失败".equals(result)){
			AlertHelper ah=new AlertHelper(getActivity());
			ah.setTitle("个人密码修改失败！").show();
		}
		
	}

}
