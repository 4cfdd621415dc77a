/*
 * Plain data holder for one order in a list: id, order time, status, an online flag, amount and
 * buyer type code, all strings with getters and setters.
 */
package ai.garravex.seedtech.bean;

/**
 * 订单
 * 
 * 
 */
public class OrderAllList {

	private String id;

	/** 下单时间 */
	private String addedTime;

	/** 订单状态 */
	private String status;

	/** 是否线上订单 */
	private String isOnline;

	/** 金额 */
	private String amount;

	/** 买方类型 2 渠道商 3 零售商 */
	private String buyerTypes;

	public OrderAllList() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAddedTime() {
		return addedTime;
	}

	public void setAddedTime(String addedTime) {
		this.addedTime = addedTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIsOnline() {
		return isOnline;
	}

	/**
	 * The online flag is a string, not a boolean, and this class does not interpret its value.
	 */
	public void setIsOnline(String isOnline) {
		this.isOnline = isOnline;
	}

	public String getAmount() {
		return amount;
	}

	/**
	 * The amount is kept as text, so sums or comparisons need parsing first.
	 */
	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getBuyerTypes() {
		return buyerTypes;
	}

	public void setBuyerTypes(String buyerTypes) {
		this.buyerTypes = buyerTypes;
	}
}
