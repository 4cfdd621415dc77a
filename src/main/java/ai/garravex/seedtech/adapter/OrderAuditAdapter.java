/*
 * Shows orders that await audit, one row each with id, added time, buyer name, account and a
 * status label. The label does not come from the order; it depends only on the auditType given at
 * construction. setOrders only swaps the list, so callers must set it before the list view first
 * asks for getCount and trigger any refresh themselves.
 */
package ai.garravex.seedtech.adapter;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.bean.OrderAuditList;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

//订单审核状态显示
public class OrderAuditAdapter extends BaseAdapter {

    private List<OrderAuditList> orders;
    private String auditType;

    public OrderAuditAdapter(){}

    public OrderAuditAdapter(String auditType){
        this.auditType = auditType;
    }

    public void setOrders(List<OrderAuditList> orders){
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        AuditViewHolder holder = null;
        // The five text views are looked up only on first inflation; recycled rows take them from
        // the holder tag.
        if(view == null){
            holder = new AuditViewHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_audit_adapter,null);
            holder.orderId = (TextView)view.findViewById(R.id.order_audit_adapter_tv1);
            holder.addedTime = (TextView)view.findViewById(R.id.order_audit_adapter_tv2);
            holder.buyerName = (TextView)view.findViewById(R.id.order_audit_adapter_tv8);
            holder.account = (TextView)view.findViewById(R.id.order_audit_adapter_tv4);
            holder.status = (TextView)view.findViewById(R.id.order_audit_adapter_tv6);
            view.setTag(holder);
        }else{
            holder = (AuditViewHolder) view.getTag();
        }

        OrderAuditList order = orders.get(position);
        // 向控件赋值
        holder.orderId.setText(order.getId());
        holder.addedTime.setText(order.getAddedTime());
        holder.buyerName.setText(order.getBuyerName());
        holder.account.setText(order.getAccount());

        // The equals call is made on the literal, so a null auditType from the no-arg constructor
        // takes the else branch and shows the pending business review label.
        if ("region".equals(auditType)){
            holder.status.setText("待区域审核");
        }else{
            holder.status.setText("待业务审核");
        }

        return view;
    }

    /**
     * Caches a row's five text views; it is stored as the row view's tag and read back on reuse.
     */
    class AuditViewHolder{
        TextView orderId;
        TextView addedTime;
        TextView buyerName;
        TextView account;
        TextView status;
    }

}
