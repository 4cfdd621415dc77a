/*
 * Collects an order number and a customer for an order search and relaunches the matching review
 * screen. The order extra decides the flow: canal_* opens Contract_sosh_Activity with request 2,
 * and straight_* opens Order_Custimer_Sosh_Activity with request 1. onActivityResult then fills
 * customerId and the customer field from the result. Search sends the typed number as id,
 * customerId as name and indexs 1 for *_YW or 2 for *_QY to Order_Audit_Straight_Activity or
 * Order_Audit_Canal_Activity, then finishes. Any other order value makes both taps do nothing.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 订单查询界面
 */
public class Order_Audit_Sosh_Activity extends Activity implements OnClickListener {

    private EditText orderIdEdit, customerEdit;
    private TextView orderIdLabel, customerLabel;
    private Button btn1, searchButton;
    private TextView title;
    private ImageView backIcon;
    private String order;
    /**
     * Stays empty until a picker returns RESULT_OK, so a search without picking sends an empty
     * name.
     */
    private String customerId = "";
    private String cookie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_channel);
        initViews();

    }

    private void initViews() {

        orderIdLabel = (TextView) findViewById(R.id.soho_tv1);
        customerLabel = (TextView) findViewById(R.id.soho_tv2);
        orderIdLabel.setText("订单号:");
        customerLabel.setText("客 户:");
        Intent intent = getIntent();
        cookie = intent.getStringExtra("cookie");
        order = intent.getStringExtra("order");
        orderIdEdit = (EditText) findViewById(R.id.sosh_et1);
        // The order number field accepts digits only.
        orderIdEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        customerEdit = (EditText) findViewById(R.id.sosh_et2);
        btn1 = (Button) findViewById(R.id.customer_sosh1_iv);
        searchButton = (Button) findViewById(R.id.customer_sosh2_iv);
        title = (TextView) findViewById(R.id.all_tv);
        title.setText("订单查询");
        backIcon = (ImageView) findViewById(R.id.all_iv);
        // This screen uses only the second button.
        btn1.setVisibility(View.GONE);
        // The customer field cannot be typed into or focused; it acts as a button that opens a
        // picker.
        customerEdit.setInputType(InputType.TYPE_NULL);
        customerEdit.setFocusable(false);
        searchButton.setOnClickListener(this);
        customerEdit.setOnClickListener(this);
        backIcon.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sosh_et2:
                // canal_QY and canal_YW open the same picker, and the straight pair share the
                // other; each picker has its own request code for onActivityResult.
                if ("canal_QY".equals(order)) {
                    Intent intent = new Intent(Order_Audit_Sosh_Activity.this, Contract_sosh_Activity.class);
                    intent.putExtra("cookie", cookie);
                    startActivityForResult(intent, 2);
                }else if("canal_YW".equals(order)){
                    Intent intent = new Intent(Order_Audit_Sosh_Activity.this, Contract_sosh_Activity.class);
                    intent.putExtra("cookie", cookie);
                    startActivityForResult(intent, 2);
                } else if ("straight_QY".equals(order)) {
                    Intent intent = new Intent(Order_Audit_Sosh_Activity.this, Order_Custimer_Sosh_Activity.class);
                    intent.putExtra("cookie", cookie);
                    startActivityForResult(intent, 1);
                } else if ("straight_YW".equals(order)) {
                    Intent intent = new Intent(Order_Audit_Sosh_Activity.this, Order_Custimer_Sosh_Activity.class);
                    intent.putExtra("cookie", cookie);
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.customer_sosh2_iv:
                // Sent as typed; an empty box sends an empty id.
                String id = orderIdEdit.getText().toString();
                if ("straight_QY".equals(order)) {
                    Intent intent = new Intent(Order_Audit_Sosh_Activity.this, Order_Audit_Straight_Activity.class);
                    intent.putExtra("name", customerId);
                    intent.putExtra("id", id);
                    intent.putExtra("cookie", cookie);
                    // Both targets use the same numbering: QY gives indexs 2 and YW gives 1, which
                    // Order_Audit_Canal_Activity turns into page 1 or page 0.
                    intent.putExtra("indexs", 2);
                    startActivity(intent);
                    finish();
                } else if ("straight_YW".equals(order)) {
                    Intent intent = new Intent(Order_Audit_Sosh_Activity.this, Order_Audit_Straight_Activity.class);
                    intent.putExtra("indexs", 1);
                    intent.putExtra("id", id);
                    intent.putExtra("name", customerId);
                    intent.putExtra("cookie", cookie);
                    startActivity(intent);
                    finish();
                } else if ("canal_YW".equals(order)) {
                    Intent intent = new Intent(Order_Audit_Sosh_Activity.this, Order_Audit_Canal_Activity.class);
                    intent.putExtra("indexs", 1);
                    intent.putExtra("id", id);
                    intent.putExtra("name", customerId);
                    intent.putExtra("cookie", cookie);
                    startActivity(intent);
                    finish();
                } else if ("canal_QY".equals(order)) {
                    Intent intent = new Intent(Order_Audit_Sosh_Activity.this, Order_Audit_Canal_Activity.class);
                    intent.putExtra("indexs", 2);
                    intent.putExtra("id", id);
                    intent.putExtra("name", customerId);
                    intent.putExtra("cookie", cookie);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.all_iv:
                finish();
                break;

            default:
                break;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK leave customerId and the field unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        //渠道份销商跳转回调
        if (requestCode == 2 && resultCode == RESULT_OK) {

            // The channel picker result shows just the name, while customerId takes nameid.
            String customerName = data.getStringExtra("name");
            customerId = data.getStringExtra("nameid");
            customerEdit.setText(customerName);

        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            // The customer picker result shows account and name separated by a space; a missing
            // extra prints as null.
            String customerName = data.getStringExtra("name");
            String account = data.getStringExtra("account");
            customerId = data.getStringExtra("nameid");
            customerEdit.setText(account + " " + customerName);
        }

    }


}
