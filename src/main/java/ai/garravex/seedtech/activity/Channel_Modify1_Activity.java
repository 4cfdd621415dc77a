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
private ImageView all_iv;
private TextView all_tv,channel_modify1_name, channel_modify1_skuName;
private EditText channel_modify_count, money1;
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
Intent in = getIntent();
skuName = in.getStringExtra("skuname");
money = in.getStringExtra("money");
units = in.getStringExtra("units");
// The starting quantity arrives as an int extra named "map", and is 0 when absent.
count = in.getIntExtra("map",0);
canal = in.getStringExtra("canal");
channel_modify_count = (EditText) findViewById(R.id.channel_modify1_count);
String money2=String.valueOf(count);
channel_modify_count.setText(money2);
ok = (Button) findViewById(R.id.channel_modify1_ok);
delete = (Button) findViewById(R.id.channel_modify1_delete);
channel_modify1_name = (TextView) findViewById(R.id.channel_modify1_name);
money1 = (EditText) findViewById(R.id.channel_modify1_money);
// When canal is "canal", the price field cannot take focus, so the price cannot be edited.
if("canal".equals(canal)){
money1.setFocusable(false);
}

channel_modify1_skuName = (TextView) findViewById(R.id.channel_modify1_skuName);
all_iv = (ImageView) findViewById(R.id.all_iv);
all_tv = (TextView) findViewById(R.id.all_tv);
all_tv.setText("修改商品");

channel_modify1_name.setText(skuName);
money1.setText(money);
channel_modify1_skuName.setText(units);
all_iv.setOnClickListener(this);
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
String modify_count = channel_modify_count.getText()
.toString();
String modify_money = money1.getText().toString();

if (modify_count.equals("")) {
new AlertHelper(this).setTitle("商品数量不能为空").show();
return;
}
// The check is a text comparison, so only exactly "0" is rejected.
if (modify_count.equals("0")) {
new AlertHelper(this).setTitle("商品数量必须大于0").show();
channel_modify_count.setText("");
return;
}
// The added letters stop split from dropping empty ends, so the piece count is the dot count plus
// one. "1.5" gives 2 pieces; "1.5." gives 3 and is rejected.
String strArr[] = ("a"+modify_money+"e").split("\\.");

if (strArr.length > 2) {
new AlertHelper(this).setTitle("请正确输入商品价格").show();
return;
}

if (modify_money.equals("")) {
new AlertHelper(this).setTitle("请输入商品价格").show();
money1.setText("");
return;
}
if (modify_money.equals("0")) {
new AlertHelper(this).setTitle("商品价格必须大于0").show();
money1.setText("");
return;
}
// Price and count go back as strings under "money" and "counts".
Intent intent = new Intent();
if(canal!=null){
money1.setFocusable(false);
}
intent.putExtra("money", modify_money);
intent.putExtra("counts", modify_count);
setResult(RESULT_OK, intent);
finish();
break;
case R.id.channel_modify1_delete:
// Delete also returns RESULT_OK, so the caller must check the "delete" extra to tell it apart from
// an edit.
Intent intent2 = new Intent();
intent2.putExtra("delete", "delete");
setResult(RESULT_OK, intent2);
finish();
break;
}
}
}
