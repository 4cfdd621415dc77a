/*
 * Backs a list of option strings: each row shows its text, and a tap on the row layout or its
 * delete image posts a Message to the handler given at construction. The screen that owns that
 * handler decides what selection or deletion means and passes the new list back through
 * setOptions. setOptions must run before the list view first calls getCount, because getCount
 * reads options.size().
 */
package ai.garravex.seedtech.adapter;

import ai.garravex.seedtech.R;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class OptionAdapter extends BaseAdapter {

    private Activity activity = null;
    private Handler handler; //handler，用于更新页面中的选择内容
    /**
     * Held by reference, not copied, so the caller's changes to this list appear once
     * notifyDataSetChanged runs.
     */
    private ArrayList<String> options;

    public OptionAdapter(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * 设置集合中的数据
     *
     * @param options 选项文本集合
     */
    public void setOptions(ArrayList<String> options) {
        this.options = options;
        // Makes the attached list view call getCount and getView again against the new list.
        notifyDataSetChanged();//更新adapter中的集合数据
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        OptionItemHolder holder = null;
        // 得到集合中的item文本
        String option = this.options.get(position);

        // Inflates only when there is no recycled row; a recycled row gets its child views back
        // from the holder tag set here.
        if (view == null) {
            holder = new OptionItemHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.option_item, null);
            holder.itemText = (TextView) view.findViewById(R.id.item_text);
            holder.delImage = (ImageView) view.findViewById(R.id.delImage);
	        holder.itemLayout = (RelativeLayout)view.findViewById(R.id.item_ll);
            view.setTag(holder);
        } else {
            holder = (OptionItemHolder) view.getTag();
        }

        holder.itemText.setText(option);//设置文本内容
	    // Listeners are reattached on every getView call, so a recycled row reports the position
	    // it shows now, captured through the final parameter.
	    holder.itemLayout.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    Message msg = new Message();

			    // 传递被选中条目的位置
			    Bundle data = new Bundle();
			    data.putInt("selIndex", position);
			    msg.setData(data);

			    // Receivers tell a selection from a deletion by what, 1 here and 2 below, and read
			    // the matching Bundle key.
			    msg.what = 1; // 标志
			    handler.sendMessage(msg);
		    }
	    });


        holder.delImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 通知handler移除此条目

                Message msg = new Message();

                // 传递要删除条目的位置
                Bundle data = new Bundle();
                data.putInt("delIndex", position);
                msg.setData(data);

                msg.what = 2; // 标志
                handler.sendMessage(msg);
            }
        });
        return view;
    }
}
