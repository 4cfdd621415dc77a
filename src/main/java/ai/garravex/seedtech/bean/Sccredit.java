/*
 * Plain data holder for one purchase contract: id, name, time added, a status code, and the list
 * of its product images as SccreditSkuimgs.
 */
package ai.garravex.seedtech.bean;

import java.util.List;

/**
 * 采购合同
 * 
 * 
 */
public class Sccredit {

	private String id;

	/** 名称 */
	private String name;

	/** 添加时间 */
	private String addedTime;

	/** 状态 1 未提交 2 待审核 3 已审核 */
	private String status;

	/** 商品图片 */
	private List<SccreditSkuimgs> skuimgs;

	public Sccredit() {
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

	/**
	 * This returns null until setSkuimgs is called.
	 */
	public List<SccreditSkuimgs> getSkuimgs() {
		return skuimgs;
	}

	/**
	 * The list is stored as passed, not copied, so later changes made by the caller show through
	 * getSkuimgs.
	 */
	public void setSkuimgs(List<SccreditSkuimgs> skuimgs) {
		this.skuimgs = skuimgs;
	}
}
