/*
 * Lets the user pick one of six order statuses and type an order number, then hands both to
 * OrderActivity and closes itself. onCreate reads the cookie and the order type from the launching
 * intent. It routes every tab and the search button to the single onClick. Tapping a tab stores a
 * fixed status code in status and moves the line1 highlight onto that tab. The search button then
 * reads status, the typed number and orderType, so if no tab was tapped first the status extra is
 * null.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 订单查询
 */
public class OrderQueryActivity extends Activity implements OnClickListener {

    private EditText orderIdEdit;
    private Button searchButton;
    private TextView text1Tv, text2Tv, text3Tv, text4Tv, text5Tv, text6Tv;
    /**
     * Set only by the six tab cases in onClick; stays null until one of them is tapped.
     */
    private String status;
    /**
     * Order type from the launching intent; compared only against straight_LS when searching.
     */
    private String orderType;
    private String cookie;
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_order_query);
        Intent intent = getIntent();
        cookie = intent.getStringExtra("cookie");
        // Either extra is null when the launcher omits it; a null orderType falls through to the
        // non-straight_LS branch when searching.
        orderType = intent.getStringExtra("order");
        orderIdEdit = (EditText) findViewById(R.id.OdQe_edittext);
        searchButton = (Button) findViewById(R.id.OdQe_button);
        text1Tv = (TextView) findViewById(R.id.OdQe_text1);
        text2Tv = (TextView) findViewById(R.id.OdQe_text2);
        text3Tv = (TextView) findViewById(R.id.OdQe_text3);
        text4Tv = (TextView) findViewById(R.id.OdQe_text4);
        text5Tv = (TextView) findViewById(R.id.OdQe_text5);
        text6Tv = (TextView) findViewById(R.id.OdQe_text6);

        // All six tabs and the button share this activity as listener, so onClick tells them apart
        // by view id.
        text1Tv.setOnClickListener(this);
        text2Tv.setOnClickListener(this);
        text3Tv.setOnClickListener(this);
        text4Tv.setOnClickListener(this);
        text5Tv.setOnClickListener(this);
        text6Tv.setOnClickListener(this);

        searchButton.setOnClickListener(this);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order_query, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.OdQe_edittext:
                orderId = orderIdEdit.getText().toString();
                break;

            case R.id.OdQe_button:
                // Reads the text box at search time, so whatever is typed when the button is
                // pressed is sent, including an empty string.
                orderId = orderIdEdit.getText().toString();
                Intent intent = new Intent(OrderQueryActivity.this, OrderActivity.class);
                intent.putExtra("status", status);
                intent.putExtra("orderid", orderId);

                // Maps the order type to the indexs extra: straight_LS gives 0, and anything else,
                // including null, gives 1.
                if ("straight_LS".equals(orderType)) {
                    intent.putExtra("indexs", 0);
                } else {
                    intent.putExtra("indexs", 1);
                }
                intent.putExtra("cookie", cookie);
                startActivity(intent);
                // Finishing here means going back from OrderActivity does not return to this query
                // screen.
                finish();
                break;
            case R.id.OdQe_text1:

                // Each tab case repeats one pattern: store its own code in status, give its own
                // view the line1 background and reset the other five to line, so exactly one tab
                // looks selected after any tap.
                status = "20";
                text1Tv.setBackgroundResource(R.drawable.line1);
                text2Tv.setBackgroundResource(R.drawable.line);
                text3Tv.setBackgroundResource(R.drawable.line);
                text4Tv.setBackgroundResource(R.drawable.line);
                text5Tv.setBackgroundResource(R.drawable.line);
                text6Tv.setBackgroundResource(R.drawable.line);
                break;
            case R.id.OdQe_text2:
                status = "22";
                text1Tv.setBackgroundResource(R.drawable.line);
                text2Tv.setBackgroundResource(R.drawable.line1);
                text3Tv.setBackgroundResource(R.drawable.line);
                text4Tv.setBackgroundResource(R.drawable.line);
                text5Tv.setBackgroundResource(R.drawable.line);
                text6Tv.setBackgroundResource(R.drawable.line);
                break;
            case R.id.OdQe_text3:
                status = "30";
                text1Tv.setBackgroundResource(R.drawable.line);
                text2Tv.setBackgroundResource(R.drawable.line);
                text3Tv.setBackgroundResource(R.drawable.line1);
                text4Tv.setBackgroundResource(R.drawable.line);
                text5Tv.setBackgroundResource(R.drawable.line);
                text6Tv.setBackgroundResource(R.drawable.line);
                break;
            case R.id.OdQe_text4:
                status = "31";
                text1Tv.setBackgroundResource(R.drawable.line);
                text2Tv.setBackgroundResource(R.drawable.line);
                text3Tv.setBackgroundResource(R.drawable.line);
                text4Tv.setBackgroundResource(R.drawable.line1);
                text5Tv.setBackgroundResource(R.drawable.line);
                text6Tv.setBackgroundResource(R.drawable.line);
                break;
            case R.id.OdQe_text5:
                status = "40";
                text1Tv.setBackgroundResource(R.drawable.line);
                text2Tv.setBackgroundResource(R.drawable.line);
                text3Tv.setBackgroundResource(R.drawable.line);
                text4Tv.setBackgroundResource(R.drawable.line);
                text5Tv.setBackgroundResource(R.drawable.line1);
                text6Tv.setBackgroundResource(R.drawable.line);
                break;
            case R.id.OdQe_text6:
                status = "100";
                text1Tv.setBackgroundResource(R.drawable.line);
                text2Tv.setBackgroundResource(R.drawable.line);
                text3Tv.setBackgroundResource(R.drawable.line);
                text4Tv.setBackgroundResource(R.drawable.line);
                text5Tv.setBackgroundResource(R.drawable.line);
                text6Tv.setBackgroundResource(R.drawable.line1);
                break;
            default:
                break;


        }
    }
}
