/*
 * Shows a paged list of channels fetched from a remote service, where pulling up at the bottom of
 * the list loads more rows. onCreate reads the session cookie from the launching intent and
 * requests page 1. Each later pull increments the shared page counter and requests the next page.
 * Every request is posted through HttpRequestTask with the shared params map and result code 201,
 * and the reply comes back on messageHandler, which passes it to handleResponse. Known status
 * strings raise dialogs; any other reply is parsed as JSON, and its "list" array is appended to
 * the accumulated channelList by updateList.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.adapter.ChannelListAdapter;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.bean.ChannelList;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.RequestSigner;
import ai.garravex.seedtech.util.SessionHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import org.apache.commons.codec.digest.DigestUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelOrderActivity1 extends Activity implements View.OnClickListener {
    private String cookie, phone, account;
    private ImageView backButton;
    private PullToRefreshListView channelListView;
    private List<ChannelList> fetchedChannels;
    private List<ChannelList> channelList;
    /**
     * Reused by every request, so entries put for an earlier page stay in the map unless a later
     * put uses the same key.
     */
    private Map<String, String> params = new HashMap<>();
    private ChannelListAdapter adapter;
    /**
     * Number of the page most recently requested; starts at 1 and grows by one on each pull.
     */
    private int page = 1;
    private HttpRequestTask pendingRequest;
    /**
     * 消息处理handler
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only code 201, the code loadPage passes to every post, is acted on; messages with
            // any other code are ignored.
            switch (msg.what) {
                case 201:
                    String result = (String) msg.obj;
                    handleResponse(result);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_channel_order_activity1);
        backButton=(ImageView) findViewById(R.id.all_iv);
        Intent intent = getIntent();
        cookie = intent.getStringExtra("cookie");
        channelListView = (PullToRefreshListView) findViewById(R.id.customer1_lv);
        Log.i("TAG", "mphone=" + phone);
        // PULL_FROM_END means only a pull at the bottom of the list fires onRefresh, so a refresh
        // loads more rows rather than reloading.
        channelListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        page = 1;
        // The first page is requested straight away, and its reply arrives later on
        // messageHandler.
        loadPage(page);
        backButton.setOnClickListener(this);
        channelListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pre-increment stores and sends the new value: the first pull requests page 2,
                // the next page 3.
                loadPage(++page);
            }

        });
    }

    /**
     * Which branch runs depends on whether phone and account are empty. Each branch hashes
     * "pageNum=" plus the page number with MD5 (for page 2 the input is "pageNum=2"), passes the
     * hex digest to RequestSigner's encrypt, and posts the result with the page number. Exceptions
     * from signing or posting are only printed, so no rows are added and the refresh indicator is
     * not stopped here.
     */
    private void loadPage(int page) {
        if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(account)) {
            try {
                String key = RequestSigner.getInstance().encrypt(DigestUtils.md5Hex("pageNum="+page));
                String url = String.format("https://service.example/channel/channellist.html");
                Log.i("TAG", "url=" + url);
                params.put("pageNum", "" + page);
                params.put("key", key);
                new HttpRequestTask(this,messageHandler).post(params, url, 201, cookie);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (TextUtils.isEmpty(phone) && !TextUtils.isEmpty(account)) {
            try {
                String key = RequestSigner.getInstance().encrypt(DigestUtils.md5Hex("pageNum="+page));
                String url = String.format("https://service.example/channel/channellist.html");
                Log.i("TAG", "url=" + url);
                params.put("pageNum=", "" + page);
                params.put("key", key);
                pendingRequest=new HttpRequestTask(this,messageHandler);
                pendingRequest.post(params, url, 201, cookie);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(phone) && TextUtils.isEmpty(account)) {
            try {
                String key = RequestSigner.getInstance().encrypt(DigestUtils.md5Hex("pageNum="+page));
                String url = String.format("https://service.example/channel/channellist.html");
                Log.i("TAG", "url=" + url);
                params.put("pageNum", "" + page);
                params.put("key", key);
                pendingRequest=new HttpRequestTask(this,messageHandler);
                pendingRequest.post(params, url, 201, cookie);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(account)) {
            try {
                String key = RequestSigner.getInstance().encrypt(DigestUtils.md5Hex("pageNum="+page));
                String url = String.format("https://service.example/channel/channellist.html");
                Log.i("TAG", "url=" + url);
                params.put("pageNum", "" + page);
                params.put("key", key);
                pendingRequest=new HttpRequestTask(this,messageHandler);
                pendingRequest.post(params, url, 201, cookie);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * result is the raw string delivered by HttpRequestTask; "nologin", "403" and "error" are
     * checked as status markers before any JSON parsing is tried.
     */
    private void handleResponse(String result) {
        if ("nologin".equals(result)) {
            ExitApplication.getInstance().registerActivity(this);
            SessionHelper.showExpiredDialog(this);
        } else if ("403".equals(result)) {
            new AlertHelper(this).setMessage("\u5bf9\u4e0d\u8d77\uff0c\u60a8\u6ca1\u6709\u6743\u9650\uff01").show();
        } else if ("error".equals(result)) {
            new AlertHelper(this).setMessage("\u8f93\u5165\u6709\u8bef\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\uff01").show();
        } else {
            JSONObject json;
            try {
                json = new JSONObject(result);
                // The reply must be an object holding a "list" array, e.g. {"list":[{...},{...}]};
                // fastjson maps each element to a ChannelList. Malformed JSON or a missing "list"
                // key throws JSONException, which stops the indicator and returns without changing
                // the list.
                fetchedChannels = JSON.parseArray(
                        json.getJSONArray("list").toString(), ChannelList.class);
            } catch (JSONException e1) {
                e1.printStackTrace();
                channelListView.onRefreshComplete();
                return;
            }
            updateList();
        }
    }

    /**
     * The first successful reply creates the adapter and its backing list, and later replies
     * append to that same list, so pages pile up in arrival order. For example, 10 rows from page
     * 1 and 10 from page 2 show 20 rows. setData is given the same list again before
     * notifyDataSetChanged.
     */
    private void updateList() {
        if (adapter == null) {
            adapter = new ChannelListAdapter();
            channelList = new ArrayList<ChannelList>();
            channelList.addAll(fetchedChannels);
            adapter.setData(channelList, cookie, "", "0");
            channelListView.setAdapter(adapter);
        } else {
            channelList.addAll(fetchedChannels);
            adapter.setData(channelList, cookie, "", "0");
            adapter.notifyDataSetChanged();
        }
        // Ends the pull indicator on both paths so the user can pull again.
        channelListView.onRefreshComplete();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.channel_order_activity1, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        // The back image is the only view given this listener, so any click here closes the
        // screen.
        finish();
    }
}
