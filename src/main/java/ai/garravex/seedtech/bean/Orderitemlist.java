/*
 * Plain data holder for one ordered product, with id, image and quantity strings.
 */
package ai.garravex.seedtech.bean;

/**
 * 订单商品
 * 
 * 
 */
public class Orderitemlist {

	private String id;

	/** 图片 */
	private String img;

	/** 数量 */
	private String qty;

	public Orderitemlist() {
		super();
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	/**
	 * The quantity is text, not a number.
	 */
	public String getQty() {
		return qty;
	}

	public void setQty(String qty) {
		this.qty = qty;
	}
}
