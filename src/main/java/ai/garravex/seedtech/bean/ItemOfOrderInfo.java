/*
 * Plain data holder for one product line in an order's details: id, name, unit price, quantity and
 * unit, all kept as strings.
 */
package ai.garravex.seedtech.bean;

/**
 * 订单详情商品
 * 
 * 
 */
public class ItemOfOrderInfo {

	private String itemId;

	/** 商品名 */
	private String itemName;

	/** 单价 */
	private String price;

	/** 数量 */
	private String qty;

	/** 单位 */
	private String untis;

	public ItemOfOrderInfo() {
		super();
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getQty() {
		return qty;
	}

	public void setQty(String qty) {
		this.qty = qty;
	}

	public String getUntis() {
		return untis;
	}

	/**
	 * The bean property for the unit is named untis, after the field, so any mapping by property
	 * name sees that spelling.
	 */
	public void setUntis(String untis) {
		this.untis = untis;
	}
}
