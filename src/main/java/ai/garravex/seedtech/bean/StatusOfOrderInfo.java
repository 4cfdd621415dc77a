/*
 * Plain data holder for one entry in an order's status history: status, who made the change, time
 * and remark, all strings.
 */
package ai.garravex.seedtech.bean;

/**
 * 订单状态记录
 * 
 * 
 */
public class StatusOfOrderInfo {

	/** 状态 */
	private String status;

	/** 操作人 */
	private String maker;

	/** 时间 */
	private String time;

	/** 备注 */
	private String remark;

	/**
	 * Every field starts null until it is filled.
	 */
	public StatusOfOrderInfo() {
		super();
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMaker() {
		return maker;
	}

	public void setMaker(String maker) {
		this.maker = maker;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRemark() {
		return remark;
	}
}
