/*
 * Plain data holder for one customer: id, name, an account field holding the mobile number,
 * address, region id and name, three further ids, and an isDm value. All of them are strings with
 * getters and setters.
 */
package ai.garravex.seedtech.bean;

/**
 * 客户
 * 
 * 
 */
public class CustomerList {

	private String id;

	/** 客户名称 */
	private String clientName;

	/** 手机号 */
	private String account;

	/** 地址 */
	private String address;

	/** 地区id */
	private String regionId;

	/** 地区名称 */
	private String regionName;

	private String managerId;

	private String salesAreaId;

	private String salesId;

	/**
	 * isDm is a string like every other field. This class neither reads it as a boolean nor checks
	 * its values.
	 */
	private String isDm;

	/**
	 * All fields start null until set.
	 */
	public CustomerList() {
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	/**
	 * regionName sits beside regionId, and nothing here keeps the two consistent.
	 */
	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getManagerId() {
		return managerId;
	}

	public void setManagerId(String managerId) {
		this.managerId = managerId;
	}

	public String getSalesAreaId() {
		return salesAreaId;
	}

	public void setSalesAreaId(String salesAreaId) {
		this.salesAreaId = salesAreaId;
	}

	public String getSalesId() {
		return salesId;
	}

	public void setSalesId(String salesId) {
		this.salesId = salesId;
	}

	public String getIsDm() {
		return isDm;
	}

	public void setIsDm(String isDm) {
		this.isDm = isDm;
	}
}
