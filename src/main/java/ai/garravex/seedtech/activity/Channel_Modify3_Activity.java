/*
 * Shows one product's name, unit text and price for editing, and on confirm checks the price and
 * hands it back to the caller as the activity result. onCreate calls initViews, which copies the
 * intent extras into fields, fills the views and sends clicks on the back image and buttons to
 * onClick. In onClick, the back image finishes; confirm either shows an alert and stays open, or
 * sets RESULT_OK with the price, the item id and a fixed flag and then finishes.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.alertUtil.AlertHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class Channel_Modify3_Activity extends Activity implements View.OnClickListener{
	private TextView nameView,allTitle,skuNameView;
	private ImageView allImage;
	private EditText moneyInput;
	private Button okButton,deleteButton;

	
	private int count;
	private String money,units,skuName,itemId,canal = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel__modify3);

		initViews();
	}

	private void initViews() {
		Intent intent = getIntent();
		
		skuName = intent.getStringExtra("skuname");
		money = intent.getStringExtra("money");
		units = intent.getStringExtra("units");
		count = intent.getIntExtra("map", 0);
		itemId = intent.getStringExtra("itemId");
		canal = intent.getStringExtra("canal");
		okButton = (Button) findViewById(R.id.channel_modify3_ok);
		deleteButton = (Button) findViewById(R.id.channel_modify3_delete);
		nameView = (TextView) findViewById(R.id.channel_modify3_name);
		moneyInput = (EditText) findViewById(R.id.channel_modify3_money);
		// When the "canal" marker is passed, the price field cannot take focus, so the passed
		// price is shown but cannot be typed over; putting the literal first in equals also copes
		// with a missing extra.
		if ("canal".equals(canal)) {
			moneyInput.setFocusable(false);
		}
		skuNameView = (TextView) findViewById(R.id.channel_modify3_skuName);
		allImage = (ImageView) findViewById(R.id.all_iv);
		allTitle = (TextView) findViewById(R.id.all_tv);
		allTitle.setText("修改商品");
		nameView.setText(skuName);
		moneyInput.setText(money);
		skuNameView.setText(units);
		
		
		allImage.setOnClickListener(this);
		okButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_iv:
			finish();
			break;
		case R.id.channel_modify3_ok://确认修改
			String moneyString = moneyInput.getText().toString();
			
			// more than one decimal point means an invalid price
			String[] parts = ("a" + moneyString + "e").split("\\.");
			// The "a" and "e" padding stops split from dropping empty trailing parts: "3.."
			// becomes "a3..e" with three parts and is rejected, while unpadded "3.." would give
			// one part. Empty input gives one part and falls through to the next check. A lone
			// decimal point is no number either.
			if (parts.length > 2 || moneyString.equals(".")) {
				AlertHelper alert = new AlertHelper(Channel_Modify3_Activity.this); 
	            alert.setMessage("请正确输入商品价格").show();
				return;
			}
			if (moneyString.equals("")) {
				AlertHelper alert = new AlertHelper(Channel_Modify3_Activity.this); 
	            alert.setMessage("请输入商品价格").show();
	            moneyInput.setText("");
				return;
			}
			// parseDouble compares the numeric value, so "0", "0.0" and ".0" all count as zero and
			// are rejected; ".0" gets past the split check because "a.0e" splits into only two
			// parts.
			if (Double.parseDouble(moneyString) == 0) {
				AlertHelper alert = new AlertHelper(Channel_Modify3_Activity.this); 
	            alert.setMessage("商品价格必须大于0").show();
	            moneyInput.setText("");
				return;
			}
			
			// The caller gets the price exactly as typed, not reparsed, so "5.50" comes back as
			// "5.50"; on this path "aaa" is always 1.
			Intent intent = new Intent();
			intent.putExtra("money", moneyString);
			intent.putExtra("aaa", 1);
			intent.putExtra("itemId", itemId);
			setResult(Activity.RESULT_OK, intent);
			finish();
			
			break;
		default:
			break;
		}
	}
}
