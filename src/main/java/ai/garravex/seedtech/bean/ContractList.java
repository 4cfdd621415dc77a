/*
 * Plain data holder for one contract not yet submitted: id, name, and start and end dates, with
 * getters and setters.
 */
package ai.garravex.seedtech.bean;

/**
 * 未提交合同
 * 
 * 
 */
public class ContractList {

	private String id;

	/** 名称 */
	private String name;

	/** 开始日期 */
	private String startDate;

	/** 结束日期 */
	private String endDate;

	public ContractList() {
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

	public String getStartDate() {
		return startDate;
	}

	/**
	 * Dates are plain strings. No format is checked here, and nothing checks that the start comes
	 * before the end.
	 */
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}
