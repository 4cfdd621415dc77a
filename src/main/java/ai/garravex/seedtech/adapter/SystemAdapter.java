/*
 * Feeds a list of SystemBean entries to a ListView, drawing each one as a built-in single-text row
 * that shows the entry's name.
 */
package ai.garravex.seedtech.adapter;

import ai.garravex.seedtech.bean.SystemBean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 系统管理界面的功能列表，每行显示一个功能的名称
 */
public class SystemAdapter extends BaseAdapter {

	private Context context;
	private List<SystemBean> funcs; // 功能列表

	public SystemAdapter(Context context, List<SystemBean> funcs) {
		this.context = context;
		this.funcs = funcs;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows instead of failing.
		return funcs == null ? 0 : funcs.size();
	}

	@Override
	public Object getItem(int position) {
		return funcs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id because entries carry no id of their own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when the ListView passes one. Only a fresh row is inflated,
		// with attachToRoot false so that the parent adds it itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView nameView = (TextView) convertView.findViewById(android.R.id.text1);
		nameView.setText(funcs.get(position).getName());
		return convertView;
	}
}
