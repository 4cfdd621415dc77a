/*
 * Plain data holder for one product line of an order under audit: id, name, unit price, quantity
 * and unit, with getters and setters.
 */
package ai.garravex.seedtech.bean;

/**
 * 审核订单商品
 * 
 * 
 */
public class AuditAllList {

	/**
	 * Every field, price and quantity included, is a String, so any arithmetic has to parse it
	 * first.
	 */
	private String itemId;

	/** 商品名 */
	private String itemName;

	/** 单价 */
	private String price;

	/** 数量 */
	private String qty;

	/** 单位 */
	private String units;

	public AuditAllList() {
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

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}
}
