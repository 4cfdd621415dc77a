/*
 * Fills a list of audited items, one row per entry, each showing name, quantity with units, unit
 * price and a price-times-quantity subtotal. setData must run before the list asks for rows, since
 * every other method reads the stored list and map directly. Rows recycle their views through a
 * holder kept in the view tag.
 */
package ai.garravex.seedtech.adapter;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.bean.AuditAllList;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class AuditListAdapter extends BaseAdapter {
    private List<AuditAllList> auditItems;
    private Map<String, String> itemValues;
    private String selectedValue;

    /**
     * Stores both references without calling notifyDataSetChanged, so an attached list redraws
     * only when the caller refreshes it.
     */
    public void setData(Map<String, String> itemValues, List<AuditAllList> auditItems) {
        this.auditItems = auditItems;
        this.itemValues = itemValues;
    }

    @Override
    public int getCount() {
        return auditItems.size();
    }

    @Override
    public Object getItem(int position) {
        return auditItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AuditViewHolder holder;
        View view;
        // A fresh row looks up its views once and keeps them in the tag; a recycled row gets that
        // holder back, so both paths reach the binding below with the same fields filled.
        if (convertView == null) {
            holder = new AuditViewHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_add_commodityadapter, null);
            holder.nameView = (TextView) view.findViewById(R.id.channdel_item_name);
            holder.pieceView = (TextView) view.findViewById(R.id.channdel_item_piece);
            holder.moneyView = (TextView) view.findViewById(R.id.channdel_item_money);
            holder.subtotalView = (TextView) view.findViewById(R.id.channdel_item_xiaoji);
            holder.imageView = (ImageView) view.findViewById(R.id.channdel_item_iv);
            holder.layoutView = (LinearLayout) view.findViewById(R.id.channdel_item_ll);
            holder.layoutView.setVisibility(View.VISIBLE);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (AuditViewHolder) view.getTag();
        }
        AuditAllList item = auditItems.get(position);
        selectedValue = itemValues.get(item.getItemId());
        holder.nameView.setText(item.getItemName());
        // Quantity and units are joined as text with no space, e.g. "3" and "箱" give "3箱".
        holder.pieceView.setText(item.getQty() + item.getUnits());
        // Price and quantity are strings parsed while the row is drawn, so a price that is not a
        // number or a quantity that is not a whole number throws NumberFormatException here.
        holder.moneyView.setText("￥ " + String.format("%.2f", Double.parseDouble(item.getPrice())));
        // Subtotal is price times quantity at two decimals: price "12.5" and quantity "3" give "￥
        // 12.50" above and "37.50 元" here.
        holder.subtotalView.setText(String.format("%.2f", Double.parseDouble(item.getPrice()) * Integer.parseInt(item.getQty())) + " 元");
        // The image is hidden in every row.
        holder.imageView.setVisibility(View.GONE);
        holder.layoutView.setVisibility(View.VISIBLE);
        return view;
    }

    class AuditViewHolder {
        TextView nameView;
        TextView pieceView;
        TextView moneyView;
        TextView subtotalView;
        LinearLayout layoutView;
        ImageView imageView;
    }
}
