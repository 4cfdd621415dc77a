/*
 * Plain data holder for one channel: id, name, address and a type code, all strings with getters
 * and setters.
 */
package ai.garravex.seedtech.bean;

/**
 * 渠道
 * 
 * 
 */
public class ChannelList {

	private String id;

	/** 渠道名称 */
	private String name;

	/** 地址 */
	private String address;

	/** 类型 2 渠道商 3 零售商 */
	private String type;

	public ChannelList() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getType() {
		return type;
	}

	/**
	 * The type is stored as given, and nothing here checks it against the listed codes.
	 */
	public void setType(String type) {
		this.type = type;
	}
}
