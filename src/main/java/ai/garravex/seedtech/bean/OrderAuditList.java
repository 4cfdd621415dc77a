/*
 * Plain data holder for one order waiting for audit: id, order time, buyer name and account, with
 * getters and setters.
 */
package ai.garravex.seedtech.bean;

/**
 * 待审核订单
 * 
 * 
 */
public class OrderAuditList {

	private String id;

	/** 下单时间 */
	private String addedTime;

	/** 买方名称 */
	private String buyerName;

	/** 账号 */
	private String account;

	/**
	 * All four fields are strings and start null until set.
	 */
	public OrderAuditList() {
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

	public String getBuyerName() {
		return buyerName;
	}

	public void setBuyerName(String buyerName) {
		this.buyerName = buyerName;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}
