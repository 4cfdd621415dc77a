/*
 * Shows a list of channels as four text columns per row. setData replaces the list and calls
 * notifyDataSetChanged, and it must run before the list asks for a count, since getCount reads the
 * list directly. Rows recycle their views through a holder kept in the view tag.
 */
package ai.garravex.seedtech.adapter;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.bean.ChannelList;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class ChannelListAdapter extends BaseAdapter {

    private List<ChannelList> channels;

    private String timeFilter;
    private String serviceFilter;
    private String stateFilter;

    /**
     * The list is kept by reference, not copied, so later changes to it show on the next redraw; a
     * null list makes getCount throw.
     */
    public void setData(List<ChannelList> channels, String serviceFilter, String timeFilter, String stateFilter) {
        this.channels = channels;
        this.serviceFilter = serviceFilter;
        this.timeFilter = timeFilter;
        this.stateFilter = stateFilter;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChannelViewHolder holder;
        // Only a fresh row inflates the layout and looks up its four views; a recycled row gets
        // the same holder back from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_list1_adapter, null);
            holder = new ChannelViewHolder();
            holder.serviceView = (TextView) convertView.findViewById(R.id.channel_List_service);
            holder.timeView = (TextView) convertView.findViewById(R.id.channel_List_time);
            holder.moneyView = (TextView) convertView.findViewById(R.id.channel_List_money);
            holder.stateView = (TextView) convertView.findViewById(R.id.channel_List_state);
            convertView.setTag(holder);
        } else {
            holder = (ChannelViewHolder) convertView.getTag();
        }
        ChannelList channel = channels.get(position);
        // The time view gets the channel's address, the service view its name and the state view
        // its type.
        holder.timeView.setText(channel.getAddress());
        holder.serviceView.setText(channel.getName());
        holder.stateView.setText(channel.getType());
        // The money column gets the same fixed text in every row, whatever the channel.
        holder.moneyView.setText("￥120");
        return convertView;
    }

    class ChannelViewHolder {
        TextView serviceView;
        TextView timeView;
        TextView moneyView;
        TextView stateView;
    }
}
