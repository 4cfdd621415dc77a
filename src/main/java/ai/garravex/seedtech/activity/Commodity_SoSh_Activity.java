/*
 * Takes a product name and opens CommodityActivity with it, forwarding the nameid, UI, index and
 * canal extras it received, then finishes. The back icon does this with whatever text is typed,
 * unchecked. The search button first rejects names that PunctuationChecker flags, clears the field
 * and stays open.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.util.PunctuationChecker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class Commodity_SoSh_Activity extends Activity implements
		View.OnClickListener {
	private ImageView backIcon;
	private TextView titleView;
	private EditText nameInput;
	private Button searchButton;
	/**
	 * These defaults are replaced in initViews, where getStringExtra returns null for any extra
	 * the caller did not set.
	 */
	private String  nameId = "",index = "",uiType = "",canal="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_statistics);
		initViews();
	}
	
	private void initViews(){
		Intent intent = getIntent();
		nameId = intent.getStringExtra("nameid");
		index = intent.getStringExtra("index");
		uiType=intent.getStringExtra("UI");
		canal =intent.getStringExtra("canal");
		nameInput = (EditText) this.findViewById(R.id.commodity_sosh_name);
		searchButton = (Button) this.findViewById(R.id.commodity_sosh_btn);
		searchButton.setOnClickListener(this);
		backIcon = (ImageView) this.findViewById(R.id.all_iv);
		backIcon.setOnClickListener(this);
		titleView = (TextView) this.findViewById(R.id.all_tv);
		titleView.setText("商品查询");
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.all_iv: // 返回
			// The back icon also opens the product screen instead of only closing. No "cookie"
			// extra is forwarded, so only CommodityActivity's default branch, which builds its
			// cookie from index, has one.
			String name = nameInput.getText().toString();
			Intent intent = new Intent(Commodity_SoSh_Activity.this, CommodityActivity.class);
			intent.putExtra("name", name);
			intent.putExtra("nameid", nameId);
			intent.putExtra("UI", uiType);
			intent.putExtra("index", index);
			intent.putExtra("canal", canal);
			startActivity(intent);
			finish();
			break;
		case R.id.commodity_sosh_btn: // 搜索
			// Reuses the name variable declared in the previous case, since one switch block
			// shares a single scope.
			name = nameInput.getText().toString();
			if(PunctuationChecker.hasSpecialChars(name)){ //如果是标点符号
				new AlertHelper(this).setMessage("不允许输入标点符号").show();
				// After a rejected name, the field is emptied and no screen is started.
				nameInput.setText("");
			}
			else{
				Intent intent2 = new Intent(Commodity_SoSh_Activity.this, CommodityActivity.class);
				intent2.putExtra("name", name);
				intent2.putExtra("nameid", nameId);
				intent2.putExtra("UI", uiType);
				intent2.putExtra("index", index);
				intent2.putExtra("canal", canal);
				startActivity(intent2);
				finish();
			}
			break;
		}
	}
}
