/*
 * Inflates a layout and finds the ListView in it; no adapter or click listener is attached in this
 * class, and onItemClick has an empty body, so tapping a row does nothing here.
 */
package ai.garravex.seedtech.fragment;

import ai.garravex.seedtech.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

public class SalesPromotionFragment extends Fragment implements OnItemClickListener {
	private ListView salesListView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.salespromotionfragment, null);
		salesListView = (ListView) view.findViewById(R.id.sales_listview);
		
		return view;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		
	}

}
