/*
 * Plain data holder for a customer who placed orders: id, client name, and an account field
 * holding the mobile number, all strings.
 */
package ai.garravex.seedtech.bean;

/**
 * 订货客户
 * 
 * 
 */
public class OrderSearchByCustomer {

	private String id;

	/** 客户名称 */
	private String clientName;

	/** 手机号 */
	private String account;

	public OrderSearchByCustomer() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}
