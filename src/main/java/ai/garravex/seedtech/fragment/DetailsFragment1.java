/*
 * Shows an item's images in a grid. onCreate reads the item id, session cookie and index from the
 * arguments. onCreateView inflates the layout and posts a signed request. The handler turns a JSON
 * reply into Wattr objects and binds them through a WattrImageAdapter. The request key is
 * RequestSigner.encrypt applied to the MD5 hex of "item.id=<id>". A "nologin" reply opens the
 * expired-session dialog and an "error" reply shows an alert.
 */
package ai.garravex.seedtech.fragment;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.activity.ExitApplication;
import ai.garravex.seedtech.adapter.WattrImageAdapter;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.bean.Wattr;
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
import android.widget.GridView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import org.apache.commons.codec.digest.DigestUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsFragment1 extends Fragment {

	private View rootView;
	private List<Wattr> attrs;
	private String url;
	private GridView gridView;
	private Map<String, String> params = new HashMap<String, String>();
	private int index;
	private String cookie;
	private String itemId;
	private WattrImageAdapter adapter;
	private ArrayList<Wattr> attrList;

	/**
	 * Only message 201 is handled, which is the request code that requestImages passes to
	 * HttpRequestTask.post; any other what value is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 201) {
				String result = (String) msg.obj;
				if ("nologin".equals(result)) {
					ExitApplication.getInstance().registerActivity(
							getActivity());
					SessionHelper.showExpiredDialog(getActivity());
				} else if ("error".equals(result)) {
					AlertHelper ah=new AlertHelper(getActivity());
					ah.setTitle("输入有误，请重新输入").show();
				} else {
					try {
						JSONObject json = new JSONObject(result);
						// 返回结果对象
						JSONObject resultObj = json.getJSONObject("result");
						// Any reply other than the two literal strings must be a JSON object
						// holding result.code. Only the code "200" makes the view visible and
						// reads the data array; other codes toast result.message.
						if ("200".equals(resultObj.getString("code"))) {
							rootView.setVisibility(View.VISIBLE);
							// 返回结果数据
							JSONArray dataArray = json.getJSONArray("data");
							// fastjson maps each element of data onto a Wattr. On a non-200 code
							// attrs keeps its previous value, which is null before the first
							// successful reply.
							attrs = JSON.parseArray(dataArray.toString(),
									Wattr.class);
						} else {
							Toast.makeText(getActivity(),
									resultObj.getString("message"),
									Toast.LENGTH_LONG).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs in this branch after a 200 reply, a non-200 reply and a JSON parse
					// failure alike, so the grid gets an adapter in each case, possibly with no
					// items.
					bindAdapter();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		itemId = bundle != null ? bundle.getString("id") : "";
		cookie = bundle != null ? bundle.getString("cookie") : "";
		index = bundle != null ? bundle.getInt("index") : 0;
		super.onCreate(savedInstanceState);
	}

	/**
	 * Builds a new adapter on each call but appends to the attrList created in onCreateView. A
	 * second reply therefore adds its images after the first batch instead of replacing them.
	 */
	protected void bindAdapter() {
		adapter = new WattrImageAdapter(getActivity());
		if (attrs != null) {
			attrList.addAll(attrs);
		}
		adapter.setWattrs(attrList, cookie);
		gridView.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_details1, null);
		// attrList must exist before requestImages runs, because bindAdapter adds to it when the
		// reply arrives.
		attrList=new ArrayList<Wattr>();
		gridView = (GridView) rootView.findViewById(R.id.details_gridview);
		requestImages();
		return rootView;

	}

	private void requestImages() {
		String from = "item.id=" + itemId;
		// The key covers the same item.id pair that is posted as a parameter, so both must be
		// built from the same itemId.
		from = DigestUtils.md5Hex(from);
		String encrypt = "";
		try {
			encrypt = RequestSigner.getInstance().encrypt(from);
			url = String
					.format("https://api.service.example/item/itemshowimg.html");
			params.put("item.id", itemId);
			params.put("key", encrypt);
			new HttpRequestTask(getActivity(), handler).post(params, url, 201,
					cookie);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
