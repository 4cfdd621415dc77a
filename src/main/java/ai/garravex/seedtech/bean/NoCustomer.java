/*
 * Plain data holder for one region, with its id in id and its display name in address.
 */
package ai.garravex.seedtech.bean;

/**
 * 地区
 * 
 * 
 */
public class NoCustomer {

	/** 地区id */
	private String id;

	/** 地区名称 */
	private String address;

	public NoCustomer() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
