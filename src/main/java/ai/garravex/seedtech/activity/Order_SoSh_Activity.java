/*
 * Collects order search criteria and passes them on according to the "order" extra: an order id,
 * start and end dates, a state picked from a drop-down list, and a name picked in another screen.
 * For "canal", "straight_LS" and "canal_LS" the criteria go back to the caller as a RESULT_OK
 * intent. For "canal_WW" and "straight_WW", OrderActivity is started with them plus index and an
 * indexs of 1 or 0, and this screen finishes. Views are wired only when the window first gains
 * focus, because the popup width comes from the parent layout's measured width. A chosen list row
 * comes back through the shared handler, and the picked name and its id come back through
 * onActivityResult.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.adapter.OptionAdapter;
import ai.garravex.seedtech.util.DatePickerHelper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

public class Order_SoSh_Activity extends Activity implements Handler.Callback,
        View.OnClickListener {

    /**
     * parentLayout anchors the drop-down and opens it on tap, and its width sizes the popup;
     * goneLayout is hidden for the two "_LS" order types.
     */
    private LinearLayout parentLayout, goneLayout;
    private EditText idEdit, startEdit, endEdit, nameEdit;

    private Button submitButton;
    /**
     * orderType selects every branch below; cookie is forwarded to the name pickers, index to
     * OrderActivity, and sosh is returned only by the two "_LS" submit branches.
     */
    private String orderType, cookie, index,sosh;
    /**
     * Created in initViews with this activity as callback and also handed to OptionAdapter, so row
     * choices arrive in handleMessage.
     */
    private Handler handler;
    private int popupWidth;
    private TextView titleText, stateText;
    private ImageView backImage, selectImage;
    /**
     * Seed values for the date pickers; they are never reassigned here, so every dialog opens on
     * the same initial value.
     */
    private String startDate = "2015年1月1日";
    private String endDate = "2015年1月1日";


    /**
     * Stays null until initPopup runs, so showPopup and dismissPopup may only be called after
     * initViews.
     */
    private PopupWindow popupWindow = null; // 下拉选框
    private ListView optionList = null;
    private OptionAdapter stateAdapter = null;
    /**
     * Shared with the adapter through setOptions and read by handleMessage; loadStates always
     * refills it with the same six entries in the same order, so row positions stay stable.
     */
    private ArrayList<String> stateList = new ArrayList<String>();
    /**
     * Set once initViews has finished; it keeps initialization from repeating on later focus
     * changes and gates the popup clicks.
     */
    private boolean initialized = false;
    /**
     * Stays "" until a picker returns; every outgoing intent sends this id as "name", while
     * nameEdit only shows display text.
     */
    private String nameId="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, otherwise Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only the layout is set here; view lookups wait for the first focus change.
        setContentView(R.layout.activity_order_sosh);

    }

    /**
     * Runs on every focus gain and loss, but the flag limits initViews to the first call, which
     * comes after the first layout so parentLayout has a real width. The loop body sets the flag,
     * so the loop runs at most once.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        while (!initialized) {
            initViews();
            initialized = true;
        }
    }

    /**
     * The handler must exist and popupWidth must be read before initPopup builds the adapter and
     * PopupWindow; click listeners are attached here, so no click can arrive before this runs.
     */
    private void initViews() {
        handler = new Handler(this);
        idEdit = (EditText) findViewById(R.id.order_sosh_id);
        startEdit = (EditText) findViewById(R.id.order_sosh_start);
        endEdit = (EditText) findViewById(R.id.order_sosh_end);
        parentLayout = (LinearLayout) findViewById(R.id.order_sosh_parent);
        parentLayout.setOnClickListener(this);
        goneLayout = (LinearLayout) findViewById(R.id.order_sosh_gone);
        submitButton = (Button) findViewById(R.id.order_sosh_btn);
        stateText = (TextView) findViewById(R.id.order_sosh_state);
        nameEdit = (EditText) findViewById(R.id.order_sosh_name);
        selectImage = (ImageView) findViewById(R.id.order_sosh_select);
        titleText = (TextView) findViewById(R.id.all_tv);
        titleText.setText("订单查询");
        backImage = (ImageView) findViewById(R.id.all_iv);
        final Intent intent = getIntent();
        ExitApplication.getInstance().registerActivity(this);
        cookie = intent.getStringExtra("cookie");
        orderType = intent.getStringExtra("order");
        index = intent.getStringExtra("index");
        sosh = intent.getStringExtra("sosh");
        // A missing "sosh" extra becomes "" so the returned extra is never null.
        if(sosh==null) sosh="";
        // Only the two "_LS" types hide goneLayout; every other type keeps it visible.
        if ("canal_LS".equals(orderType)) {
            goneLayout.setVisibility(View.GONE);
        } else if ("straight_LS".equals(orderType)) {
            goneLayout.setVisibility(View.GONE);

        }
        // Read here rather than in onCreate because the width is 0 before layout; initPopup passes
        // it to the PopupWindow.
        popupWidth = parentLayout.getWidth();
        loadStates();
        selectImage.setOnClickListener(this);
        startEdit.setOnClickListener(this);
        endEdit.setOnClickListener(this);
        nameEdit.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        initPopup();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back: "canal" finishes without setting a result, the "_WW" types reopen
            // OrderActivity with blank criteria but the current nameId, and the "_LS" types return
            // RESULT_OK with blank criteria plus nameId. Any other type does nothing.
            case R.id.all_iv:
                if ("canal".equals(orderType)) {
                    this.finish();
                } else if ("canal_WW".equals(orderType)) {
                    Intent i = new Intent(Order_SoSh_Activity.this,
                            OrderActivity.class);
                    i.putExtra("startTime", "");
                    i.putExtra("endTime", "");
                    i.putExtra("id", "");
                    i.putExtra("name",nameId);
                    i.putExtra("state", "");
                    i.putExtra("index", index);
                    // canal_WW passes indexs 1 and straight_WW passes 0 below; index itself is
                    // passed through unchanged.
                    i.putExtra("indexs", 1);
                    startActivity(i);
                    this.finish();
                } else if ("straight_WW".equals(orderType)) {
                    Intent i = new Intent(Order_SoSh_Activity.this,
                            OrderActivity.class);
                    i.putExtra("startTime", "");
                    i.putExtra("endTime", "");
                    i.putExtra("id", "");
                    i.putExtra("name",nameId);
                    i.putExtra("state", "");
                    i.putExtra("index", index);
                    i.putExtra("indexs", 0);
                    startActivity(i);
                    this.finish();
                } else if ("straight_LS".equals(orderType)) {
                    Intent i = new Intent();
                    i.putExtra("startTime", "");
                    i.putExtra("endTime", "");
                    i.putExtra("id", "");
                    i.putExtra("name",nameId);
                    i.putExtra("state", "");
                    this.setResult(RESULT_OK, i);
                    this.finish();
                } else if ("canal_LS".equals(orderType)) {
                    Intent i = new Intent();
                    i.putExtra("startTime", "");
                    i.putExtra("endTime", "");
                    i.putExtra("id", "");
                    i.putExtra("name",nameId);
                    i.putExtra("state", "");
                    this.setResult(RESULT_OK, i);
                    this.finish();
                }
                break;
            case R.id.order_sosh_start:
                // Each date field opens a picker seeded with its fixed initial string and bound to
                // that field.
                new DatePickerHelper(Order_SoSh_Activity.this, startDate).showDialog(startEdit);
                break;
            case R.id.order_sosh_end:
                new DatePickerHelper(Order_SoSh_Activity.this, endDate).showDialog(endEdit);
                break;
            case R.id.order_sosh_btn:
                // Values are read at tap time; state is whatever stateText shows, which is its
                // layout text if no row was picked.
                final String startTime = startEdit.getText().toString();
                final String endTime = endEdit.getText().toString();
                final String id = idEdit.getText().toString();
                final String state = stateText.getText().toString();
                if ("canal".equals(orderType)) {
                    Intent i = new Intent();
                    i.putExtra("startTime", startTime);
                    i.putExtra("endTime", endTime);
                    i.putExtra("id", id);
                    i.putExtra("name",nameId);
                    i.putExtra("state", state);
                    this.setResult(RESULT_OK, i);
                    this.finish();
                } else if ("canal_WW".equals(orderType)) {
                    Intent i = new Intent(Order_SoSh_Activity.this,
                            OrderActivity.class);
                    i.putExtra("startTime", startTime);
                    i.putExtra("endTime", endTime);
                    i.putExtra("id", id);
                    i.putExtra("name",nameId);
                    i.putExtra("state", state);
                    i.putExtra("index", index);
                    i.putExtra("indexs", 1);
                    startActivity(i);
                    this.finish();
                } else if ("straight_WW".equals(orderType)) {
                    Intent i = new Intent(Order_SoSh_Activity.this,
                            OrderActivity.class);
                    i.putExtra("startTime", startTime);
                    i.putExtra("endTime", endTime);
                    i.putExtra("id", id);
                    i.putExtra("name",nameId);
                    i.putExtra("state", state);
                    i.putExtra("index", index);
                    i.putExtra("indexs", 0);
                    startActivity(i);
                    this.finish();
                } else if ("straight_LS".equals(orderType)) {
                    Intent i = new Intent();
                    i.putExtra("startTime", startTime);
                    // Only the two "_LS" branches add sosh to the returned intent.
                    i.putExtra("sosh", sosh);
                    i.putExtra("endTime", endTime);
                    i.putExtra("id", id);
                    i.putExtra("name",nameId);
                    i.putExtra("state", state);
                    this.setResult(RESULT_OK, i);
                    this.finish();
                } else if ("canal_LS".equals(orderType)) {
                    Intent i = new Intent();
                    i.putExtra("startTime", startTime);
                    i.putExtra("endTime", endTime);
                    i.putExtra("id", id);
                    i.putExtra("sosh", sosh);
                    i.putExtra("name",nameId);
                    i.putExtra("state", state);
                    this.setResult(RESULT_OK, i);
                    this.finish();
                }
                break;
            // Tapping the parent layout or the arrow opens the same popup. The loadStates call
            // afterwards rebuilds the identical six entries, so the contents and indexes do not
            // change.
            case R.id.order_sosh_parent:
                if (initialized) {
                    showPopup();
                }
                loadStates();
                break;
            case R.id.order_sosh_select:
                if (initialized) {
                    showPopup();
                }
                loadStates();
                break;
            case R.id.order_sosh_name:
                // The "canal" family picks a name in Contract_sosh_Activity under request 1, and
                // the "straight" family uses Order_Custimer_Sosh_Activity under request 2;
                // onActivityResult uses these codes to choose how to show the result.
                if ("canal_LS".equals(orderType)) {
                    Intent i = new Intent(Order_SoSh_Activity.this,
                            Contract_sosh_Activity.class);
                    i.putExtra("cookie", cookie);
                    startActivityForResult(i, 1);
                } else if ("canal".equals(orderType)) {
                    Intent i = new Intent(Order_SoSh_Activity.this,
                            Contract_sosh_Activity.class);
                    i.putExtra("cookie", cookie);
                    startActivityForResult(i, 1);
                } else if ("canal_WW".equals(orderType)) {
                    Intent i = new Intent(Order_SoSh_Activity.this,
                            Contract_sosh_Activity.class);
                    i.putExtra("cookie", cookie);
                    startActivityForResult(i, 1);
                } else if ("straight_LS".equals(orderType)) {
                    Intent i = new Intent(Order_SoSh_Activity.this,
                            Order_Custimer_Sosh_Activity.class);
                    i.putExtra("cookie", cookie);
                    startActivityForResult(i, 2);
                } else if ("straight_WW".equals(orderType)) {
                    Intent i = new Intent(Order_SoSh_Activity.this,
                            Order_Custimer_Sosh_Activity.class);
                    i.putExtra("cookie", cookie);
                    startActivityForResult(i, 2);
                }
                break;
        }

    }

    /**
     * Drops the list below parentLayout, shifted up 3 px so it sits against the field.
     */
    public void showPopup() {
        popupWindow.showAsDropDown(parentLayout, 0, -3);
    }

    /**
     * The popup is focusable, so it takes touches while open; setOutsideTouchable together with a
     * non-null background lets a touch outside close it.
     */
    private void initPopup() {
        loadStates();
        View layout = getLayoutInflater().inflate(R.layout.options, null);
        optionList = (ListView) layout.findViewById(R.id.list);
        stateAdapter = new OptionAdapter(this, handler);
        stateAdapter.setOptions(stateList);
        optionList.setAdapter(stateAdapter);
        popupWindow = new PopupWindow(layout, popupWidth, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    public void dismissPopup() {
        popupWindow.dismiss();
    }

    /**
     * Clearing first keeps repeated calls from duplicating entries; the order fixes what each
     * selIndex means, 0 for the first entry through 5 for the last.
     */
    private void loadStates() {
        stateList.clear();
        stateList.add("待付款");
        stateList.add("付款中");
        stateList.add("待发货");
        stateList.add("缺货备货中");
        stateList.add("配送中");
        stateList.add("已签收");

    }

    /**
     * A message with what 1 carries the chosen row under "selIndex"; for example selIndex 2 shows
     * the third entry and closes the popup. A value outside 0 to 5 throws
     * IndexOutOfBoundsException. Returning false lets the Handler also run its own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Bundle data = msg.getData();
        if (msg.what == 1) {
            int selectedIndex = data.getInt("selIndex");
            stateText.setText(stateList.get(selectedIndex));
            dismissPopup();
        }
        return false;
    }

    /**
     * Request 1 shows the name alone, while request 2 shows account and name joined by a space,
     * for example account "1001" and name "North" give "1001 North". Both store "nameid" into
     * nameId; results other than RESULT_OK leave the fields unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String name = data.getStringExtra("name");
            nameId = data.getStringExtra("nameid");
            nameEdit.setText(name);
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            String name = data.getStringExtra("name");
            String account = data.getStringExtra("account");
            nameId = data.getStringExtra("nameid");
            nameEdit.setText(account + " " + name);
        }
    }

}
