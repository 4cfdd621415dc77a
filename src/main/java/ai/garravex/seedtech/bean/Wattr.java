/*
 * Plain data holder that pairs a product image url with one attribute's name and value, all
 * strings with getters and setters.
 */
package ai.garravex.seedtech.bean;

/**
 * 商品图片和属性
 * 
 * 
 */
public class Wattr {

	/** 图片 */
	private String url;

	/** 属性名 */
	private String attrName;

	/** 属性值 */
	private String attrValue;

	/**
	 * All three fields start null.
	 */
	public Wattr() {
		super();
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAttrName() {
		return attrName;
	}

	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}

	public String getAttrValue() {
		return attrValue;
	}

	public void setAttrValue(String attrValue) {
		this.attrValue = attrValue;
	}
}
