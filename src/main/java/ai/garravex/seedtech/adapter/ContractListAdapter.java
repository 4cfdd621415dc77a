/*
 * Lists contracts, and each row shows the id, name, start date and end date of one ContractList.
 * setContracts does not call notifyDataSetChanged. The caller must therefore set the list before
 * attaching the adapter, or notify the adapter afterwards.
 */
package ai.garravex.seedtech.adapter;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.bean.ContractList;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 合同主列表适配器
 */
public class ContractListAdapter extends BaseAdapter {

	private List<ContractList> contracts; //合同数据列表

	/**
	 * 设置数据列表
	 * @param contracts 合同数据列表
	 */
	public void setContracts(List<ContractList> contracts) {
		// No refresh is triggered here. A list swapped in after display shows up only after the
		// next notifyDataSetChanged or adapter reset.
		this.contracts = contracts;
	}

	/**
	 * 获取列表数据长度
	 * @return 列表数据长度
	 */
	@Override
	public int getCount() {
		return contracts.size();
	}

	/**
	 * 获取指定的列表数据项
	 * @return 指定的列表数据项
	 */
	@Override
	public Object getItem(int position) {
		return contracts.get(position);
	}

	/**
	 * 获取指定的列表数据项ID
	 * @return 指定的列表数据项ID
	 */
	@Override
	public long getItemId(int position) {
		// Position serves as the id.
		return position;
	}

	/**
	 * 渲染列表样式
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ContractItemHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.contract_item_adapter, null);
			holder = new ContractItemHolder();

			holder.endText = (TextView) convertView
					.findViewById(R.id.end_contract);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.name_contract);
			holder.numberText = (TextView) convertView
					.findViewById(R.id.number_contract);
			holder.startText = (TextView) convertView
					.findViewById(R.id.start_contract);

			convertView.setTag(holder);
		} else {
			// Recycled rows reuse the holder from the tag. All four texts are overwritten below,
			// so no value from an earlier contract remains.
			holder = (ContractItemHolder) convertView.getTag();
		}

		ContractList contract = contracts.get(position);
		holder.endText.setText(contract.getEndDate());
		holder.nameText.setText(contract.getName());
		// The contract id is shown in the row's number field.
		holder.numberText.setText(contract.getId());
		holder.startText.setText(contract.getStartDate());

		return convertView;
	}

	/**
	 * 合同主列表数据项样式
	 */
	class ContractItemHolder {
		TextView numberText;
		TextView nameText;
		TextView startText;
		TextView endText;
	}

}
