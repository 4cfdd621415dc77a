package ai.garravex.seedtech.callback;

import ai.garravex.seedtech.bean.CommodityAdd;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 下单商品结算
 * 
 * 
 */
public interface OrderCallback {

	/**
	 * 请求网络返回商品之后返回界面要调用的方法
	 * 
	 * @param commodities
	 * @param quantities
	 * @param commodityId
	 */
	public void onCommodityListLoaded(ArrayList<CommodityAdd> commodities, HashMap<Integer, Integer> quantities, String commodityId);

	/**
	 * 选择好商品之后的数据，进行存储
	 * 
	 * @param skuIds
	 */
	public void onSkuIdsSelected(String[] skuIds);

	/**
	 * 将商品从购物车中删除
	 * 
	 * @param position
	 */
	public void onCommodityRemoved(int position);

	/**
	 * 数量修改之后，需要update总价格
	 * 
	 * @param position
	 */
	public void onQuantityChanged(int position);
}
