/*
 * Plain data holder for one product: id, name, online title, a price kept as text, and an image
 * reference, each a string with a getter and setter.
 */
package ai.garravex.seedtech.bean;

/**
 * 商品
 * 
 * 
 */
public class Commodity {

	private String id;

	/** 商品名 */
	private String name;

	/** 线上标题 */
	private String onlineTitle;

	/** 价格文字 */
	private String tempString;

	/** 图片 */
	private String defaultImg;

	public Commodity() {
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

	public String getOnlineTitle() {
		return onlineTitle;
	}

	public void setOnlineTitle(String onlineTitle) {
		this.onlineTitle = onlineTitle;
	}

	public String getTempString() {
		return tempString;
	}

	/**
	 * The price is ready-made text rather than a number, so nothing here formats or parses it.
	 */
	public void setTempString(String tempString) {
		this.tempString = tempString;
	}

	public String getDefaultImg() {
		return defaultImg;
	}

	public void setDefaultImg(String defaultImg) {
		this.defaultImg = defaultImg;
	}
}
