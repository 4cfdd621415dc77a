/*
 * Loads one order's status history and lists it. onCreate copies the arguments into fields.
 * onCreateView binds the list and posts one request, sending direct orders in status 20 or 22, or
 * online ones, to the authorization endpoint and all others to the URL passed in. loadHandler
 * turns the reply's statusList into StatusOfOrderInfo beans in statusList and sets a StatusAdapter
 * over that list. The adapter maps each numeric status code to a label and fills in operator and
 * time.
 */
package ai.garravex.seedtech.fragment;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.activity.ExitApplication;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.bean.StatusOfOrderInfo;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.SessionHelper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo3Fragment extends Fragment {

	private ListView orderStatusListView;
	/**
	 * All of these come from the fragment arguments in onCreate and feed the request in
	 * onCreateView.
	 */
	private String statusUrl,orderId,status,accessKey,cookie,idParamName,orderType,isOnline;
	private List<StatusOfOrderInfo> statusList = new ArrayList<StatusOfOrderInfo>();
	private Map<String, String> params = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// Without arguments every field is the empty string. A missing key gives null, which the
		// literal.equals checks accept.
		status = bundle != null ? bundle.getString("status") : "";
		orderType = bundle != null ? bundle.getString("ordertype") : "";
		isOnline = bundle !=null?bundle.getString("isOnline"):"";
		cookie = bundle != null ? bundle.getString("cookie") : "";
		statusUrl = bundle != null ? bundle.getString("url") : "";
		orderId= bundle != null? bundle.getString("id"):"";
		accessKey= bundle != null? bundle.getString("key"):"";
		idParamName=bundle !=null? bundle.getString("allid"):"";
		super.onCreate(savedInstanceState);
	}

    private Handler loadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
                    // The handler reacts only to the 201 tag given to post. "nologin" shows the
                    // session-expired dialog and "error" shows an alert, both before any parse.
                    if (msg.what == 201) {
                        String response = (String)msg.obj;
                        if ("nologin".equals(response)) {
                            ExitApplication.getInstance().registerActivity(getActivity());
                            SessionHelper.showExpiredDialog(getActivity());
                        }else if("error".equals(response)){
                            AlertHelper ah=new AlertHelper(getActivity());
                            ah.setMessage("输入有误，请重新输入").show();
                        }else{
                            try {
                                JSONObject json = new JSONObject(response);
                                // If statusList is absent, getJSONArray throws before the clear
                                // below, so rows from an earlier reply stay on screen.
                                JSONArray statusArray = json.getJSONArray("statusList");
                                // Each rebuilt view asks again, so an earlier reply's rows go first.
                                statusList.clear();
                                for (int i = 0; i < statusArray.length(); i++) {
                                    JSONObject entry = statusArray.getJSONObject(i);
                                    // Each entry's status code sits inside a nested "id" object,
                                    // while "operator" and "times" are top-level fields of the
                                    // entry.
                                    JSONObject idObj = entry.getJSONObject("id");
                                    String statusCode = idObj.getString("status");
                                    StatusOfOrderInfo statusOfOrderInfo = new StatusOfOrderInfo();
                                    statusOfOrderInfo.setStatus(statusCode);
                                    statusOfOrderInfo.setMaker(entry.getString("operator"));
                                    statusOfOrderInfo.setTime(entry.getString("times"));
                                    statusList.add(statusOfOrderInfo);
                                }
                                // The adapter gets the statusList field itself, so any later
                                // change to that list shows up on the next redraw.
                                orderStatusListView.setAdapter(new StatusAdapter(statusList));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

            }
    };









	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    // The list must be bound before the post, because the handler writes its adapter when the
	    // reply arrives.
	    View view = LayoutInflater.from(getActivity()).inflate(R.layout.orderinfo3fragment, null);
	    orderStatusListView = (ListView) view.findViewById(R.id.orderForStatus1);
		try {
			// Direct orders in these states load through the authorization endpoint
			if ("straight_WW".equals(orderType)
					&& (("20".equals(status)||"22".equals(status))||"1".equals(isOnline))) {
				String authUrl = String
						.format("https://shop.example/order/tospauth.html");

				// Here the id goes under "to.id"; the other branch uses the caller-supplied
				// idParamName instead.
				params.put("to.id", orderId);
				params.put("key", accessKey);
				new HttpRequestTask(getActivity(), loadHandler).post(
						params, authUrl, 201, cookie);
			} else {
				// idParamName comes from the "allid" argument, so the caller names the id field
				// for this endpoint.
				params.put(idParamName, orderId);
				params.put("key", accessKey);
				new HttpRequestTask(getActivity(), loadHandler).post(params,
						statusUrl, 201, cookie);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
		return view;
	}
    
	
	
	
	
	/**
	 * Status history rows; OrderAllDetailsActivity shows its status list with it too.
	 */
	public static class StatusAdapter extends BaseAdapter {
		/**
		 * The constructor keeps the caller's list itself, so the adapter shows whatever that list
		 * holds when it redraws.
		 */
		private List<StatusOfOrderInfo> status;

		public StatusAdapter(List<StatusOfOrderInfo> status) {
			this.status = status;
		}

		@Override
		public int getCount() {
			
			// An empty list gives 0, so the list shows no rows.
			if (status.size() > 0) {
				return status.size();
			}
			else{
				return 0;
			}
		}
		@Override
		public Object getItem(int position) {
			return status.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			StatusViewHolder statusViewHolder;
			if (convertView == null) {
				statusViewHolder = new StatusViewHolder();
				// The inflater comes from parent's context because this static class has no
				// fragment to take an activity from, which lets other screens use it.
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.order_status, parent, false);
				statusViewHolder.status = (TextView) view
						.findViewById(R.id.orderStatus);
				statusViewHolder.time = (TextView) view
						.findViewById(R.id.statusTime);
				statusViewHolder.maker = (TextView) view
						.findViewById(R.id.statusMaker);
				statusViewHolder.remark = (TextView) view
						.findViewById(R.id.statusRemark);
				view.setTag(statusViewHolder);
			} else {
				view = convertView;
				statusViewHolder = (StatusViewHolder) view.getTag();
			}
				
				StatusOfOrderInfo statusOfOrderInfo = status.get(position);
				// These checks are separate ifs. A code matching none of them keeps whatever label
				// the recycled view last held, and "-3" matches two checks, so the later text is
				// the one shown.
				if("0".equals(statusOfOrderInfo.getStatus())){
					statusViewHolder.status.setText("新增采购");
				}
				if("1".equals(statusOfOrderInfo.getStatus())){
					statusViewHolder.status.setText("待业务审核");
				}
				if("2".equals(statusOfOrderInfo.getStatus())){
					statusViewHolder.status.setText("待区域审核");
				}
				if("10".equals(statusOfOrderInfo.getStatus())){
					statusViewHolder.status.setText("待付预售首付款");
				}
				if("11".equals(statusOfOrderInfo.getStatus())){
					statusViewHolder.status.setText("已付预售首付款");
				}
				if("12".equals(statusOfOrderInfo.getStatus())){
					statusViewHolder.status.setText("预售首付款付款中");
				}
				if("13".equals(statusOfOrderInfo.getStatus())){
					statusViewHolder.status.setText("预售首付款付款异常");
				}
				if("15".equals(statusOfOrderInfo.getStatus())){
					statusViewHolder.status.setText("待付预售余款");
				}
				if("16".equals(statusOfOrderInfo.getStatus())){
					statusViewHolder.status.setText("已付预售余款");
				}
				if("17".equals(statusOfOrderInfo.getStatus())){
					statusViewHolder.status.setText("预售余款付款中");
				}
				if("18".equals(statusOfOrderInfo.getStatus())){
					statusViewHolder.status.setText("预售余款付款异常");
				}
				if("20".equals(statusOfOrderInfo.getStatus())){
					statusViewHolder.status.setText("待付款");
				}
				if("21".equals(statusOfOrderInfo.getStatus())){
					statusViewHolder.status.setText("已付款");
				}
				if("22".equals(statusOfOrderInfo.getStatus())){
					statusViewHolder.status.setText("付款中");
				}
				if("23".equals(statusOfOrderInfo.getStatus())){
					statusViewHolder.status.setText("付款异常");
				}
				if("30".equals(statusOfOrderInfo.getStatus())){
					statusViewHolder.status.setText("待发货");
				}
				if("31".equals(statusOfOrderInfo.getStatus())){
					statusViewHolder.status.setText("备货中");
				}
				if("40".equals(statusOfOrderInfo.getStatus())){
					statusViewHolder.status.setText("配送中");
				}
				if("100".equals(statusOfOrderInfo.getStatus())){
					statusViewHolder.status.setText("已签收");
				}
				if("-1".equals(statusOfOrderInfo.getStatus())){
					statusViewHolder.status.setText("已取消");
				}
				if("-2".equals(statusOfOrderInfo.getStatus())||"-3".equals(statusOfOrderInfo.getStatus())){
					statusViewHolder.status.setText("业务拒绝");
				}
				if("-3".equals(statusOfOrderInfo.getStatus())){
					statusViewHolder.status.setText("区域拒绝");
				}
				if("-4".equals(statusOfOrderInfo.getStatus())){
					statusViewHolder.status.setText("退款中");
				}
				// Remark, time and maker are set on every call, so a recycled row never keeps
				// these fields from its earlier item.
				statusViewHolder.remark.setText(statusOfOrderInfo.getRemark());
				statusViewHolder.time.setText(statusOfOrderInfo.getTime());
				statusViewHolder.maker.setText(statusOfOrderInfo.getMaker());
			return view;
		}

		class StatusViewHolder {
			TextView status;
			TextView remark;
			TextView time;
			TextView maker;
		}
	}
	
	
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}
	
	
	
}
