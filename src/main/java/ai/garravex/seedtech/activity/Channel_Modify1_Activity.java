/*
 * Edits one SKU's quantity and price: the caller passes name, price, units and count, and the
 * screen returns either the new values or a delete request. Confirm checks the count, then the
 * price, and only then sets RESULT_OK with money and counts; delete returns RESULT_OK with delete
 * set, and back closes with no result.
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

public class Channel_Modify1_Activity extends Activity implements View.OnClickListener {
private Button ok, delete;
private ImageView backImage;
private TextView titleView,nameView, unitsView;
private EditText countInput, priceInput;
private String skuName, money, units,canal="";
private int count;

@Override
protected void onCreate(Bundle savedInstanceState) {
requestWindowFeature(Window.FEATURE_NO_TITLE);
super.onCreate(savedInstanceState);
setContentView(R.layout.activity_channel_modify1);
initViews();
}

private void initViews() {
Intent intent = getIntent();
skuName = intent.getStringExtra("skuname");
money = intent.getStringExtra("money");
units = intent.getStringExtra("units");
// The count arrives as an int under the map key, and 0 is shown when it is absent.
count = intent.getIntExtra("map",0);
canal = intent.getStringExtra("canal");
countInput = (EditText) findViewById(R.id.channel_modify1_count);
countInput.setText(String.valueOf(count));
ok = (Button) findViewById(R.id.channel_modify1_ok);
delete = (Button) findViewById(R.id.channel_modify1_delete);
nameView = (TextView) findViewById(R.id.channel_modify1_name);
priceInput = (EditText) findViewById(R.id.channel_modify1_money);
// When canal is the text canal, the price field cannot take focus, so only the count can be
// changed.
if("canal".equals(canal)){
priceInput.setFocusable(false);
}

unitsView = (TextView) findViewById(R.id.channel_modify1_skuName);
backImage = (ImageView) findViewById(R.id.all_iv);
titleView = (TextView) findViewById(R.id.all_tv);
titleView.setText("修改商品");

nameView.setText(skuName);
priceInput.setText(money);
unitsView.setText(units);
backImage.setOnClickListener(this);
ok.setOnClickListener(this);
delete.setOnClickListener(this);
}

@Override
public void onClick(View v) {
switch (v.getId()) {
case R.id.all_iv:
finish();
break;
case R.id.channel_modify1_ok:
String countText = countInput.getText()
.toString();
String priceText = priceInput.getText().toString();

if (countText.equals("")) {
new AlertHelper(this).setTitle("商品数量不能为空").show();
return;
}
// Only the exact text 0 is rejected here, since empty text was checked first.
if (countText.equals("0")) {
new AlertHelper(this).setTitle("商品数量必须大于0").show();
countInput.setText("");
return;
}
// The a and e wrappers keep empty pieces at either end, so the part count is always the number of
// dots plus one. For example, 5.. becomes a5..e with three parts and is rejected, while 5. gives
// two parts and passes; a plain split would drop trailing empty pieces.
String parts[] = ("a"+priceText+"e").split("\\.");

if (parts.length > 2) {
new AlertHelper(this).setTitle("请正确输入商品价格").show();
return;
}

// An empty price passes the dot check as one part, so it is caught here.
if (priceText.equals("")) {
new AlertHelper(this).setTitle("请输入商品价格").show();
priceInput.setText("");
return;
}
if (priceText.equals("0")) {
new AlertHelper(this).setTitle("商品价格必须大于0").show();
priceInput.setText("");
return;
}
Intent intent = new Intent();
if(canal!=null){
priceInput.setFocusable(false);
}
intent.putExtra("money", priceText);
intent.putExtra("counts", countText);
setResult(RESULT_OK, intent);
finish();
break;
case R.id.channel_modify1_delete:
Intent intent2 = new Intent();
intent2.putExtra("delete", "delete");
setResult(RESULT_OK, intent2);
finish();
break;
}
}
}
