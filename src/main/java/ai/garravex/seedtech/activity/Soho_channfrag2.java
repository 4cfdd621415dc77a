/*
 * Filter screen in which one of three rows picks a channel type of 1, 2 or 3, and a confirm button
 * opens the next screen with that choice. Each row tap sets the tapped row's image to xz and the
 * other two to xz01, then records the type. Confirm sends the type, cookie and index on and then
 * closes this screen.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

//筛选
public class Soho_channfrag2 extends Activity implements View.OnClickListener {
	private LinearLayout layoutFirst;
	private LinearLayout layoutSecond;
	private LinearLayout layoutThird;
	private ImageView imageFirst;
	private ImageView imageSecond;
	private ImageView imageThird;
	/**
	 * Defaults to 1, matching the first row, so confirming without a tap sends type 1.
	 */
	private int channelType = 1;
	private String index;
	private String order;
	private String search;
	private String cookie;
	private EditText nameEdit = null;
	private Button channelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_soho_channfrag2);
		Intent intent = getIntent();
		index = intent.getStringExtra("index");
		cookie = intent.getStringExtra("cookie");
		order = intent.getStringExtra("order");
		search = intent.getStringExtra("search");
		channelButton = (Button) findViewById(R.id.sno_channel_btn);
		layoutFirst = (LinearLayout) findViewById(R.id.snais_first_channel);
		layoutSecond = (LinearLayout) findViewById(R.id.snaisnot_first_channel);
		layoutThird = (LinearLayout) findViewById(R.id.snaisnot_first_channel1);
		imageFirst = (ImageView) findViewById(R.id.snais_first_channel_image);
		imageSecond = (ImageView) findViewById(R.id.snaisnot_first_channel_image);
		imageThird = (ImageView) findViewById(R.id.snaisnot_first_channel_image1);
		nameEdit = (EditText) findViewById(R.id.no_channel_name);
		layoutFirst.setOnClickListener(this);
		channelButton.setOnClickListener(this);
		layoutSecond.setOnClickListener(this);
		layoutThird.setOnClickListener(this);
		
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
	// Each row branch sets all three images, so only the tapped row shows xz.
	switch (v.getId()) {
		case R.id.snais_first_channel:
			imageFirst.setImageResource(R.drawable.xz);
			imageSecond.setImageResource(R.drawable.xz01);
			imageThird.setImageResource(R.drawable.xz01);
			channelType = 1;
			break;
		case R.id.snaisnot_first_channel:
			imageFirst.setImageResource(R.drawable.xz01);
			imageSecond.setImageResource(R.drawable.xz);
			imageThird.setImageResource(R.drawable.xz01);
			channelType = 2;
			break;
		case R.id.snaisnot_first_channel1:
			imageFirst.setImageResource(R.drawable.xz01);
			imageSecond.setImageResource(R.drawable.xz01);
			imageThird.setImageResource(R.drawable.xz);
			channelType = 3;
			break;	
		case R.id.sno_channel_btn:
			  // a typed name opens the filtered list, otherwise the channel screen
			  if(nameEdit!=null && !"".equals(nameEdit.getText().toString().trim())){
				// Trimmed, so a name made only of spaces counts as empty and takes the other
				// branch.
				String   name=nameEdit.getText().toString().trim();
				Intent i = new Intent(Soho_channfrag2.this, Soho_List_Activity.class);
				// Soho_List_Activity reads this extra as its buyer and "type" as its status. With
				// both non-empty, it takes the branch that signs buyer, status, page and region
				// together.
				i.putExtra("idss", name);			
				i.putExtra("type", ""+channelType);
				i.putExtra("index", index);
				i.putExtra("cookie", cookie);
				i.putExtra("indexs", "1");
				startActivity(i);				 
				// Closing this screen means going back from the list skips the filter.
				finish();			
			   }else{
				// With no name, only the type, cookie, index and "indexs" reach ChannelActivity.
				Intent i = new Intent(Soho_channfrag2.this,ChannelActivity.class);
				i.putExtra("type",""+channelType);
				i.putExtra("cookie", cookie);
				i.putExtra("index", index);
				i.putExtra("indexs", "1");
				startActivity(i);				 
				finish();
		 }
			break;
		default:
			break;
	}
	
	}

}
