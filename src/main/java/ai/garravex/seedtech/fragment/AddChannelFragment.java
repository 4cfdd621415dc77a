/*
 * Collects a channel name and a level choice, sends the name to the backend, and routes the reply
 * to the next screen. The arguments supply the cookie and index, which go with the request and
 * with whichever activity opens next. The two option rows set channelLv, which is forwarded with
 * the outcome. The OK button validates the name, and submitChannelName posts it through
 * HttpRequestTask with request code 201. The handler passes that reply string to handleResult,
 * which shows an alert or starts NoChannelActivity or ChannelAuthorizationActivity and finishes
 * the host.
 */
package ai.garravex.seedtech.fragment;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.activity.ChannelAuthorizationActivity;
import ai.garravex.seedtech.activity.ExitApplication;
import ai.garravex.seedtech.activity.NoChannelActivity;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.callback.ChannelCallback;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.RequestSigner;
import ai.garravex.seedtech.util.SessionHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.apache.commons.codec.digest.DigestUtils;

import java.util.HashMap;
import java.util.Map;

public class AddChannelFragment extends Fragment implements View.OnClickListener {

    private EditText nameEdit;
    private LinearLayout firstChannelLayout;
    private LinearLayout notFirstChannelLayout;
    private ImageView firstChannelImage, notFirstChannelImage;
    private Button okButton;
    private String cookie;
    private String index;
    private ChannelCallback listener;
    /**
     * Level sent with the result: "0" when the first option row is chosen and "1" for the second;
     * onCreateView sets it to "0" before any click.
     */
    private String channelLv = "";
    
    /**
     * Form body reused by every submit; the same two keys are overwritten each time, so only the
     * latest name and key are sent.
     */
    private Map<String, String> params = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // A missing arguments bundle leaves both values empty; a bundle that lacks the key yields
        // null from getString.
        cookie = bundle != null ? bundle.getString("cookie") : "";
        index = bundle != null ? bundle.getString("index") : "";
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // 确保容纳此Fragment的活动实现了回调接口
        listener = (ChannelCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params from the XML are not applied; the
        // fragment container attaches the returned view.
        View view = inflater.inflate(R.layout.add_channel_fragment, null);
        ExitApplication.getInstance().registerActivity(getActivity());

        nameEdit = (EditText) view.findViewById(R.id.add_name_etqd);
        firstChannelLayout = (LinearLayout) view.findViewById(R.id.is_first_channel);
        notFirstChannelLayout = (LinearLayout) view.findViewById(R.id.isnot_first_channel);
        firstChannelLayout.setOnClickListener(this);
        notFirstChannelLayout.setOnClickListener(this);
        firstChannelImage = (ImageView) view.findViewById(R.id.is_first_channel_image);
        notFirstChannelImage = (ImageView) view.findViewById(R.id.isnot_first_channel_image);
        channelLv = "0";
        okButton = (Button) view.findViewById(R.id.add_ok_btnqd);
        okButton.setOnClickListener(new View.OnClickListener() {
            String channelName;

            @Override
            public void onClick(View v) {
                channelName = nameEdit.getText().toString().trim();
                // A name that is exactly one backtick or one single quote after trimming is
                // rejected and the field cleared; any other text passes this check, including text
                // that contains those characters.
                if (channelName.equals("`")) {
                    new AlertHelper(getActivity())
                            .setMessage("渠道商名称由字母，汉字或数字组成！")
                            .setTitle("添加失败！")
                            .show();
                    nameEdit.setText("");
                } else if (channelName.equals("'")) {
                    new AlertHelper(getActivity())
                            .setMessage("渠道商名称由字母，汉字或数字组成！")
                            .setTitle("添加失败！")
                            .show();
                    nameEdit.setText("");
                } else {
                    // Only after the two quote checks does an empty or all-blank name get its own
                    // alert, so a blank name is never sent.
                    if (TextUtils.isEmpty(channelName)) {
                        new AlertHelper(getActivity())
                                .setTitle("渠道商名称不能为空！")
                                .show();
                    } else {
                        submitChannelName(channelName);
                    }
                }
            }
        });
        return view;
    }

    
    /**
     * Only what 201, the code that submitChannelName passes with the request, reaches
     * handleResult; other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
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
        // The reply is a plain string: fixed words mark session expiry, missing permission, bad
        // input or no existing channel, and anything else is taken as the JSON body for the
        // authorization screen.
        if ("nologin".equals(jsonString)) {
            SessionHelper.showExpiredDialog(getActivity());
        } else if ("403".equals(jsonString)) {
            new AlertHelper(getActivity())
                    .setTitle("对不起，您没有权限！")
                    .show();
        } else if ("error".equals(jsonString)) {
            new AlertHelper(getActivity())
                    .setTitle("输入有误，请重新输入！")
                    .show();
        } else if ("nochannel".equals(jsonString)) {
            // The name is read back from the field, untrimmed, when the reply arrives, so
            // NoChannelActivity receives whatever the field holds at that moment.
            String name = nameEdit.getText().toString();
            Intent intent = new Intent(getActivity(), NoChannelActivity.class);
            intent.putExtra("cookie", cookie);
            intent.putExtra("name", name);
            intent.putExtra("index", index);
            intent.putExtra("channelLv", channelLv);
            startActivity(intent);
            // The host is finished after each forward, so back does not return to this form.
            getActivity().finish();
        } else {
            Intent intent = new Intent(getActivity(), ChannelAuthorizationActivity.class);
            intent.putExtra("channelLv", channelLv);
            intent.putExtra("cookie", cookie);
            intent.putExtra("json", jsonString);
            intent.putExtra("index", index);
            startActivity(intent);
            getActivity().finish();
        }
    }

    
    private void submitChannelName(String name) {
		try {
			// The key is RequestSigner's encryption of the MD5 hex of the same pair that is sent
			// in the body; for a name A the digest input is check_name=A.
			String key = RequestSigner.getInstance().encrypt(DigestUtils.md5Hex("check_name=" + name));
			String url = String.format("https://api.backend.example/channel/addchannel.html");
			
			params.put("check_name", name);
			params.put("key", key);
			
			new HttpRequestTask(getActivity(), handler).post(params, url, 201, cookie); 
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}


    @Override
    public void onClick(View v) {
        // The tapped row sets channelLv and swaps the two drawables, so the chosen row shows xz
        // and the other shows xz01; other view ids change nothing.
        switch (v.getId()) {
            case R.id.is_first_channel:
                channelLv = "0";
                firstChannelImage.setImageResource(R.drawable.xz);
                notFirstChannelImage.setImageResource(R.drawable.xz01);
                break;
            case R.id.isnot_first_channel:
                channelLv = "1";
                firstChannelImage.setImageResource(R.drawable.xz01);
                notFirstChannelImage.setImageResource(R.drawable.xz);
                break;
        }
    }
}
