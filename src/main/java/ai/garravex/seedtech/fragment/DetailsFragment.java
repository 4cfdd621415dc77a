/*
 * Shows one item's details. onCreate reads the item id and cookie from the arguments, and
 * onCreateView inflates the layout, binds the text views and sends a signed request. The reply
 * comes back on handler as what 201. The bare strings "nologin" and "error" trigger dialogs; any
 * other body is read as JSON and fills the views only when result.code is "200", otherwise its
 * message is shown in a toast.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.codec.digest.DigestUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 */
public class DetailsFragment extends Fragment {

	/**
	 * Bound in bindViews before the request goes out, so the handler always has them to write to.
	 */
	private TextView name, region, category, ccName, extraInfo, prepaid, onlineOutlet, isOnline, onlineTitle,
			onlineTime, norm, units, weight, moq,// skus
			auditedNum, regionNames;

	private String itemId, requestUrl;

	/**
	 * Only "item.id" and "key" are put into it, and a repeated put replaces the same key.
	 */
	private Map<String, String> params;

	private View view;

	private int index;

	private String cookie;

	/**
	 * params is created once per instance and reused by every request this fragment sends.
	 */
	public DetailsFragment() {
		params = new HashMap<String, String>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without arguments, the id and cookie become "" and the index 0.
		Bundle arguments = getArguments();
		itemId = arguments != null ? arguments.getString("id") : "";
		cookie = arguments != null ? arguments.getString("cookie") : "";
		index = arguments != null ? arguments.getInt("index") : 0;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_details, null);

		// Views are bound before the request is sent, so they exist by the time the reply arrives.
		bindViews(view);

		requestDetails();

		return view;
	}

	private void requestDetails() {

		// The key is the MD5 hex digest of "item.id=<id>", passed through RequestSigner.encrypt.
		String parameterString = DigestUtils.md5Hex("item.id=" + itemId);
		try {
			String key = RequestSigner.getInstance().encrypt(parameterString);
			requestUrl = String.format("https://shop.example/item/itemshowinfo.html");

			params.put("item.id", itemId);
			params.put("key", key);

			HttpRequestTask requestTask = new HttpRequestTask(getActivity(),
					handler);
			// 发送请求
			requestTask.post(params, requestUrl, 201, cookie);

		} catch (Exception e) {
			// On failure the exception is only logged and no request is sent.
			e.printStackTrace();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 201:
				String json = (String) msg.obj;
				// The server reports session and input problems as bare strings, not JSON.
				if ("nologin".equals(json)) {

					ExitApplication.getInstance().registerActivity(getActivity());

					SessionHelper.showExpiredDialog(getActivity());

				} else if ("error".equals(json)) {

					new AlertHelper(getActivity())
							.setMessage("输入有误，请重新输入").show();
				} else {
					try {
						// Expected shape:
						// {"result":{"code","message"},"data":{...},"auditeds":[...]}, with
						// auditeds at the top level, not inside data.
						JSONObject object = new JSONObject(json);

						// 获取result,判断获取数据是否成功

						JSONObject resultObj = object.getJSONObject("result");

						String code = resultObj.getString("code");

						if ("200".equals(code)) {
							// The root view is made visible only once a "200" result has arrived.
							view.setVisibility(View.VISIBLE);

							JSONObject dataObj = object.getJSONObject("data");

							name.setText(dataObj.getString("name"));
							region.setText(dataObj.getString("adapRegion"));
							category.setText(dataObj.getString("categoryName"));
							ccName.setText(dataObj.getString("ccName"));

							String flag = dataObj.getString("prepaidFlag");
							// prepaidFlag and onlineOutlet show 是 for "1" and 否 for any other
							// value.
							if ("1".equals(flag)) {
								prepaid.setText("是");
							} else {
								prepaid.setText("否");
							}

							String outlet = dataObj.getString("onlineOutlet");
							if ("1".equals(outlet)) {
								onlineOutlet.setText("是");
							} else {
								onlineOutlet.setText("否");
							}

							String online = dataObj.getString("isOnline");
							// isOnline counts as 是 only for "2".
							if ("2".equals(online)) {
								isOnline.setText("是");
							} else {
								isOnline.setText("否");
							}

							onlineTitle.setText(dataObj.getString("onlineTitle"));
							onlineTime.setText(dataObj.getString("onlineTime"));

							JSONArray skusArray = dataObj.getJSONArray("skus");
							// Each sku overwrites the same four views, so the last one wins; with
							// three skus the third is shown. An empty array leaves the views
							// untouched.
							for (int i = 0; i < skusArray.length(); i++) {

								JSONObject skuObj = skusArray.getJSONObject(i);

								norm.setText("规格：" + skuObj.getString("norm"));
								units.setText("单位：" + skuObj.getString("units"));
								weight.setText("重量：" + skuObj.getString("weight"));
								moq.setText("起售量：" + skuObj.getString("moq"));

							}

							JSONArray auditedsArray = object.getJSONArray("auditeds");
							// Same last-wins rule as the skus: only the final audited entry stays
							// on screen.
							for (int j = 0; j < auditedsArray.length(); j++) {
								JSONObject auditedsObj = auditedsArray.getJSONObject(j);

								auditedNum.setText(auditedsObj.getString("auditedNum"));
								regionNames.setText(auditedsObj.getString("regionNames"));
							}
						} else {
							// Any code other than "200" shows the server's message in a long
							// toast.
							Toast.makeText(getActivity(), resultObj.getString("message"), Toast.LENGTH_LONG).show();
						}

					} catch (JSONException e) {
						// Fields set before the failing key keep their new text.
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private void bindViews(View view) {
		// Maps the layout's details_textview1 through details_textview16, in order, onto the
		// fields declared at the top.
		name = (TextView) view.findViewById(R.id.details_textview1);// item
		region = (TextView) view.findViewById(R.id.details_textview2);
		category = (TextView) view.findViewById(R.id.details_textview3);
		ccName = (TextView) view.findViewById(R.id.details_textview4);
		extraInfo = (TextView) view.findViewById(R.id.details_textview5);
		prepaid = (TextView) view.findViewById(R.id.details_textview6);
		onlineOutlet = (TextView) view.findViewById(R.id.details_textview7);
		isOnline = (TextView) view.findViewById(R.id.details_textview8);
		onlineTitle = (TextView) view.findViewById(R.id.details_textview9);
		onlineTime = (TextView) view.findViewById(R.id.details_textview10);

		norm = (TextView) view.findViewById(R.id.details_textview11);// skus
		units = (TextView) view.findViewById(R.id.details_textview12);
		weight = (TextView) view.findViewById(R.id.details_textview13);
		moq = (TextView) view.findViewById(R.id.details_textview14);

		auditedNum = (TextView) view.findViewById(R.id.details_textview15);// auditeds
		regionNames = (TextView) view.findViewById(R.id.details_textview16);
	}

}
