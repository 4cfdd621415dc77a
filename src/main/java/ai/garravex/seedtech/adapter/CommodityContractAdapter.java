/*
 * Shows either commodities or contracts in one list, chosen by whether the commodity list is
 * empty: a non-empty commodity list always wins for count, items and row binding. Commodity rows
 * show name, count, units and a price; contract rows show name and planned sales and fill a nested
 * list of sub-items. That nested list comes from the map given to setData, keyed by row position,
 * or else from the row's own JSON sku text. getView must store the current holder and parsed
 * sub-items in fields before bindSubList runs, because that method reads both.
 */
package ai.garravex.seedtech.adapter;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.bean.CommodityAdd;
import ai.garravex.seedtech.bean.ContractAdd;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommodityContractAdapter extends BaseAdapter {
    /**
     * Holder of the row being bound right now; getView sets it on every call and bindSubList reads
     * it, so it only matches the row during one getView call.
     */
    private CommodityViewHolder holder;
    private Context context;
    private ArrayList<ContractAdd> contracts;
    private ArrayList<CommodityAdd> commodities;
    /**
     * Sub-items parsed from the current contract row's sku JSON; rewritten for each contract row
     * and used by bindSubList when the map has no entry for the position.
     */
    private List<ContractAdd> subContracts;
    private HashMap<Integer, ArrayList<ContractAdd>> subContractMap;

    private void bindSubList(int position) {
        SkuAdapter adapter = new SkuAdapter();
        Log.i("TAG", "parseArray==" + subContractMap.size());
        // Uses the map's list for this position when there is one, else the parsed skus; e.g. with
        // a map holding only key 2, row 2 gets that list and row 0 gets its parsed skus. An empty
        // map always falls through to the parsed skus.
        if (subContractMap.size() != 0) {
            if (subContractMap.get(position) != null) {
                adapter.setItems(subContractMap.get(position), "");
            } else {
                adapter.setItems(subContracts, "");
            }
        } else {
            adapter.setItems(subContracts, "");
        }
        holder.skuList.setAdapter(adapter);
    }

    /**
     * All three are kept by reference and the list refreshes at once; both lists must be non-null,
     * since getCount and getView call size() on them.
     */
    public void setData(ArrayList<ContractAdd> contracts, ArrayList<CommodityAdd> commodities, HashMap<Integer, ArrayList<ContractAdd>> subContractMap) {
        this.contracts = contracts;
        this.commodities = commodities;
        this.subContractMap = subContractMap;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (commodities.size() != 0) {
            return commodities.size();
        } else {
            return contracts.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (commodities.size() != 0) {
            return commodities.get(position);
        } else {
            return contracts.get(position);

        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new CommodityViewHolder();
            context = parent.getContext();
            convertView = LayoutInflater.from(context).inflate(R.layout.channel_add_commodityadapter, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.channdel_item_name);
            holder.numberView = (TextView) convertView.findViewById(R.id.plan_sell_number);
            holder.pieceView = (TextView) convertView.findViewById(R.id.channdel_item_piece);
            holder.moneyView = (TextView) convertView.findViewById(R.id.channdel_item_money);
            holder.skuList = (ListView) convertView.findViewById(R.id.channdel_item_lv);
            holder.skuLayout = (LinearLayout) convertView.findViewById(R.id.channdel_item_ll);
            // Visibility is set here for a fresh row and again on every bind below, so a recycled
            // row also follows the current mode.
            if (commodities.size() != 0) {
                holder.skuLayout.setVisibility(View.VISIBLE);
                holder.skuList.setVisibility(View.GONE);
            } else {
                holder.skuLayout.setVisibility(View.GONE);
                holder.skuList.setVisibility(View.VISIBLE);
            }
            convertView.setTag(holder);
        } else {
            holder = (CommodityViewHolder) convertView.getTag();

        }

        if (commodities.size() != 0) {

            final CommodityAdd commodityAdd = commodities.get(position);
            holder.nameView.setText(commodityAdd.getSkuName());
            holder.numberView.setText("商品数量: " + commodityAdd.getCounts());
            holder.pieceView.setText(commodityAdd.getCounts() + commodityAdd.getSkuUnits());
            // A missing promotion price is written back into the item as "0", so the retail price
            // is shown instead; e.g. promotion null and retail "8" shows "￥8.00 元/" plus the
            // units.
            if (commodityAdd.getRetailPromotionPrice() == null) {
                commodityAdd.setRetailPromotionPrice("0");
            }
            if (Double.parseDouble(commodityAdd.getRetailPromotionPrice()) > 0) {
                holder.moneyView.setText("￥" + String.format("%.2f", Double.parseDouble(commodityAdd.getRetailPromotionPrice())) + " 元/" + commodityAdd.getSkuUnits());
            } else {
                holder.moneyView.setText("￥" + String.format("%.2f", Double.parseDouble(commodityAdd.getRetailPrice())) + " 元/" + commodityAdd.getSkuUnits());
            }
            holder.skuLayout.setVisibility(View.VISIBLE);
            holder.skuList.setVisibility(View.GONE);

        } else {
            holder.skuList.setVisibility(View.VISIBLE);
            holder.skuLayout.setVisibility(View.GONE);
            final ContractAdd contractAdd = contracts.get(position);
            holder.numberView.setText("计划销量：  " + contractAdd.getCouns());
            holder.nameView.setText(contractAdd.getItemname());
            // The sku text is parsed on every bind and stored in the field before bindSubList
            // reads it.
            subContracts = JSON.parseArray(contractAdd.getSkus(), ContractAdd.class);
            bindSubList(position);
            // Keeps the nested list from taking focus away from the outer list row.
            holder.skuList.setFocusable(false);
        }

        return convertView;
    }

    class CommodityViewHolder {
        TextView nameView;
        TextView pieceView;
        TextView moneyView;
        TextView numberView;
        ListView skuList;
        LinearLayout skuLayout;
    }

}
