/*
 * First step of building an order: the user picks a customer, or a channel when the canal argument
 * equals "canal", and the pick is pushed to the host through OrderDataListener. Tapping the name
 * field opens a search activity for a result. onActivityResult turns the returned extras into a
 * string array for onRegionsSelected and shows the name. The OK button requires a chosen name,
 * clears the commodity list held by ExitApplication, then calls onContractRemoved(1).
 */
package ai.garravex.seedtech.fragment;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.activity.Contract_sosh_Activity;
import ai.garravex.seedtech.activity.ExitApplication;
import ai.garravex.seedtech.activity.Order_Custimer_Sosh_Activity;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.callback.OrderDataListener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class AddOrderFragment1 extends Fragment implements View.OnClickListener {

	private EditText nameEdit;
	private TextView hintText, selectCustomerText;
	private Button okButton;
	private OrderDataListener listener;
	private ImageView selectCustomerIcon;
	private String cookie;
	/**
	 * Read from the canal argument; the exact value "canal" switches both the label and which
	 * picker opens, and any other value, including null, means customer mode.
	 */
	private String channelType;
	private String address;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		cookie = bundle != null ? bundle.getString("cookie") : "";
		channelType = bundle != null ? bundle.getString("canal") : "";
		address = bundle != null ? bundle.getString("address") : "";
		super.onCreate(savedInstanceState);
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 确保容纳此Fragment的活动实现了回调接口
		listener = (OrderDataListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_order1_fragment, null);

		nameEdit = (EditText) view.findViewById(R.id.add_order1_name);
		okButton = (Button) view.findViewById(R.id.add_order1_ok);
		hintText = (TextView) view.findViewById(R.id.add_order1_tv);

		selectCustomerIcon = (ImageView) view.findViewById(R.id.all_iv);
		selectCustomerIcon.setOnClickListener(this);
		selectCustomerText = (TextView) view.findViewById(R.id.all_tv);
		selectCustomerText.setText("选择客户");
		if ("canal".equals(channelType)) {
			hintText.setText("渠道商:");
		}
		// Taps on the name field open the picker, and its text is set from picker results.
		nameEdit.setOnClickListener(this);
		okButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_iv:
			listener.onContractChecked(-1);
			break;
		case R.id.add_order1_name:
			// 渠道商
			if ("canal".equals(channelType)) {
				Intent intent = new Intent(getActivity(), Contract_sosh_Activity.class);
				intent.putExtra("cookie", cookie);
				intent.putExtra("order", "canal");
				// Request code 2 marks a channel pick and 1 a customer pick; onActivityResult uses
				// these codes to choose how to read the extras.
				startActivityForResult(intent, 2);
			// 客户
			} else {
				Intent intent = new Intent(getActivity(), Order_Custimer_Sosh_Activity.class);
				intent.putExtra("cookie", cookie);
				intent.putExtra("order", "sign");
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.add_order1_ok:
			// Only emptiness is checked, so any text in the field lets the order continue.
			if (TextUtils.isEmpty(nameEdit.getText().toString())) {
				new AlertHelper(getActivity())
						.setTitle("用户不能为空！")
						.show();
			} else {
				// The commodity list held by ExitApplication is cleared before the host callback
				// runs.
				ExitApplication.getInstance().clearCommodities();
				listener.onContractRemoved(1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns another result code and changes nothing.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

			String nameText = data.getStringExtra("name");
			String accountText = data.getStringExtra("account");
			String addressText = data.getStringExtra("address");
			String regionId = data.getStringExtra("regionId");
			String managerId = data.getStringExtra("managerId");
			String regionName = data.getStringExtra("regionName");
			String salesAreaId = data.getStringExtra("salesAreaId");
			String nameid = data.getStringExtra("nameid");
			String salesId = data.getStringExtra("salesId");

			// Customer picks give nine values at fixed positions; for example, index 1 holds the
			// account and index 4 the region id.
			String[] pickerResult = {nameText, accountText, addressText, managerId, regionId, regionName, salesAreaId, nameid,
					salesId};
			// Shows the name and account separated by a space; for example, A and 100 give "A
			// 100".
			nameEdit.setText(nameText + " " + accountText);
			listener.onRegionsSelected(pickerResult);
		}

		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {

			String nameText = data.getStringExtra("name");
			String nameid = data.getStringExtra("nameid");
			String addressText = data.getStringExtra("address");
			String contact = data.getStringExtra("contact");
			String managerId = data.getStringExtra("managerId");
			String mob = data.getStringExtra("mob");
			String region = data.getStringExtra("region");
			String regionName = data.getStringExtra("regionName");
			String salesAreaId = data.getStringExtra("salesAreaId");
			String salesId = data.getStringExtra("salesId");

			// Channel picks give ten values in a different order, with index 1 holding nameid
			// rather than the account, yet both shapes go to the same onRegionsSelected call.
			String[] pickerResult = {nameText, nameid, addressText, contact, managerId, mob, region, regionName, salesAreaId,
					salesId};
			nameEdit.setText(nameText);
			listener.onRegionsSelected(pickerResult);
		}
	}
}
