/*
 * Three void callbacks for a contract cart. One receives the chosen region array; the other two
 * receive an index into the implementer's contract list.
 */
package ai.garravex.seedtech.callback;

public interface OrderDataListener {

	/**
	 * 选择好签约市场之后的数据，进行存储
	 * 
	 * @param regions
	 */
	public void onRegionsSelected(String[] regions);

	/**
	 * 将合同信息从购物车中删除
	 * 
	 * @param position
	 */
	public void onContractRemoved(int position);

	/**
	 * 在选中不同合同产品时，update总价格
	 * 
	 * @param position
	 */
	public void onContractChecked(int position);

}
