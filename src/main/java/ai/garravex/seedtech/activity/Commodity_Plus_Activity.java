/*
 * Shows the titles from the "titleList" extra in a grid. A tap returns its position as the "index"
 * extra with RESULT_OK. The back icon finishes without setting a result, so the caller sees
 * RESULT_CANCELED.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

public class Commodity_Plus_Activity extends Activity implements
		View.OnClickListener,AdapterView.OnItemClickListener {
	private ImageView backIcon;
	private GridView gridView;
	private ArrayList<String> titles; //标题列表
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before setContentView, as requestWindowFeature requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_plus);
		initViews();
	}

	private void initViews(){
		gridView = (GridView) this.findViewById(R.id.plus_gv_id);
		titles = this.getIntent().getStringArrayListExtra("titleList");
		// Each title goes into the commodity_item_btn view of one item layout, in list order.
		ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.commodity_plus_item_layout, R.id.commodity_item_btn, titles);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		backIcon = (ImageView) this.findViewById(R.id.all_iv);
		backIcon.setOnClickListener(this);
	}
	/**
	 * GridView点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//将点击列表的position返回给上一个activity
		Intent intent = new Intent();
		// A zero-based position in titleList order; tapping the third title returns 2.
		intent.putExtra("index", position);
		setResult(RESULT_OK, intent);
		finish();
	}
	/**
	 * 返回事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.all_iv: // 返回
			finish();
			break;

		}
	}
	

}
