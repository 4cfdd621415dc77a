/*
 * Plain data holder for a customer found by a search: id, name, address, contact person, mobile
 * number, region id and name, three further ids, and a remark. All of them are strings with
 * matching getters and setters.
 */
package ai.garravex.seedtech.bean;

/**
 * 搜索到的客户
 * 
 * 
 */
public class Contract_Soho_List {

	private String id;

	/** 名称 */
	private String name;

	/** 地址 */
	private String address;

	/** 联系人 */
	private String contact;

	/** 手机 */
	private String mob;

	/** 地区id */
	private String region;

	/** 地区名称 */
	private String regionName;

	/**
	 * managerId, salesAreaId and salesId are stored as given, and this class reads nothing into
	 * them.
	 */
	private String managerId;

	private String salesAreaId;

	private String salesId;

	/** 备注 */
	private String remark;

	/**
	 * Every field starts null, so a getter returns null for anything the source left out.
	 */
	public Contract_Soho_List() {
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

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getMob() {
		return mob;
	}

	public void setMob(String mob) {
		this.mob = mob;
	}

	/**
	 * The region is held twice, as an id here and as a display name in regionName, and nothing
	 * keeps the two in step.
	 */
	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
