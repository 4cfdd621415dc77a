/*
 * Plain data holder for one product category: an int id, which is 0 until set, and its title.
 */
package ai.garravex.seedtech.bean;

/**
 * 商品分类
 * 
 * 
 */
public class CommodityClassify {

	private int id;

	/** 分类名称 */
	private String title;

	public CommodityClassify() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
